/*
 * Tests whether a point lies in a triangle from the signs of three edge cross products.
 */
package com.briderio.addremovewatermark.utilities;

import android.graphics.PointF;

public class GeometryUtils {

    /**
     * True when p lies inside triangle abc or on its edges, whatever the winding of the corners.
     */
    public static boolean isInsideTriangle(PointF p, PointF a, PointF b, PointF c) {
        float d1 = cross(p, a, b);
        float d2 = cross(p, b, c);
        float d3 = cross(p, c, a);
        boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        // Zero counts as neither sign, so a point on an edge passes. For a=(0,0), b=(4,0),
        // c=(0,4), the point p=(1,1) gives 4, 8, 4 and is inside, while p=(5,5) gives 20, -24, 20
        // and is outside.
        boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNegative && hasPositive);
    }

    private static float cross(PointF p, PointF a, PointF b) {
        return (p.x - b.x) * (a.y - b.y) - (a.x - b.x) * (p.y - b.y);
    }
}
