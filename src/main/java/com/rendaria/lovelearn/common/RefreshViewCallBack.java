/*
 * Single-method callback that hands an arbitrary object to a view so it can refresh.
 */
package com.rendaria.lovelearn.common;

public interface RefreshViewCallBack {
    void refreshView(Object refreshCallBackEntity);
}
