/*
 * Holds an item type from the constructor; the size and text fields are left for callers to fill.
 */
package com.calnotix.astraea.common.event;

public class ItemEvent {

    public int type;
    public float width;
    public float height;
    public String title;
    public String subtitle;

    public ItemEvent(int type) {
        this.type = type;
    }
}
