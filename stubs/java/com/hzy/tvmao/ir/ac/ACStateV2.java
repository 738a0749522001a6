// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): only what the app calls.
package com.hzy.tvmao.ir.ac;

/**
 * The state of an air conditioner, as the library server stores it and as JSON on the device:
 * {"power":1,"mode":0,"temp":26,"speed":0,"udDirect":0}. power 0 is on and 1 off; mode 0 cool,
 * 1 heat, 2 auto, 3 fan, 4 dry; speed 0 auto, 1 low to 3 high; udDirect 0 swinging, 1 to 3 a
 * fixed up/down position.
 */
public class ACStateV2 {

    /** Which up/down air directions an air conditioner offers in a mode. */
    public enum UDWindDirectType {
        UDDIRECT_FULL, UDDIRECT_ONLY_SWING, UDDIRECT_ONLY_FIX
    }

    /** The swing key starts or stops swinging; the fix key steps through the fixed positions. */
    public enum UDWindDirectKey {
        UDDIRECT_KEY_SWING, UDDIRECT_KEY_FIX
    }

    public int power = 1;
    public int mode;
    public int temp = 26;
    public int speed;
    public int udDirect;
}
