// Stand-in for the Sina Weibo SDK's PinyinUtils (com.sina.weibo.sdk.register.mobile, not served):
// only what the app calls. It transliterates Chinese names to toneless pinyin so the country list can
// be grouped and sorted by initial. Its table is small: the Chinese characters that appear in the
// tree's resources and stand-in data (src/main/res/values, stubs/data), one reading each, with the
// reading used in names for the few that have several. Other characters are kept as they are.
package com.sina.weibo.sdk.register.mobile;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PinyinUtils {

    /** Each entry: a character, then its pinyin; entries are separated by spaces. */
    private static final String TABLE =
            "一yi 三san 中zhong 为wei 二er 五wu 传chuan 作zuo 信xin 修xiu 全quan 六liu 击ji 制zhi 力li 动dong 化hua "
            + "华hua 即ji 可ke 周zhou 器qi 四si 国guo 备bei 复fu 尼ni 德de 快kuai 情qing 感gan 执zhi 控kong 日ri "
            + "景jing 更geng 格ge 海hai 点dian 特te 的de 索suo 美mei 自zi 艾ai 行xing 让rang 设she 部bu 问wen 页ye "
            + "题ti 首shou ";

    private static PinyinUtils instance;
    private final Map<Character, String> readings = new HashMap<>();

    private PinyinUtils() {
        for (String entry : TABLE.trim().split(" ")) {
            readings.put(entry.charAt(0), entry.substring(1));
        }
    }

    public static synchronized PinyinUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    /**
     * The text with each known Chinese character replaced by its pinyin, e.g. "中国" -> "zhongguo";
     * null for null.
     */
    public String getPinyin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String reading = readings.get(c);
            sb.append(reading == null ? String.valueOf(c) : reading);
        }
        return sb.toString();
    }
}
