// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): only what the app calls. The facade
// keeps the keys init gets and answers every call by sending the matching com.seldeno.api request
// to the IR library server, handing its result on.
package com.hzy.tvmao;

import android.content.Context;
import android.text.TextUtils;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.seldeno.api.GetAcIrByCmd;
import com.seldeno.api.GetAcStatus;
import com.seldeno.api.GetBrands;
import com.seldeno.api.GetCountry;
import com.seldeno.api.GetDefaultACStatus;
import com.seldeno.api.GetIptv;
import com.seldeno.api.GetMKeys;
import com.seldeno.api.GetRemoteIds;
import com.seldeno.api.SaveAcStatus;
import com.seldeno.app.data.AcIr;
import com.seldeno.app.data.BrandList;
import com.seldeno.app.data.CountryInfo;
import com.seldeno.app.data.IrDataList;
import com.seldeno.app.data.RemoteList;
import com.seldeno.app.data.StbList;

import java.util.List;

public class KookongSDK {

    private static Context context;
    private static String appId;
    private static String appKey;
    private static String source;

    /**
     * Keeps the app id (channel), the key that signs every request and the source; false without
     * a key.
     */
    public static boolean init(Context context, String appId, String appKey, String source) {
        KookongSDK.context = context.getApplicationContext();
        KookongSDK.appId = appId;
        KookongSDK.appKey = appKey;
        KookongSDK.source = source;
        return !TextUtils.isEmpty(appKey);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAPPID() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getSource() {
        return source;
    }

    public static GetCountry getCountry(String lanCode, IRequestResult<List<CountryInfo>> callback) {
        GetCountry request = new GetCountry();
        request.setLanCode(lanCode);
        request.request(callback);
        return request;
    }

    public static GetBrands getBrandListFromNet(int deviceType, String countryCode, IRequestResult<BrandList> callback) {
        GetBrands request = new GetBrands();
        request.setDeviceType(deviceType);
        request.setCountryCode(countryCode);
        request.request(callback);
        return request;
    }

    /**
     * The IR codes of the remotes rids (comma separated) in language lanCode; deviceType is not
     * needed by the library.
     */
    public static GetMKeys getIRDataById(String rids, int deviceType, String lanCode, IRequestResult<IrDataList> callback) {
        GetMKeys request = new GetMKeys();
        request.setRids(rids);
        request.setLanCode(lanCode);
        request.request(callback);
        return request;
    }

    /** Remote ids of a set-top box brand of an operator (spId) in an area. */
    public static GetRemoteIds getAllRemoteIds(int deviceType, int brandId, int spId, int areaId, IRequestResult<RemoteList> callback) {
        GetRemoteIds request = new GetRemoteIds(deviceType, brandId, spId, areaId, null);
        request.request(callback);
        return request;
    }

    /** Remote ids of a brand sold in a country. */
    public static GetRemoteIds getAllRemoteIds(int deviceType, int brandId, String countryCode, IRequestResult<RemoteList> callback) {
        GetRemoteIds request = new GetRemoteIds(deviceType, brandId, 0, 0, countryCode);
        request.request(callback);
        return request;
    }

    public static GetIptv getIPTV(int spId, IRequestResult<StbList> callback) {
        GetIptv request = new GetIptv(spId);
        request.request(callback);
        return request;
    }

    /**
     * The IR code of an air conditioner's state after command cmd (with value); save 1 keeps the
     * new state on the server under deviceId.
     */
    public static GetAcIrByCmd getACIrByCmd(String rid, String cmd, String value, int save, String deviceId,
                                            IRequestResult<AcIr> callback) {
        GetAcIrByCmd request = new GetAcIrByCmd();
        request.setRid(rid);
        request.setCmd(cmd);
        request.setValue(value);
        request.setSave(save);
        request.setDeviceId(deviceId);
        request.request(callback);
        return request;
    }

    public static GetAcStatus getACStatus(String rid, String deviceId, IRequestResult<ACStateV2> callback) {
        GetAcStatus request = new GetAcStatus();
        request.setRid(rid);
        request.setDeviceId(deviceId);
        request.request(callback);
        return request;
    }

    public static GetDefaultACStatus getDefaultACStatus(String rid, IRequestResult<ACStateV2> callback) {
        GetDefaultACStatus request = new GetDefaultACStatus();
        request.setRid(rid);
        request.request(callback);
        return request;
    }

    public static SaveAcStatus saveACStatus(String deviceId, String acState, IRequestResult<String> callback) {
        SaveAcStatus request = new SaveAcStatus(deviceId, acState);
        request.request(callback);
        return request;
    }
}
