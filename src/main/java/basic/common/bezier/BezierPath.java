/*
 * Appends one wave segment per call. cubicTo starts from the path's current point, so that point
 * must already be (preX, preY).
 */
package basic.common.bezier;

import android.graphics.Path;

/**
 * 声波曲线：从上一个点到当前点画一段三次贝塞尔曲线，
 * 两个控制点按点上的比例(c1X,c1Y)/(c2X,c2Y)落在两点之间
 */
public class BezierPath {

    public static void draw(VoiceWaveView.Point point, Path path) {
        float dx = point.x - point.preX;
        float dy = point.y - point.preY;
        // For example, pre (0,0), point (10,20), c1 (0.5,0) and c2 (0.5,1) give control points
        // (5,0) and (5,20).
        path.cubicTo(point.preX + dx * point.c1X, point.preY + dy * point.c1Y,
                point.preX + dx * point.c2X, point.preY + dy * point.c2Y,
                point.x, point.y);
    }
}
