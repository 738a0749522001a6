/*
 * Holds three hard-coded ID lists and a membership check for each one. Every getter builds a new
 * ArrayList on each call, so a caller can change the returned list without affecting later calls.
 * Each isIn check rebuilds its list and then does a linear contains. The second list starts with
 * the same four entries as the first, so any ID in the first list is also in the second. The third
 * list shares no entry with either of the others.
 */
package com.zenlavex.homemate.util;

import java.util.ArrayList;
import java.util.List;

public class IdWhitelist {

    /**
     * 一级ID名单
     * <p/>
     *
     * @return
     */
    public static List<String> getFirstIdList() {
        final List<String> idList = new ArrayList<>();
        idList.add("5ada958e51094db480eb2fa52964cdd0");
        idList.add("5f92953cb8414fc59de51d269443d0a9");
        idList.add("8dc51527d99547a1a0fb5fed993ca01d");
        idList.add("c8daea86aa9c415aa524365775b1218c");
        return idList;
    }

    /**
     * 一级ID判断
     * <p/>
     *
     * @param id
     * @return
     */
    public static boolean isInFirstList(String id) {
        // An id that StringUtil.isEmpty reports as empty returns false before any list is built;
        // otherwise the match is the exact, case-sensitive String.equals used by List.contains.
        return StringUtil.isEmpty(id) ? false : getFirstIdList().contains(id);
    }

    /**
     * 二级ID名单
     * <p/>
     *
     * @return
     */
    public static List<String> getSecondIdList() {
        final List<String> idList = new ArrayList<>();
        idList.add("5ada958e51094db480eb2fa52964cdd0");
        idList.add("5f92953cb8414fc59de51d269443d0a9");
        idList.add("8dc51527d99547a1a0fb5fed993ca01d");
        idList.add("c8daea86aa9c415aa524365775b1218c");
        // The entries from here to the end of the list appear only in the second list.
        idList.add("d87f64b6918e40b79055e9d0fce26005");
        idList.add("c3671040423c4cc18b9360b5ee50e633");
        idList.add("6d9f186f274f4c6194c1d9a325c8b1e4");
        idList.add("2a103244da0b406fa51410c692f79ead");
        idList.add("e168652579dd4a5786dad1ce3928ccdf");
        return idList;
    }

    /**
     * 二级ID判断
     *
     * @param id
     * @return
     */
    public static boolean isInSecondList(String id) {
        // This works the same way as isInFirstList, but checks against the nine-entry second list.
        return StringUtil.isEmpty(id) ? false : getSecondIdList().contains(id);
    }

    /**
     * 三级ID名单
     *
     * @return
     */
    public static List<String> getThirdIdList() {
        final List<String> idList = new ArrayList<>();
        idList.add("4b8344b2291d4fb8a335c80887a31974");
        idList.add("ab14dd765de54f199d40221d3d4a1dcd");
        idList.add("a9241f3104c1422b82c7ad2cbd5d6fe0");
        idList.add("e04b8c08ed8942ec9949a2b67a0da1ef");
        idList.add("093199ff04984948b4c78167c8e7f47e");
        return idList;
    }

    /**
     * 三级ID判断
     *
     * @param id
     * @return
     */
    public static boolean isInThirdList(String id) {
        // This works the same way as isInFirstList; none of these five IDs appears in the first or
        // second list.
        return StringUtil.isEmpty(id) ? false : getThirdIdList().contains(id);
    }

}
