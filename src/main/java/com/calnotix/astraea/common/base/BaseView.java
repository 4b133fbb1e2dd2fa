package com.calnotix.astraea.common.base;

/**
 * View side of a contract: the presenter hands itself over once it is created.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
