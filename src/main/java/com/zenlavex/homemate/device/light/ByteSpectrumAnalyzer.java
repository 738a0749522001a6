/*
 * Estimates where the strongest frequency lies in a block of signed byte samples and reports it on
 * a base-2 scale. Each public entry copies the first 2048 or 1024 bytes into a real array, pairs
 * it with a zero imaginary array, and passes both to a private routine. That routine runs an
 * in-place radix-2 FFT, computes magnitudes for bins 0 to 1023, and returns the base-2 logarithm
 * of the index of the largest one. The two private routines share the same transform and differ
 * only in how magnitudes are scaled before comparison.
 */
package com.zenlavex.homemate.device.light;

public class ByteSpectrumAnalyzer {

    //找到频谱的峰值点（返回 double 类型）。
    private static double findPeakBin(double[] re, double[] im, int numPoints) {
        double peak;
        double[] mag;
        double tr;
        double ti;
        double ur;
        double ui;
        double wr;
        int k;
        int i;
        int l;
        int j;
        // 计算数据的傅里叶变换（FFT），先做位反转重排
        j = numPoints / 2;
        // k is the number of butterfly stages, log2 of the size; both loops assume numPoints is a
        // power of two, e.g. 2048 gives 11 stages.
        k = (int) (Math.log(numPoints) / Math.log(2));
        // Bit-reversal permutation: j holds the bit-reversed index of i, starting at numPoints/2
        // as the reverse of 1; indices 0 and numPoints-1 are their own reverse and are skipped.
        for (i = 1; i <= numPoints - 2; i++) {
            // Swapping only when i < j exchanges each pair once; swapping again at the partner
            // index would undo it.
            if (i < j) {
                tr = re[j];
                ur = im[j];
                re[j] = re[i];
                im[j] = im[i];
                re[i] = tr;
                im[i] = ur;
            }
            // Advances j in reversed bit order by clearing leading ones from the top bit down and
            // then setting the first zero, e.g. with 8 points j goes 4, 2, 6, 1.
            l = numPoints / 2;
            while (l <= j) {
                j -= l;
                l = l / 2;
            }
            j = l + j;
        }
        // Each stage combines butterflies spanning m = 2^stage points, and halfM is the distance
        // between the two inputs of a butterfly.
        for (int stage = 1; stage <= k; stage++) {
            int m;
            m = (int) Math.pow(2, stage);
            int halfM = m / 2;
            // u2 + i·u3 is the unit step e^(-iπ/halfM); the twiddle (ur, ui) starts at 1 and is
            // rotated by it after each j, so stage 1 uses only the twiddle 1.
            double u2 = Math.cos(Math.PI / halfM);
            double u3 = -Math.sin(Math.PI / halfM);
            ur = 1;
            ui = 0;
            for (j = 1; j <= halfM; j++) {
                for (i = j - 1; i <= numPoints - 1; i += m) {
                    l = i + halfM;
                    tr = (re[l] * ur) - (im[l] * ui);  // 计算实部(real)
                    ti = (re[l] * ui + im[l] * ur); // 计算虚部（imaginary）
                    // The twiddled element is subtracted into slot l and added into slot i, both
                    // in place.
                    re[l] = re[i] - tr;
                    im[l] = im[i] - ti;
                    re[i] = re[i] + tr;
                    im[i] = im[i] + ti;
                }
                // wr keeps the old real part so the complex multiply can still use it after ur is
                // overwritten.
                wr = ur;
                ur = ur * u2 - ui * u3;
                ui = wr * u3 + ui * u2;
            }
        }
        // 查找频谱峰值，即最大的幅度和对应的位置
        mag = new double[1024];
        l = 0;
        for (i = 0; i < 1024; i++) {
            // Twice the magnitude over 2048, e.g. a bin of magnitude 1024 gives 1.0; only bins 0
            // to 1023 are read.
            mag[i] = (2 * Math.hypot(re[i], im[i])) / (2048);
            if (i == 0) {
                // The DC bin is not doubled.
                mag[i] /= 2.0;
            }
            //查找频谱最大（峰值）的位置，结果存于l
            if (mag[i] > mag[l]) {
                l = i;
            }
        }
        // Bin 0 maps to 0 to avoid log(0); bin 1 also gives 0 and bin 8 gives 3.0.
        peak = (l == 0) ? 0 : Math.log(l) / Math.log(2.0); // 峰值位置取以2为底的对数
        return peak;
    }

    public static double computeSpectrumPeak(byte[] data, double frequency) {
        //计算输入数据的频谱峰值

        //利用2048点的FFT运算，数据array的长度要求至少2048点。
        double[] re = new double[2048];
        double[] im = new double[2048];

        re[0] = data[0];
        im[0] = 0;
        // data needs at least 2048 bytes or indexing throws; each byte is taken as a signed value
        // from -128 to 127.
        for (int i = 0; i < 2048; i++) {
            re[i] = data[i];
            im[i] = 0;
        }
        return findPeakBin(re, im, 2048);
    }

    public static double computeSpectrumPeakLowRes(byte[] data) {
        //计算输入数据的频谱峰值
        //利用1024点的FFT运算，数据array的长度要求至少1024点。
        double[] re = new double[1024];
        double[] im = new double[1024];

        re[0] = data[0];
        im[0] = 0;
        // data needs at least 1024 bytes here.
        for (int i = 0; i < 1024; i++) {
            re[i] = data[i];
            im[i] = 0;
        }
        return findPeakBinScaled(re, im, 1024);
    }

    // 找到频谱的峰值点（返回 double 类型），幅度按100缩放并取整。
    private static double findPeakBinScaled(double[] re, double[] im, int numPoints) {
        double peak;
        double[] mag;
        double tr;
        double ti;
        double ur;
        double ui;
        double wr;
        int k;
        int i;
        int l;
        int j;

        // 计算数据的傅里叶变换（FFT），先做位反转重排
        j = numPoints / 2;
        k = (int) (Math.log(numPoints) / Math.log(2));
        for (i = 1; i <= numPoints - 2; i++) {
            if (i < j) {
                tr = re[j];
                ur = im[j];
                re[j] = re[i];
                im[j] = im[i];
                re[i] = tr;
                im[i] = ur;
            }
            l = numPoints / 2;
            while (l <= j) {
                j -= l;
                l = l / 2;
            }
            j = l + j;
        }
        for (int stage = 1; stage <= k; stage++) {
            int m;
            m = (int) Math.pow(2, stage);
            int halfM = m / 2;
            double u2 = Math.cos(Math.PI / halfM);
            double u3 = -Math.sin(Math.PI / halfM);
            ur = 1;
            ui = 0;
            for (j = 1; j <= halfM; j++) {
                for (i = j - 1; i <= numPoints - 1; i += m) {
                    l = i + halfM;
                    tr = (re[l] * ur) - (im[l] * ui);  // 计算实部(real)
                    ti = (re[l] * ui + im[l] * ur); // 计算虚部（imaginary）
                    re[l] = re[i] - tr;
                    im[l] = im[i] - ti;
                    re[i] = re[i] + tr;
                    im[i] = im[i] + ti;
                }
                wr = ur;
                ur = ur * u2 - ui * u3;
                ui = wr * u3 + ui * u2;
            }
        }
        // 查找频谱峰值，即最大的幅度和对应的位置
        mag = new double[1024];
        l = 0;
        for (i = 0; i < 1024; i++) {
            // Magnitude is doubled and divided by 100 rather than by the size.
            double value = 2 * Math.hypot(re[i], im[i]) / 100.0;
            if (i == 0) {
                value /= 2.0;
            }
            // Truncation groups close magnitudes, e.g. hypot 150 and 199 both become 3, so the
            // earlier bin wins the tie.
            mag[i] = (int) value;
            //查找频谱最大（峰值）的位置，结果存于l
            if (mag[i] > mag[l]) {
                l = i;
            }
        }
        peak = (l == 0) ? 0 : Math.log(l) / Math.log(2.0); // 峰值位置取以2为底的对数
        return peak;
    }
}
