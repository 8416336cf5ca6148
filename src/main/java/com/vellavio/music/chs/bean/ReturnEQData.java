package com.vellavio.music.chs.bean;

import com.vellavio.music.chs.common.CommonDefine;

/**
 * EQ 曲线：把各段 EQ 的频响叠加，换算成图上的坐标写入 Define.X / Define.Y
 *
 * Data_EQ: Freq 中心频率 (Hz)；Level 增益，单位 0.1dB，LEVEL_ZERO 为 0dB；
 * Bw 带宽 (0-CommonDefine.EQ_BW_MAX，对应 Q 从 Q_MAX 到 Q_MIN 按对数变化)；Type 0 峰值，1 低架，2 高架。
 * 纵轴为 -DB_RANGE..+DB_RANGE dB，横轴为 Define.currentFREQ241 的对数频率。
 */
public class ReturnEQData {

    public static final int LEVEL_ZERO = 600;

    public static final double Q_MAX = 28.0;
    public static final double Q_MIN = 0.4;
    public static final double DB_RANGE = 20.0;

    public static final int TYPE_PEAK = 0;
    public static final int TYPE_LOW_SHELF = 1;
    public static final int TYPE_HIGH_SHELF = 2;

    public static void EQDataArray(EQData eq, int width, int height, int maxFreq) {
        double[] freq = Define.currentFREQ241;
        double[] db = new double[freq.length];
        // 采样率取最高频率的 2.4 倍 (20k -> 48k, 40k -> 96k)
        double fs = maxFreq * 2.4;
        if (eq.EQArray != null) {
            int count = Math.min(eq.EQ_MAX > 0 ? eq.EQ_MAX : eq.EQArray.length, eq.EQArray.length);
            for (int i = 0; i < count; i++) {
                Data_EQ band = eq.EQArray[i];
                if (band == null || band.Level == LEVEL_ZERO || band.Freq <= 0 || band.Freq >= fs / 2) {
                    continue;
                }
                double[] coeffs = biquad(band, fs);
                for (int k = 0; k < freq.length; k++) {
                    db[k] += magnitudeDb(coeffs, freq[k], fs);
                }
            }
        }
        int n = freq.length;
        Define.X = new int[n];
        Define.Y = new int[n];
        for (int k = 0; k < n; k++) {
            Define.X[k] = (int) Math.round((double) k * width / (n - 1));
            double d = Math.max(-DB_RANGE, Math.min(DB_RANGE, db[k]));
            Define.Y[k] = (int) Math.round(height / 2.0 - d * height / (2 * DB_RANGE));
        }
    }

    /**
     * 带宽值对应的 Q
     */
    static double bwToQ(int bw) {
        int b = Math.max(0, Math.min(CommonDefine.EQ_BW_MAX, bw));
        return Q_MAX * Math.pow(Q_MIN / Q_MAX, (double) b / CommonDefine.EQ_BW_MAX);
    }

    /**
     * RBJ 二阶滤波器系数 {b0, b1, b2, a0, a1, a2}
     */
    static double[] biquad(Data_EQ band, double fs) {
        double gain = (band.Level - LEVEL_ZERO) / 10.0;
        double a = Math.pow(10, gain / 40);
        double w0 = 2 * Math.PI * band.Freq / fs;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * bwToQ(band.Bw));
        switch (band.Type) {
            case TYPE_LOW_SHELF: {
                double s = 2 * Math.sqrt(a) * alpha;
                return new double[]{
                        a * ((a + 1) - (a - 1) * cos + s),
                        2 * a * ((a - 1) - (a + 1) * cos),
                        a * ((a + 1) - (a - 1) * cos - s),
                        (a + 1) + (a - 1) * cos + s,
                        -2 * ((a - 1) + (a + 1) * cos),
                        (a + 1) + (a - 1) * cos - s};
            }
            case TYPE_HIGH_SHELF: {
                double s = 2 * Math.sqrt(a) * alpha;
                return new double[]{
                        a * ((a + 1) + (a - 1) * cos + s),
                        -2 * a * ((a - 1) + (a + 1) * cos),
                        a * ((a + 1) + (a - 1) * cos - s),
                        (a + 1) - (a - 1) * cos + s,
                        2 * ((a - 1) - (a + 1) * cos),
                        (a + 1) - (a - 1) * cos - s};
            }
            default:
                return new double[]{1 + alpha * a, -2 * cos, 1 - alpha * a, 1 + alpha / a, -2 * cos, 1 - alpha / a};
        }
    }

    /**
     * 滤波器在频率 f 处的幅度 (dB)
     */
    static double magnitudeDb(double[] c, double f, double fs) {
        double w = 2 * Math.PI * f / fs;
        double cos1 = Math.cos(w), sin1 = Math.sin(w);
        double cos2 = Math.cos(2 * w), sin2 = Math.sin(2 * w);
        double numRe = c[0] + c[1] * cos1 + c[2] * cos2;
        double numIm = -(c[1] * sin1 + c[2] * sin2);
        double denRe = c[3] + c[4] * cos1 + c[5] * cos2;
        double denIm = -(c[4] * sin1 + c[5] * sin2);
        double num = numRe * numRe + numIm * numIm;
        double den = denRe * denRe + denIm * denIm;
        return 10 * Math.log10(num / den);
    }
}
