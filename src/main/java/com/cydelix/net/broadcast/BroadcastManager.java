/*
 * Delivers named events by reflection on the Android main thread to a set of listeners plus one
 * optional listener held apart, which is always called first. For each listener, broadcast invokes
 * the public method named by the event whose single parameter type is the runtime class of the
 * data. Calls made off the main thread are posted to a main-looper Handler, so delivery then
 * happens later.
 */
package com.cydelix.net.broadcast;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.net.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BroadcastManager<T> implements IBroadcastManager<T> {
    public static final String tag = "BroadcastManager";

    /**
     * Each sink is both key and value, so the map acts as a set. Its iterators tolerate adds and
     * removes made during a broadcast, and the visit order is not defined.
     */
    private ConcurrentHashMap<T,T> sinkMap = new ConcurrentHashMap<T,T>();
    /**
     * Only one pre-sink is held; addPreSink replaces any earlier one.
     */
    private T preSink;

    private Handler mHandler = null;
    public Handler getHandler(){
        if(mHandler==null)
            mHandler = new Handler(Looper.getMainLooper());
        return mHandler;
    }

    @Override
    public void addSink(T sink) {
        // A sink equal to one already present replaces it rather than adding a second entry, so
        // each is called once per broadcast.
        if (sink != null){
            sinkMap.put(sink, sink);
        }else{
            LogUtil.w(tag,"sink==null");
        }
    }

    public void addPreSink(T sink) {
        this.preSink = sink;
    }

    public void removePreSink() {
        this.preSink = null;
    }

    @Override
    public void removeSink(T sink) {
        if (sink != null && sinkMap.containsKey(sink)) {
            sinkMap.remove(sink);
        }else {
            LogUtil.w(tag,"sink==null or not in map");
        }
    }

    @Override
    public void broadcast(final String eventName, final Object data){
        // On the main thread, sinks run before broadcast returns. Otherwise the posted task reads
        // preSink and the map only when it runs, so sinks added or removed in between are seen.
        if(isInMainThread()){
            if (preSink != null) {
                callback(preSink, eventName, data);
            }
            for(Map.Entry<T,T> entry : sinkMap.entrySet()) {
                T sink = entry.getKey();
                callback(sink,eventName,data);
            }
        }
        else{
            // 切换到主线程分发
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (preSink != null) {
                        callback(preSink, eventName, data);
                    }
                    for(Iterator<Map.Entry<T, T>> entryItr = sinkMap.entrySet().iterator(); entryItr.hasNext(); ) {
                        Map.Entry<T, T> entry = entryItr.next();
                        T sink = entry.getKey();
                        callback(sink,eventName,data);
                    }
                }
            });
        }
    }

    public boolean isInMainThread(){
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        return myLooper==mainLooper;
    }

    // 通过反射调用 sink 上名为 methodName、参数类型为 param 实际类型的公共方法
    private void callback(T sink, String methodName, Object param) {
        // Null data is dropped for every sink because its runtime class is needed to find the
        // method.
        if (param == null) {
            return;
        }

        try {
            // getMethod finds public methods, inherited ones included, by exact parameter type. If
            // data is an ArrayList, a sink declaring onX(List) is not found and only the
            // NoSuchMethodException log results. Each failure is caught here, so the remaining
            // sinks are still called.
            sink.getClass().getMethod(methodName, param.getClass()).invoke(sink, param);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            LogUtil.e(tag,"callback,NoSuchMethodException: methodName="+methodName+",param.getClass()="+param.getClass()
                    +","+e1.getMessage());
            LogUtil.e(tag,"sink="+sink.toString());
        }catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.e(tag,"callback,InvocationTargetException: methodName="+methodName+",param.getClass()="+param.getClass()
                    +","+e.getMessage());
            LogUtil.e(tag,"sink="+sink.toString());
            LogUtil.e(tag,"  target: message="+e.getTargetException().getMessage()
                    +","+e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(tag,"callback,IllegalAccessException: methodName="+methodName+",param.getClass()="+param.getClass()
                    +","+e.getMessage());
            LogUtil.e(tag,"sink="+sink.toString());
        }
    }
}
