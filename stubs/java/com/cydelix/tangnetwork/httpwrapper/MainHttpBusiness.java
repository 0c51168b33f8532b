// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): holds the sinks and the
// request object; results are handed to every sink on the main looper.
package com.cydelix.tangnetwork.httpwrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelix.tangnetwork.broadcast.IHttpsBroadcastListener;
import com.cydelix.tangnetwork.http.MainHttp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainHttpBusiness {
    private static final MainHttpBusiness instance = new MainHttpBusiness();

    private final List<IHttpsBroadcastListener> sinks = new ArrayList<IHttpsBroadcastListener>();
    private final MainHttp http = new MainHttp(this);
    private Context context;

    public static MainHttpBusiness getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public MainHttp getHttp() {
        return http;
    }

    public synchronized void addSink(IHttpsBroadcastListener sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public synchronized void removeSink(IHttpsBroadcastListener sink) {
        sinks.remove(sink);
    }

    /** Calls the named callback of each sink on the main looper. */
    public void deliver(final String callback, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IHttpsBroadcastListener> copy;
                synchronized (MainHttpBusiness.this) {
                    copy = new ArrayList<IHttpsBroadcastListener>(sinks);
                }
                for (IHttpsBroadcastListener sink : copy) {
                    try {
                        Method m = IHttpsBroadcastListener.class.getMethod(callback, result.getClass());
                        m.invoke(sink, result);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(callback, e);
                    }
                }
            }
        });
    }
}
