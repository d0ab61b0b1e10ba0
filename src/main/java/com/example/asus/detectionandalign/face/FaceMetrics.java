/*
 * Computes scalar face measurements from a landmark array indexed by the 68-point scheme. The
 * ratio methods divide mean distances between fixed landmark pairs. symmetry copies two six-point
 * groups, runs a least-squares fit on each, and averages the scores of the resulting Projection
 * objects. Every method is static and keeps no state.
 */
package com.example.asus.detectionandalign.face;

import com.example.asus.detectionandalign.face.geometry.Point2;

public class FaceMetrics {

    // 68개 랜드마크의 Point2 배열을 받는다.

    private static double distance(Point2 a, Point2 b) {
        return a.distance(b);
    }

    /**
     * Requires shape to hold at least 48 points; indices 36-41 go to np1 and 42-47 go to np2, each
     * rebased to start at 0.
     */
    public static float symmetry(Point2[] shape) {
        Point2[] np1 = new Point2[6];
        Point2[] np2 = new Point2[6];

        // Landmarks 36-41 and 42-47 are the two eyes.

        for (int i = 36; i < 42; i++)
            np1[i - 36] = shape[i];

        for (int i = 42; i < 48; i++)
            np2[i - 42] = shape[i];

        return averageFit(np1, np2);
    }

    public static float averageFit(Point2[] np1, Point2[] np2) {

        // Mean of the fitted score of both point sets.

        Projection p1 = fitLandmarks(np1);
        Projection p2 = fitLandmarks(np2);

        // Plain mean of the two fit scores, so scores of 0.4 and 0.6 give 0.5.
        return (p1.score + p2.score) / 2;
    }

    /**
     * Mean of three vertical gaps divided by the 60-64 span; gaps of 3, 3 and 3 with a span of 30
     * give 0.1. A zero span yields infinity or NaN rather than an exception, because the division
     * is floating-point.
     */
    public static float mouthAspectRatio(Point2[] points) { return (float) ((float) ((points[61].distance(points[67]) + points[62].distance(points[66]) + points[63].distance(points[65]))/3.0)/points[60].distance(points[64]));}
    public static float noseWidthRatio(Point2[] points) { return (float) (distance(points[27],points[30])/distance(points[0],points[16])); }

    /**
     * Mean of four distances from points 0-3 to 27-29, divided by the mirrored mean from points
     * 13-16; means of 40 and 50 give 0.8.
     */
    public static float lateralRatio(Point2[] points) {return (float) (
                    (distance(points[0],points[27]) +
                    distance(points[1], points[28])+
                    distance(points[2], points[29])+
                    distance(points[3], points[29])
                    )/4.0
                    /
                    ((
                    distance(points[16],points[27]) +
                    distance(points[15], points[28])+
                    distance(points[14], points[29])+
                    distance(points[13], points[29])
                    )/4.0)
    ); }


    /**
     * Reciprocal of lateralRatio, so the same means of 40 and 50 give 1.25.
     */
    public static float lateralRatioInverse(Point2[] points) {
        return (float) (
                ((distance(points[16],points[27]) +
                        distance(points[15], points[28])+
                        distance(points[14], points[29])+
                        distance(points[13], points[29])
                )/4.0)
                        /
                        (
                        (distance(points[0],points[27]) +
                                distance(points[1], points[28])+
                                distance(points[2], points[29])+
                                distance(points[3], points[29])
                        )/4.0
                        )
        );
    }

    private static Projection fitLandmarks(Point2[] np) {

        float[] p = new float[5];
        float[] px = new float[np.length];
        float[] py = new float[np.length];

        for (Point2 aNp : np) { }

        // Narrows each coordinate to float into parallel x and y arrays that the fit takes.
        for (int i = 0; i < np.length; i++) {
            px[i] = (float) np[i].getX();
            py[i] = (float) np[i].getY();
        }

        // p is passed as the output buffer, and its five slots, zeroed at allocation, are then
        // handed to the Projection constructor.
        LeastSquares.fit(px, py, np.length, p);

        return new Projection(p);
    }
}
