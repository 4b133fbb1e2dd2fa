/*
 * Computes points on a quadratic Bezier curve and wraps that as a TypeEvaluator, so an animator
 * can move a PointF from start to end, bent toward a fixed control point.
 */
package com.calnotix.astraea.common.oss;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierUtil {
    /**
     * 二阶贝塞尔公式
     *
     * @param t      当前时间百分比(0~1),1代表结束 取值应该在 0~1 之间
     * @param p0     起始点
     * @param p1     控制点
     * @param endPos 终点
     */
    public static PointF quadraticBezierPoint(float t, PointF p0, PointF p1, PointF endPos) {
        PointF currentPoint = new PointF();
        // Example: t = 0.5, start (0,0), control (100,0) and end (100,100) give x = 0.25*0 +
        // 0.5*100 + 0.25*100 = 75 and y = 25; t = 0 returns the start and t = 1 the end.
        currentPoint.x = (1 - t) * (1 - t) * p0.x + 2 * t * (1 - t) * p1.x + t * t * endPos.x;
        currentPoint.y = (1 - t) * (1 - t) * p0.y + 2 * t * (1 - t) * p1.y + t * t * endPos.y;
        return currentPoint;
    }

    public static class BezierEvaluator implements TypeEvaluator {

        private PointF control;

        public BezierEvaluator(PointF control) {
            this.control = control;
        }

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            // Casts the animator's untyped values to PointF and returns a new point on each call.
            return interpolate(t, (PointF) startValue, (PointF) endValue);
        }

        public PointF interpolate(float t, PointF startValue, PointF endValue) {
            return quadraticBezierPoint(t, startValue, control, endValue);
        }
    }
}
