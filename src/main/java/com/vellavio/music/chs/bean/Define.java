package com.vellavio.music.chs.bean;

/**
 * DSP 界面用的常量和 EQ 曲线数据
 */
public class Define {

    /**
     * 海外版本
     */
    public static boolean isoverseas = false;

    /**
     * EQ 段数
     */
    public static final int MAX_CHEQ = 31;

    /**
     * 曲线的点数
     */
    public static final int FREQ_POINTS = 241;

    /**
     * 20Hz-20kHz 按对数等分的 241 个频率点
     */
    public static final double[] FREQ20K = logFreq(20, 20000);

    /**
     * 20Hz-40kHz 按对数等分的 241 个频率点
     */
    public static final double[] FREQ40K = logFreq(20, 40000);

    /**
     * 当前使用的频率表
     */
    public static double[] currentFREQ241 = FREQ20K;

    /**
     * 曲线各点在图上的坐标 (ReturnEQData 计算)
     */
    public static int[] X = new int[FREQ_POINTS];
    public static int[] Y = new int[FREQ_POINTS];

    private static double[] logFreq(double min, double max) {
        double[] freq = new double[FREQ_POINTS];
        for (int i = 0; i < FREQ_POINTS; i++) {
            freq[i] = min * Math.pow(max / min, (double) i / (FREQ_POINTS - 1));
        }
        return freq;
    }
}
