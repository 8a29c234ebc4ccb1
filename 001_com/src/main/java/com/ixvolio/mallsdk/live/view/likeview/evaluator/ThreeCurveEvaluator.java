/*
 * Moves a PointF along a cubic Bézier curve from the start value to the end value, bent by two
 * fixed control points, and returns a new point for each animation fraction.
 */
package com.ixvolio.mallsdk.live.view.likeview.evaluator;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class ThreeCurveEvaluator implements TypeEvaluator<PointF> {

    private final PointF mControlP1;
    private final PointF mControlP2;

    public ThreeCurveEvaluator(PointF controlPoint1, PointF controlPoint2) {
        mControlP1 = controlPoint1;
        mControlP2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        PointF pointCur = new PointF();
        float leftTime = 1.0F - t;

        // The Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 always sum to 1. For
        // example, t=0.5 gives 0.125, 0.375, 0.375 and 0.125, while t=0 returns the start point
        // and t=1 the end point.
        pointCur.x = (float) Math.pow(leftTime, 3.0) * startValue.x
                + 3.0F * (float) Math.pow(leftTime, 2.0) * t * mControlP1.x
                + 3.0F * leftTime * (float) Math.pow(t, 2.0) * mControlP2.x
                + (float) Math.pow(t, 3.0) * endValue.x;

        // Here t*t replaces Math.pow(t, 2.0) and gives the same weight as in the x formula.
        pointCur.y = (float) Math.pow(leftTime, 3.0) * startValue.y
                + 3.0F * (float) Math.pow(leftTime, 2.0) * t * mControlP1.y
                + 3.0F * leftTime * t * t * mControlP2.y
                + (float) Math.pow(t, 3.0) * endValue.y;

        return pointCur;
    }

}
