/*
 * Layer between BaseControlActivity and the remote panels that fetches a remote's IR data from
 * KookongSDK and forwards it. requestRemoteIds records area, sp and brand in fields, opens a
 * dialog and queries remote ids in one of two ways. requestIrData then loads IR data for the id at
 * index 0. openRemoteControl packs that data, a new AlloneSaveData, all ids and the selection into
 * the intent. Every failure path closes the dialog.
 */
package com.zenlavex.homemate.device.magiccube;

import android.content.Intent;
import android.os.Bundle;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.BrandList;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.seldeno.app.data.RemoteList;
import com.seldeno.app.data.SpList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.data.AlloneSaveData;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.IrDataConverter;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up remote ids from Seldeno, loads IR data for the first id and opens RemoteControlActivity
 * with it.
 */
public class BaseRemoteDataActivity extends BaseControlActivity {

    /**
     * Rebuilt on each successful IR data load from the fields as they are at callback time, then
     * sent as "all_one_save_data".
     */
    protected AlloneSaveData saveData;

    protected SpList.Sp sp;

    private int areaId;

    protected BrandList.Brand brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tv_remote_control);
        // The fallback is the field's own value, which is 0 on a fresh create.
        areaId = getIntent().getIntExtra("areaId", areaId);
        brand = (BrandList.Brand) getIntent().getSerializableExtra("brand_key");
        sp = (SpList.Sp) getIntent().getSerializableExtra("splist_sp_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void requestRemoteIds(boolean local, final int type, final int brandId, SpList.Sp spInfo,
                                 final int areaId, BrandList.Brand brandInfo) {
        showDialog();
        this.areaId = areaId;
        this.sp = spInfo;
        this.brand = brandInfo;
        // Type 1 without local asks by operator and area, with spId 0 when spInfo is null. Every
        // other case asks by the gateway's country code.
        if (type == 1 && !local) {
            KookongSDK.getAllRemoteIds(type, brandId, spInfo == null ? 0 : spInfo.spId, areaId, new IRequestResult<RemoteList>() {
                @Override
                public void onSuccess(String tag, RemoteList result) {
                    onRemoteIdsLoaded(tag, result);
                }

                public void onRemoteIdsLoaded(String tag, RemoteList remoteList) {
                    requestIrData(remoteList, brandId, type);
                }

                @Override
                public void onFail(Integer errCode, String msg) {
                    dismissDialog();
                }
            });
        } else {
            KookongSDK.getAllRemoteIds(type, brandId, AllOneStore.getCountryCode(uid), new IRequestResult<RemoteList>() {
                @Override
                public void onSuccess(String tag, RemoteList result) {
                    onRemoteIdsLoaded(tag, result);
                }

                public void onRemoteIdsLoaded(String tag, RemoteList remoteList) {
                    requestIrData(remoteList, brandId, type);
                }

                @Override
                public void onFail(Integer errCode, String msg) {
                    dismissDialog();
                }
            });
        }
    }

    private void requestIrData(RemoteList remoteList, final int brandId, final int type) {
        List<Integer> rids = remoteList.rids;
        // A null or empty id list closes the dialog and shows the data error toast without any
        // second request.
        if (rids != null && rids.size() > 0) {
            // Only the first remote id is loaded. The full id list still goes to the next screen.
            KookongSDK.getIRDataById(IrDataConverter.getRemoteId(rids, 0), type,
                    PhoneInfo.getLanguage(ViHomeApplication.getContext()), new IRequestResult<IrDataList>() {
                        @Override
                        public void onSuccess(String tag, IrDataList result) {
                            onIrDataLoaded(tag, result);
                        }

                        public void onIrDataLoaded(String tag, IrDataList datalist) {
                            dismissDialog();
                            saveData = new AlloneSaveData();
                            saveData.setAreaId(areaId);
                            saveData.setBrandId(brandId);
                            // A null sp stores 0 for both spId and spType.
                            saveData.setSpId(sp == null ? 0 : sp.spId);
                            saveData.setSpType(sp == null ? 0 : sp.type);
                            saveData.setCountryCode(AllOneStore.getCountryCode(uid));
                            List<IrData> irDataList = datalist.getIrDataList();
                            // sp and brand here are the fields set by requestRemoteIds, not the
                            // callback's arguments.
                            openRemoteControl(irDataList, type, sp, brand, rids);
                        }

                        @Override
                        public void onFail(Integer errCode, String msg) {
                            dismissDialog();
                            ToastUtil.showToastResId(R.string.allone_error_data_tip);
                        }
                    });
        } else {
            dismissDialog();
            ToastUtil.showToastResId(R.string.allone_error_data_tip);
        }
    }

    protected void openRemoteControl(List<IrData> irDataList, int type, SpList.Sp sp, BrandList.Brand brand,
                                     List<Integer> rids) {
        Intent intent = new Intent(this, RemoteControlActivity.class);
        intent.putExtra("device", device);
        // The Seldeno type is converted before it is passed as deviceType.
        int remoteType = RemoteTypeUtil.getRemoteDeviceType(type);
        intent.putExtra("all_one_data", (Serializable) irDataList);
        intent.putExtra("deviceType", remoteType);
        intent.putExtra("all_one_save_data", saveData);
        // The cast requires rids to be an ArrayList, otherwise it throws ClassCastException.
        intent.putIntegerArrayListExtra("all_one_remote_ids", (ArrayList<Integer>) rids);
        // The sp and brand extras are added only when present, so the receiver must allow them to
        // be missing.
        if (sp != null) {
            intent.putExtra("splist_sp_key", sp);
        }
        if (brand != null) {
            intent.putExtra("brand_key", brand);
        }
        startActivity(intent);
    }
}
