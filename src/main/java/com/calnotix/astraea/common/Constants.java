package com.calnotix.astraea.common;

/**
 * Constants shared between screens.
 */
public class Constants {

    /**
     * Label groups; the name is sent as the label type.
     */
    public enum LabelType {
        INDUSTRY,//职业
        CHARACTER,//气质
    }
}
