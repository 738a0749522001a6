/*
 * Turns a scanned QR code into a family lookup. The family ID is parsed from the scanned text and
 * queried from the server, and on success the family is handed to FamilyCaptureResultActivity.
 * handleResult builds its query callback on the first scan and reuses it afterwards. The hosting
 * activity is finished after an unparsable code, and after any query result while an activity is
 * present.
 */
package com.zenlavex.homemate.user.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.QRCode;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.QrCodeHandler;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyInfoEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyInfoRequest;
import com.zenlavex.homemate.user.family.join.FamilyCaptureResultActivity;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * 处理扫描结果
 */
public class FamilyQrScanHandler extends QrCodeHandler {
    /**
     * Created on first use and kept, so repeated scans share one request and one callback.
     */
    private QueryFamilyInfoRequest familyInfoRequest;

    public FamilyQrScanHandler(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void handleResult(QRCode rawResult, String result) {
        if (familyInfoRequest == null) {
            familyInfoRequest = new QueryFamilyInfoRequest() {
                @Override
                public void handleResult(BaseEvent baseEvent) {
                    // With no activity the result is only logged, and finishActivity is not
                    // called.
                    if (activity == null) {
                        DebugLog.getCommAlt().warn("mBaseActivity is null.");
                    } else {
                        if (baseEvent != null) {
                            QueryFamilyInfoEvent queryFamilyInfoEvent = (QueryFamilyInfoEvent) baseEvent;
                            if (baseEvent.isSuccess()) {
                                Family family = queryFamilyInfoEvent.getFamily();
                                // A successful reply without a family shows the same QR error
                                // toast as an unparsable code.
                                if (family == null) {
                                    if (activity != null)
                                        ToastUtil.showToast(activity.getString(R.string.family_detail_qr_error));
                                } else {
                                    Intent intent = new Intent(activity, FamilyCaptureResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The family travels as a serializable extra under family_key
                                    // inside a Bundle.
                                    bundle.putSerializable("family_key", family);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            } else {
                                // A failed reply shows the server's error code.
                                ToastUtil.showErrorCode(baseEvent.getResult());
                            }
                        }
                        // Also reached for a null event, so the activity closes after every reply.
                        finishActivity();
                    }
                }
            };
        }
        // The scanned text is parsed as JSON for the family ID; an empty or null ID means this is
        // not a family code, and no request is sent.
        String familyId = FamilyManager.getFamilyIdFromJson(result);
        if (!TextUtils.isEmpty(familyId)) {
            familyInfoRequest.queryFamilyInfo(familyId);
        } else {
            DebugLog.getCommAlt().error("FamilyId is null.");
            if (activity != null)
                ToastUtil.showToast(activity.getString(R.string.family_detail_qr_error));
            finishActivity();
        }
    }

}
