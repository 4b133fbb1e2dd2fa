package com.teldalin.astraealib.adapter.entity;

/**
 * An item of a {@link com.teldalin.astraealib.adapter.BaseMultiItemQuickAdapter}: its type picks
 * its row layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
