package com.example.asus.detectionandalign.face;

/**
 * 拟合出的二次曲线 (A, B, C, D, E)，score 为椭圆短轴与长轴之比（眼睛睁开的程度）；
 * 不是椭圆时为0。
 */
class Projection {
    final float score;

    Projection(float[] p) {
        // the axes are along the eigenvectors of [[A, B/2], [B/2, C]], their lengths go as
        // 1/sqrt(eigenvalue)
        double a = p[0], b = p[1] / 2, c = p[2];
        double mean = (a + c) / 2, d = Math.sqrt((a - c) * (a - c) / 4 + b * b);
        double l1 = mean - d, l2 = mean + d;
        // Example: A=4, B=0, C=1 gives eigenvalues 1 and 4, so score 0.5. D and E do not enter.
        score = l1 > 0 ? (float) Math.sqrt(l1 / l2) : 0f;
    }
}
