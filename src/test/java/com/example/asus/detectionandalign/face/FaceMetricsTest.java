package com.example.asus.detectionandalign.face;

import static org.junit.Assert.assertEquals;

import com.example.asus.detectionandalign.face.geometry.Point2;

import org.junit.Test;

/** Ratios of the 68 face landmarks that the liveness actions (blink, open mouth, turn the head) rest on. */
public class FaceMetricsTest {

    /**
     * Each landmark starts at its own point (i, i). Each test overwrites only the points the
     * metric under test reads.
     */
    private static Point2[] face() {
        Point2[] shape = new Point2[68];
        for (int i = 0; i < 68; i++) {
            shape[i] = new Point2(i, i);
        }
        return shape;
    }

    /** The six outline points of an eye (corner, top, top, corner, bottom, bottom) on an ellipse. */
    private static void eye(Point2[] shape, int first, double cx, double a, double b) {
        for (int i = 0; i < 6; i++) {
            // t runs π, 2π/3, π/3, 0, −π/3, −2π/3. With y = 100 − b·sin t, the two top points have
            // the smaller y.
            double t = Math.PI - i * Math.PI / 3;
            shape[first + i] = new Point2(cx + a * Math.cos(t), 100 - b * Math.sin(t));
        }
    }

    @Test
    public void eyeOpennessIsTheRatioOfTheFittedEllipsesAxes() {
        Point2[] shape = face();
        eye(shape, 36, 100, 30, 9);
        eye(shape, 42, 200, 30, 9);
        // Axes 30 and 9 give 9 / 30 = 0.3 for each eye, and two equal eyes give 0.3.
        assertEquals(0.3f, FaceMetrics.symmetry(shape), 1e-3f);

        // one eye shut: its outline is a line and counts 0
        eye(shape, 42, 200, 30, 0);
        // (0.3 + 0) / 2 = 0.15.
        assertEquals(0.15f, FaceMetrics.symmetry(shape), 1e-3f);
    }

    @Test
    public void mouthAndHeadTurnRatios() {
        Point2[] shape = face();
        shape[60] = new Point2(0, 0);
        shape[64] = new Point2(40, 0);
        for (int i = 1; i <= 3; i++) {
            shape[60 + i] = new Point2(10 * i, -5);
            shape[68 - i] = new Point2(10 * i, 5);
        }
        // The inner lip points sit 10 apart vertically across a mouth 40 wide, so 10 / 40 = 0.25.
        assertEquals(0.25f, FaceMetrics.mouthAspectRatio(shape), 1e-6f);

        for (int i = 0; i < 4; i++) {
            shape[i] = new Point2(40, 50 + 10 * i);
            shape[16 - i] = new Point2(160, 50 + 10 * i);
        }
        for (int i = 27; i <= 29; i++) {
            shape[i] = new Point2(100, 50 + 10 * (i - 27));
        }
        // The jaw points at x 40 and x 160 surround a nose at x 100, 60 on each side, so the ratio
        // is 1.
        assertEquals(1f, FaceMetrics.lateralRatio(shape), 1e-6f);
        // the nose moves left when the head turns: the left side shortens
        for (int i = 27; i <= 29; i++) {
            shape[i] = new Point2(70, 50 + 10 * (i - 27));
        }
        float ratio = FaceMetrics.lateralRatio(shape);
        // With the nose at x 70 there are 30 to the left jaw and 90 to the right. The tolerance of
        // 0.05 is loose.
        assertEquals(30f / 90f, ratio, 0.05f);
        assertEquals(1f / ratio, FaceMetrics.lateralRatioInverse(shape), 1e-4f);
    }
}
