// Stand-in for the Umeng share SDK (not served): a plain stand-in, only what the app calls.
package com.umeng.socialize;

public class Config {

    public static boolean IsToastTip;
    public static boolean dialogSwitch;
}
