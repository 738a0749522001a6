package com.zenlavex.homemate.util;

import com.seldeno.app.data.IrData;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.data.IrCodeBuilder;

import java.util.List;

/**
 * Turns an IR remote's codes (from the IR library, or learned) into the keys the control pages send.
 */
public class IrDataConverter {

    /**
     * The library remote's keys by fid.
     */
    public static IrCodeBuilder convert(IrData irData, int deviceType) {
        if (irData == null) {
            return null;
        }
        IrCodeBuilder builder = new IrCodeBuilder();
        if (irData.keys != null) {
            for (IrData.IrKey key : irData.keys) {
                builder.getIrKeys().put(key.fid, key);
                KKIr kkIr = new KKIr();
                kkIr.setRid(irData.rid);
                kkIr.setFid(key.fid);
                kkIr.setfName(key.fname);
                kkIr.setFreq(irData.fre);
                kkIr.setPluse(key.pulse);
                builder.getKeyMap().put(key.fid, kkIr);
            }
        }
        return builder;
    }

    /**
     * The keys learned for a custom remote, by fid.
     */
    public static IrCodeBuilder convert(KKDevice kkDevice, int deviceType) {
        if (kkDevice == null) {
            return null;
        }
        IrCodeBuilder builder = new IrCodeBuilder();
        List<KKIr> learned = KKIrDao.getInstance().getKKIrByDeviceId(kkDevice.getDeviceId());
        if (learned != null) {
            for (KKIr kkIr : learned) {
                builder.getKeyMap().put(kkIr.getFid(), kkIr);
            }
        }
        return builder;
    }

    public static IrData.IrKey getIrKey(IrData irData, int fid) {
        if (irData != null && irData.keys != null) {
            for (IrData.IrKey key : irData.keys) {
                if (key.fid == fid) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * The remote id at index, as the IR library takes it.
     */
    public static String getRemoteId(List<Integer> remoteIds, int index) {
        return String.valueOf(remoteIds.get(index));
    }
}
