/*
 * Hosts a session list inside a navigation tab. On view setup it hides the reload area, builds one
 * SessionListFragment titled with the message string whose left icon opens the address book, and
 * places it in the session_list_layout container through the child fragment manager. The reload
 * button repeats that load and reuses the cached fragment and manager, so each reload puts the
 * same instance back into the container. The address book image opens the same screen as the
 * list's left icon.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseNavigationFragment;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.sellelor.uc.activity.msgmgr.SessionListFragment;

public class HoneyBeeNavigationFragment extends BaseNavigationFragment {
    public static final String TAG = "HoneyBeeNavigationFragment";

    private ImageView addressBookView;//address book button
    private TextView reloadBtnView;//reload button
    private LinearLayout reloadLayout;
    private XProgressDialog mDialog;
    /**
     * Created once and kept, so repeated loads put back this same instance rather than building a
     * new list.
     */
    private SessionListFragment sessionListFragment;
    private FragmentManager manager;

    @Override
    protected int getResource() {
        return R.layout.fragment_honey_bee_navigation;
    }

    @Override
    protected void initView() {
        addressBookView = (ImageView) rootView.findViewById(R.id.bee_address_book);
        reloadBtnView = (TextView) rootView.findViewById(R.id.bee_reload_btn);
        reloadLayout = (LinearLayout) rootView.findViewById(R.id.bee_reload_layout);
        // Runs only after the three views are found, since loadData touches reloadLayout.
        loadData();
    }

    @Override
    protected void initData() {

    }

    private void loadData() {
        // The reload area is hidden at the start of every load, including loads started from the
        // reload button.
        reloadLayout.setVisibility(View.GONE);
        if (sessionListFragment == null) {
            sessionListFragment = new SessionListFragment();
            sessionListFragment.setTitle(getString(R.string.nav_message));
            sessionListFragment.setLeftImageResource(R.drawable.address_book_icon);
            sessionListFragment.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActSkip.toBeeAddressBook(getActivity());
                }
            });
        }

        if (manager == null) {
            // The child manager keeps the list inside this fragment's own view hierarchy and
            // lifecycle; it is fetched once and then reused.
            manager = getChildFragmentManager();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.session_list_layout, sessionListFragment);
        // Allowing state loss lets the replace go through even after state was saved, with the
        // risk that this transaction is not restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void bindListeners() {
        addressBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActSkip.toBeeAddressBook(getActivity());
            }
        });
        reloadBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
