/*
 * Single callback type for every service call, taking a success flag and the typed response.
 */
package cn.fenvotor.zhantu.api;

public interface OnAPIResultListener<TResponse> {
    void onResult(boolean result, TResponse response);
}
