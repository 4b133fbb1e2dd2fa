/*
 * Holds one report cause with its display label, key and a mutable checked flag.
 */
package com.calnotix.astraea.model.entity;

public class ReportReason {
    public String label;
    public String key;
    public boolean isChecked;

    public ReportReason() {
    }

    public ReportReason(String label) {
        this.label = label;
    }
}
