// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): only what the app calls.
// The air-conditioner state machine: keeps an ACStateV2 and changes it by the keys pressed, within
// what the remote's IrData.exts say each mode offers. exts maps each supported mode number to
// {"temp":[16,30],"speed":[0,1,2,3],"ud":"full"} (no "temp": temperature fixed in that mode; "ud"
// is full, swing or fix). Without exts every mode offers 16-30, speeds 0-3 and full directions.
package com.hzy.tvmao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.seldeno.app.data.IrData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KKACManagerV2 {

    private static final int FIXED_POSITIONS = 3;

    /** A mode as exts gives it: without "temp" its temperature is fixed. */
    private static class Mode {
        int[] temp;
        int[] speed = {0, 1, 2, 3};
        String ud = "full";
    }

    /** A mode offering all: 16-30, speeds 0-3, full directions. */
    private static Mode fullMode() {
        Mode mode = new Mode();
        mode.temp = new int[]{16, 30};
        return mode;
    }

    private final Gson gson = new Gson();
    private final TreeMap<Integer, Mode> modes = new TreeMap<>();
    private ACStateV2 state = new ACStateV2();

    public void initIRData(int rid, Map<Integer, String> exts, List<IrData.IrKey> keys) {
        modes.clear();
        if (exts != null) {
            for (Map.Entry<Integer, String> e : exts.entrySet()) {
                try {
                    Mode mode = gson.fromJson(e.getValue(), Mode.class);
                    modes.put(e.getKey(), mode == null ? fullMode() : mode);
                } catch (JsonSyntaxException ex) {
                    modes.put(e.getKey(), fullMode());
                }
            }
        }
        if (modes.isEmpty()) {
            for (int m = 0; m <= 4; m++) {
                modes.put(m, fullMode());
            }
        }
        state = new ACStateV2();
        state.mode = modes.firstKey();
        fit();
    }

    /** An empty or unreadable string keeps the current state. */
    public void setACStateV2FromString(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            ACStateV2 s = gson.fromJson(json, ACStateV2.class);
            if (s != null) {
                state = s;
                fit();
            }
        } catch (JsonSyntaxException e) {
            // keeps the current state
        }
    }

    public String getACStateV2InString() {
        return gson.toJson(state);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    // ---- power: 0 on, 1 off

    public int getPowerState() {
        return state.power;
    }

    public void changePowerState() {
        state.power = state.power == 1 ? 0 : 1;
    }

    // ---- mode

    public int getCurModelType() {
        return state.mode;
    }

    public boolean isContainsTargetModel(int mode) {
        return modes.containsKey(mode);
    }

    public void changeACTargetModel(int mode) {
        if (modes.containsKey(mode)) {
            state.mode = mode;
            fit();
        }
    }

    /** The next supported mode, after the last the first. */
    public void changeACModel() {
        Integer next = modes.higherKey(state.mode);
        changeACTargetModel(next == null ? modes.firstKey() : next);
    }

    // ---- temperature

    public boolean isTempCanControl() {
        return mode().temp != null && mode().temp.length == 2;
    }

    public int getCurTemp() {
        return state.temp;
    }

    public int getMinTemp() {
        return isTempCanControl() ? mode().temp[0] : state.temp;
    }

    public int getMaxTemp() {
        return isTempCanControl() ? mode().temp[1] : state.temp;
    }

    public void setTargetTemp(int temp) {
        if (isTempCanControl()) {
            state.temp = Math.max(getMinTemp(), Math.min(getMaxTemp(), temp));
        }
    }

    public void increaseTmp() {
        setTargetTemp(state.temp + 1);
    }

    public void decreaseTmp() {
        setTargetTemp(state.temp - 1);
    }

    // ---- wind speed

    public boolean isWindSpeedCanControl() {
        return mode().speed != null && mode().speed.length > 1;
    }

    public int getCurWindSpeed() {
        return state.speed;
    }

    public void setTargetWindSpeed(int speed) {
        if (indexOf(mode().speed, speed) >= 0) {
            state.speed = speed;
        }
    }

    /** The next offered speed, after the last the first. */
    public void changeWindSpeed() {
        int[] speeds = mode().speed;
        if (isWindSpeedCanControl()) {
            state.speed = speeds[(indexOf(speeds, state.speed) + 1) % speeds.length];
        }
    }

    // ---- up/down direction

    public ACStateV2.UDWindDirectType getCurUDDirectType() {
        if ("swing".equals(mode().ud)) {
            return ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING;
        }
        if ("fix".equals(mode().ud)) {
            return ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX;
        }
        return ACStateV2.UDWindDirectType.UDDIRECT_FULL;
    }

    public int getCurUDDirect() {
        return state.udDirect;
    }

    public void setTargetUDWindDirect(int direct) {
        ACStateV2.UDWindDirectType type = getCurUDDirectType();
        if (direct >= 0 && direct <= FIXED_POSITIONS
                && (type == ACStateV2.UDWindDirectType.UDDIRECT_FULL
                || (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) == (direct == 0))) {
            state.udDirect = direct;
        }
    }

    /**
     * Swing key: swinging stops at the first fixed position, or a fixed position starts swinging.
     * Fix key: steps to the next fixed position. A key the mode does not offer changes nothing.
     */
    public void changeUDWindDirect(ACStateV2.UDWindDirectKey key) {
        ACStateV2.UDWindDirectType type = getCurUDDirectType();
        if (key == ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING) {
            if (type == ACStateV2.UDWindDirectType.UDDIRECT_FULL) {
                state.udDirect = state.udDirect == 0 ? 1 : 0;
            }
        } else if (type != ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            state.udDirect = state.udDirect % FIXED_POSITIONS + 1;
        }
    }

    private Mode mode() {
        Mode mode = modes.get(state.mode);
        return mode == null ? fullMode() : mode;
    }

    /** Brings the state within what the current mode offers. */
    private void fit() {
        if (!modes.isEmpty() && !modes.containsKey(state.mode)) {
            state.mode = modes.firstKey();
        }
        if (isTempCanControl()) {
            state.temp = Math.max(getMinTemp(), Math.min(getMaxTemp(), state.temp));
        }
        if (mode().speed != null && mode().speed.length > 0 && indexOf(mode().speed, state.speed) < 0) {
            state.speed = mode().speed[0];
        }
        ACStateV2.UDWindDirectType type = getCurUDDirectType();
        if (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
            state.udDirect = 0;
        } else if (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX && state.udDirect == 0) {
            state.udDirect = 1;
        }
    }

    private static int indexOf(int[] values, int value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
