package com.example.asus.detectionandalign.face;

/**
 * 最小二乘拟合二次曲线 A·x² + B·xy + C·y² + D·x + E·y = 1，坐标相对于点的重心。
 */
class LeastSquares {

    /**
     * Fits the conic to the first n points; p receives A, B, C, D and E. Coordinates are taken
     * relative to the points' centroid, which keeps the centre of an eye's outline off the
     * origin. Points that fit no conic (all on one line) leave p at zero.
     */
    static void fit(float[] px, float[] py, int n, float[] p) {
        double cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            cx += px[i];
            cy += py[i];
        }
        // With n of 0 the centroid is NaN, but no row is added below, so the pivot test zeroes p.
        cx /= n;
        cy /= n;
        // normal equations M·p = v of the rows (x², xy, y², x, y) against 1
        double[][] m = new double[5][6];
        for (int i = 0; i < n; i++) {
            double x = px[i] - cx, y = py[i] - cy;
            // Fewer than five points leave M singular, which the pivot test turns into p of zero.
            double[] row = {x * x, x * y, y * y, x, y};
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5; c++) {
                    m[r][c] += row[r] * row[c];
                }
                m[r][5] += row[r];
            }
        }
        // Gauss-Jordan elimination with partial pivoting
        for (int col = 0; col < 5; col++) {
            int pivot = col;
            for (int r = col + 1; r < 5; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            double[] t = m[col];
            m[col] = m[pivot];
            m[pivot] = t;
            // The threshold scales with m[0][0], the sum of x⁴, so it follows the size of the
            // coordinates.
            if (Math.abs(m[col][col]) < 1e-12 * (1 + Math.abs(m[0][0]))) {
                java.util.Arrays.fill(p, 0, 5, 0f);
                return;
            }
            for (int r = 0; r < 5; r++) {
                if (r != col) {
                    double f = m[r][col] / m[col][col];
                    for (int c = col; c < 6; c++) {
                        m[r][c] -= f * m[col][c];
                    }
                }
            }
        }
        for (int r = 0; r < 5; r++) {
            // After full elimination M is diagonal, so each unknown is its right side over its
            // pivot.
            p[r] = (float) (m[r][5] / m[r][r]);
        }
    }
}
