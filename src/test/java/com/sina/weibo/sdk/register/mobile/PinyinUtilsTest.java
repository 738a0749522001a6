/*
 * Checks that strings sort by their pinyin compared ignoring case, and that non-Chinese characters
 * pass through unchanged.
 */
package com.sina.weibo.sdk.register.mobile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PinyinUtilsTest {

    private final PinyinUtils pinyin = PinyinUtils.getInstance(null);

    @Test
    public void chineseNamesSortByTheirPinyin_otherTextIsKept() {
        List<String> countries = new ArrayList<>(Arrays.asList("美国", "中国", "德国", "海信", "Sony"));
        Collections.sort(countries, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return pinyin.getPinyin(a).compareToIgnoreCase(pinyin.getPinyin(b));
            }
        });
        // Sony lands before 中国 because "sony" sorts before "zhongguo" when case is ignored.
        assertEquals(Arrays.asList("德国", "海信", "美国", "Sony", "中国"), countries);
        assertEquals("zhongguo", pinyin.getPinyin("中国"));
        // Latin letters keep their case: "TV" stays upper-case after the converted part.
        assertEquals("huaweiTV", pinyin.getPinyin("华为TV"));
    }
}
