/*
 * Numeric helpers for device values: half-up rounding of floats and hundredths to int,
 * fixed-decimal formatting, Celsius/Fahrenheit conversion, and slicing and packing of bits in
 * 32-bit status words. Rounding goes through Float.toString into BigDecimal, so it rounds the
 * shortest decimal form of the float rather than its exact binary value. bitSlice and the
 * combineBits methods build strings of '0' and '1' characters and parse them in base 2, returning
 * 0 when parsing fails. packFields packs its fields with shifts and masks instead.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字转换
 * 
 */
public class NumberConvert {

	/**
	 * 转换：百进制-->四舍五入为整数
	 * 
	 * @param hundredNumber
	 * @return
	 */
	public static int centiToInt(int hundredNumber) {
		int num = 0;
		// For example, 2550 gives 25.5 and rounds to 26; -2550 gives -25.5, which HALF_UP rounds
		// away from zero to -26.
		float temp = (float) hundredNumber / (float) 100;
		String tempStr = Float.toString(temp);
		BigDecimal bgDecimal = new BigDecimal(tempStr);
		// 四舍五入
		num = bgDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return num;
	}

	/**
	 * float-->int 四舍五入
	 * 
	 * @param value
	 * @return
	 */
	public static int roundToInt(float value) {
		// 2.5f rounds to 3 and -2.5f to -3; NaN or an infinity makes the BigDecimal constructor
		// throw NumberFormatException, which is not caught here.
		String temp = Float.toString(value);
		BigDecimal bgDecimal = new BigDecimal(temp);
		return bgDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 格式化float类型小数。 如 formatDecimal(7.599,0) --> 8
	 * 
	 * @param valueFloat
	 * @param bitNum
	 *            小数位数。
	 * @return
	 */
	public static String formatDecimal(float valueFloat, int bitNum) {
		String result = "";
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// The pattern is 0 followed by a dot and bitNum zeros: bitNum 2 gives 0.00, so 7.599
			// formats as 7.60. bitNum 0 or below gives 0, so 7.599 becomes 8. The decimal
			// separator follows the default locale, and a failure returns an empty string.
			if (bitNum > 0) {
				stringBuffer.append(".");
			}

			for (int i = 1; i <= bitNum; i++) {
				stringBuffer.append("0");
			}
			DecimalFormat decimalFormat = new DecimalFormat(String.format(
					"0%s", stringBuffer.toString()));
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			result = decimalFormat.format(valueFloat);
		} catch (Exception e) {
			DebugLog.getUtil().errorTrace(e);
		}
		return result;
	}

	/**
	 * 摄氏(℃)-->华氏(°F)
	 * 
	 * @param celsius
	 *            单位(℃)
	 * @return °F
	 */
	public static int celsiusToFahrenheit(int celsius) {
		// For example, 25 gives 77.0 and then 77; the double result is narrowed to float before
		// rounding.
		return roundToInt((float) (celsius * 1.8 + 32));
	}

	/**
	 * 华氏(°F)-->摄氏(℃)
	 * 
	 * @param fahrenheit
	 *            单位(°F)
	 * @return ℃
	 */
	public static int fahrenheitToCelsius(int fahrenheit) {
		// The subtraction is done in int and the division in double: 100 gives 37.78, which rounds
		// to 38.
		return roundToInt((float) ((fahrenheit - 32) / 1.8));
	}

	/**
	 * 32bit位切割
	 * 
	 * @param start
	 * @param end
	 * @param value
	 * @return
	 */
	public static int bitSlice(int start, int end, int value) {
		// Bits are written most significant first, so string index i holds bit 31-i, and
		// substring(start, end) counts string positions, not bit numbers. For example,
		// bitSlice(16, 24, v) reads bits 15..8: it gives 0x02 for 0x00000200 and 0 for 0x00020000.
		int result = 0;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < 32; i++) {
				stringBuilder.append((value >> (31 - i)) & 1);
			}
			String string = stringBuilder.toString().substring(start, end);
			// An empty slice (start == end), or a 32-bit slice whose first bit is 1, fails
			// parseInt and returns 0. Positions outside 0..32, or start > end, throw
			// StringIndexOutOfBoundsException, which is not caught.
			result = Integer.parseInt(string, 2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
		return result;
	}

	/**
	 * 将两个值转换成一个值，布局为<code>[length1][length2]</code>，没有边界检查，最高位必须为0。
	 * <p/>
	 * 例:
	 * <p/>
	 * <code>combineBits2(0x03,3,0x06,3) -> 0x1E</code><br/>
	 * <code>combineBits2(0x0A,4,0x05,4) -> 0xA5</code>
	 *
	 * @param data1   第一匹配结果的高x位的值
	 * @param length1 第一个值参与组合的位数
	 * @param data2   第二匹配结果
	 * @param length2 第二个值参与组合的位数
	 * @return 十进制返回值
	 */
	public static int combineBits2(int data1, int length1, int data2, int length2) {
		int result = 0;
		try {
			StringBuilder sb = new StringBuilder();
			// Only the low length1 bits of data1 are taken, high to low, followed by the low
			// length2 bits of data2. For example, (0x03,3,0x06,3) appends 011 and 110 to give
			// 011110 = 0x1E; higher bits are dropped silently.
			for (int i = 0; i < length1; i++) {
				sb.append((data1 >> (length1 - 1 - i)) & 1);
			}
			for (int i = 0; i < length2; i++) {
				sb.append((data2 >> (length2 - 1 - i)) & 1);
			}

			result = Integer.parseInt(sb.toString(), 2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
		return result;
	}

	/**
	 * @see #combineBits2(int, int, int, int)
	 */
	public static int combineBits3(int data1, int length1, int data2, int length2, int data3, int length3) {
		int result = 0;
		try {
			StringBuilder sb = new StringBuilder();
			// The third field is appended last, so it fills the lowest bits: (1,1, 0,2, 3,2) gives
			// 1 00 11 = 0x13.
			for (int i = 0; i < length1; i++) {
				sb.append((data1 >> (length1 - 1 - i)) & 1);
			}
			for (int i = 0; i < length2; i++) {
				sb.append((data2 >> (length2 - 1 - i)) & 1);
			}
			for (int i = 0; i < length3; i++) {
				sb.append((data3 >> (length3 - 1 - i)) & 1);
			}

			result = Integer.parseInt(sb.toString(), 2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
		return result;
	}

	/**
	 * @see #combineBits2(int, int, int, int)
	 */
	public static int combineBits6(int data1, int length1, int data2, int length2, int data3, int length3, int data4, int length4, int data5, int length5, int data6, int length6) {
		int result = 0;
		try {
			StringBuilder sb = new StringBuilder();
			// A total of 32 bits or more whose first bit is 1 cannot be parsed and returns 0.
			for (int i = 0; i < length1; i++) {
				sb.append((data1 >> (length1 - 1 - i)) & 1);
			}
			for (int i = 0; i < length2; i++) {
				sb.append((data2 >> (length2 - 1 - i)) & 1);
			}
			for (int i = 0; i < length3; i++) {
				sb.append((data3 >> (length3 - 1 - i)) & 1);
			}
			for (int i = 0; i < length4; i++) {
				sb.append((data4 >> (length4 - 1 - i)) & 1);
			}
			for (int i = 0; i < length5; i++) {
				sb.append((data5 >> (length5 - 1 - i)) & 1);
			}
			for (int i = 0; i < length6; i++) {
				sb.append((data6 >> (length6 - 1 - i)) & 1);
			}

			result = Integer.parseInt(sb.toString(), 2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DebugLog.getComm().errorTrace(e);
		}
		return result;
	}

	public static int parseToInt(String floatValue){
		// "2.5" gives 3; a null or non-numeric string throws from Float.parseFloat, and that
		// exception is not caught.
		float sa = Float.parseFloat(floatValue);
		BigDecimal bg = new BigDecimal(Float.toString(sa));
		return bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * The status word of a gas water heater (see BitExtractor): temperature (bits 31-24), three
	 * mode fields (23-16, 15-8, 7-6), then fields of the given bit lengths from bit 5 down:
	 * burning level, fan level, work status, ball-fire switch.
	 */
	public static int packFields(int temperature, int modeHigh, int modeMid, int modeLow,
								 int data1, int length1, int data2, int length2, int data3, int length3, int data4, int length4) {
		int low = 0;
		int[][] fields = {{data1, length1}, {data2, length2}, {data3, length3}, {data4, length4}};
		for (int[] field : fields) {
			// Each field is masked to its length and shifted in after the previous one, so data1
			// ends up highest. Only the low 6 bits are kept, so lengths totalling more than 6 lose
			// the leading fields. For example, lengths 2,2,1,1 with values 3,1,0,1 give 110101 =
			// 0x35.
			low = (low << field[1]) | (field[0] & ((1 << field[1]) - 1));
		}
		// Each part is masked before it is shifted, so a value that is too large cannot spill into
		// its neighbour. For example, temperature 25, modes 1, 2 and 3, and low bits 0x35 give
		// 0x190102F5.
		return ((temperature & 0xFF) << 24) | ((modeHigh & 0xFF) << 16) | ((modeMid & 0xFF) << 8)
				| ((modeLow & 0x3) << 6) | (low & 0x3F);
	}
}
