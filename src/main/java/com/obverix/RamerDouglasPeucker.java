package com.obverix;

import java.util.ArrayList;
import java.util.List;

/**
 * Ramer-Douglas-Peucker simplification of a line; index 0 and 1 of each point are its coordinates.
 */
public class RamerDouglasPeucker {

    /**
     * Returns a new list with the first and last points and every point that lies farther than
     * epsilon from the simplified segment between its neighbours; the input list stays as it is.
     */
    public static List<Double[]> douglasPeucker(List<Double[]> points, double epsilon) {
        List<Double[]> result = new ArrayList<Double[]>();
        if (points.isEmpty()) {
            return result;
        }
        // simplify never adds its own last point, so the final point is added here. A one-point
        // list comes back with that point twice.
        simplify(points, 0, points.size() - 1, epsilon, result);
        result.add(points.get(points.size() - 1));
        return result;
    }

    // Adds the kept points from first up to, but not including, last.
    private static void simplify(List<Double[]> points, int first, int last, double epsilon, List<Double[]> result) {
        double maxDistance = 0;
        int farthest = first;

        // Only the interior points are measured. The two ends stay whatever happens.
        for (int i = first + 1; i < last; i++) {
            double distance = distance(points.get(i), points.get(first), points.get(last));
            if (distance > maxDistance) {
                maxDistance = distance;
                farthest = i;
            }
        }

        // A point at exactly epsilon is dropped. The farthest point ends the first half and starts
        // the second, yet is added only once, by the second call.
        if (maxDistance > epsilon) {
            simplify(points, first, farthest, epsilon, result);
            simplify(points, farthest, last, epsilon, result);
        } else {
            result.add(points.get(first));
        }
    }

    // Distance from p to the segment from a to b; to a itself when a and b are the same point, as at
    // the two ends of a closed outline.
    private static double distance(Double[] p, Double[] a, Double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double lengthSquared = dx * dx + dy * dy;
        double t = 0;

        // Clamping t to 0..1 measures points beyond either end to that end, not to the infinite
        // line.
        if (lengthSquared > 0) {
            t = Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / lengthSquared));
        }
        return Math.hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy);
    }
}
