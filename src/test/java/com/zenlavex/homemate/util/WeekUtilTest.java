/*
 * Checks WeekUtil's week mask, where bits 0–6 are Monday to Sunday and bit 7 marks the mask as
 * set. decodeWeek returns seven day flags ordered from Sunday. isCustomWeek is true only when
 * some, but not all, days are chosen.
 */
package com.zenlavex.homemate.util;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WeekUtilTest {

    @Test
    public void decodesMaskWithSundayFirst() {
        // Monday (bit 0), Saturday (bit 5), Sunday (bit 6) and the set flag (bit 7).
        int week = 0x80 | 0x40 | 0x20 | 0x01;
        // With Sunday first, bit 6 becomes index 0, bit 0 (Monday) index 1 and bit 5 (Saturday)
        // index 6.
        assertArrayEquals(new boolean[]{true, true, false, false, false, false, true}, WeekUtil.decodeWeek(week));
        Map<Integer, Integer> map = WeekUtil.getWeekMap(week);
        assertEquals(Integer.valueOf(3), map.get(0));
        assertEquals(Integer.valueOf(1), map.get(1));
        assertEquals(Integer.valueOf(7), map.get(7));
        assertNull(map.get(2));
    }

    @Test
    public void customMeansSomeButNotAllDays() {
        // 0x85 is the set flag plus Monday and Wednesday, so it is custom; 0xFF (every day) and
        // 0x80 (no day) are not.
        assertTrue(WeekUtil.isCustomWeek(0x80 | 0x05));
        assertFalse(WeekUtil.isCustomWeek(0xFF));
        assertFalse(WeekUtil.isCustomWeek(0x80));
    }
}
