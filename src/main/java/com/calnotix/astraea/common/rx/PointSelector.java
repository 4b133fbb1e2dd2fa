package com.calnotix.astraea.common.rx;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks anchor points at random for the nearby radar.
 */
public class PointSelector {

    /**
     * Returns count distinct points of points in random order; count is capped at points.length.
     */
    public static Point[] select(Point[] points, int count) {
        List<Point> list = new ArrayList<>();
        Collections.addAll(list, points);
        Collections.shuffle(list);
        return list.subList(0, Math.min(count, list.size())).toArray(new Point[0]);
    }
}
