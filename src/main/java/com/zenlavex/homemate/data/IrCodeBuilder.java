package com.zenlavex.homemate.data;

import com.seldeno.app.data.IrData;
import com.zenlavex.homemate.bo.KKIr;

import java.util.HashMap;

/**
 * The keys of one IR remote by function id (fid): the library's codes (irKeys) and the same keys
 * as KKIr rows, or the learned ones (keyMap). Built by IrDataConverter.
 */
public class IrCodeBuilder {
    private final HashMap<Integer, IrData.IrKey> irKeys = new HashMap<Integer, IrData.IrKey>();
    private final HashMap<Integer, KKIr> keyMap = new HashMap<Integer, KKIr>();

    public HashMap<Integer, IrData.IrKey> getIrKeys() {
        return irKeys;
    }

    public HashMap<Integer, KKIr> getKeyMap() {
        return keyMap;
    }
}
