/*
 * Single-method contract for objects that can be told to load again.
 */
package com.calnotix.astraea.common.base;

public interface Reloadable {

    /**重新加载 */
    void onReload();
}
