/*
 * Receives a typed result, with hooks for a call's begin and end.
 */
package cn.dranevex.mobileoa.protocol;

public interface IProcotolCallback<T> {
    void onResult(T result);
    void onBegin();
    void onEnd();
}
