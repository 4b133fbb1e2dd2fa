package com.calnotix.astraea.common.base;

/**
 * Single-method result callback. Whether data may be null depends on whoever delivers it.
 */
public interface Callback<T> {
    /**
     * 返回结果的回调
     * @param data 返回结果
     */
    void onResult(T data);
}
