/*
 * Stand-in for the rxpermissions2 library's RxPermissions (com.tbruyelle.rxpermissions2), which
 * no registry serves. Permissions already granted are reported at once; the others are asked of
 * the system through a headless fragment, and reported when its answer comes back.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return one value: whether all the permissions are granted
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /**
     * @return one Permission for each permission asked
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<Observable<Permission>>();
        List<String> toRequest = new ArrayList<String>();
        RequestFragment fragment = null;
        for (String name : permissions) {
            if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(name, true, false)));
            } else {
                if (fragment == null) {
                    fragment = getFragment();
                }
                AsyncSubject<Permission> subject = AsyncSubject.create();
                fragment.subjects.put(name, subject);
                results.add(subject);
                toRequest.add(name);
            }
        }
        if (!toRequest.isEmpty()) {
            fragment.requestPermissions(toRequest.toArray(new String[toRequest.size()]), 42);
        }
        return Observable.concat(results);
    }

    private RequestFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final Map<String, AsyncSubject<Permission>> subjects = new HashMap<String, AsyncSubject<Permission>>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                AsyncSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
