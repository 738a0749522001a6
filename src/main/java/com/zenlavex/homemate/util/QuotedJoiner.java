/*
 * Joins strings or ints into one comma-separated list, with each item wrapped in single quotes.
 */
package com.zenlavex.homemate.util;

import java.util.List;

public class QuotedJoiner {

     /**
      * ["a","b"] gives 'a','b', an empty list gives "", and a null element is written as 'null'.
      */
     public static String joinQuoted(List<String> uidList) {
        StringBuffer stringBuffer = new StringBuffer();

        int size = uidList.size();
        for (int i = 0; i < size; i++) {
            String uid = uidList.get(i);
            if (i == size - 1) {
                stringBuffer.append("'" + uid + "'");
            } else {
                stringBuffer.append("'" + uid + "',");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Uses the same format for ints: 3, 7 gives '3','7', and no arguments give "".
     */
    public static String joinQuotedInts( int... items) {
        StringBuffer stringBuffer = new StringBuffer();
        final int size = items.length;
        for (int i = 0; i < size; i++) {
            int item = items[i];
            if (i == size - 1) {
                stringBuffer.append("'" + item + "'");
            } else {
                stringBuffer.append("'" + item + "',");
            }
        }
        return stringBuffer.toString();
    }
}
