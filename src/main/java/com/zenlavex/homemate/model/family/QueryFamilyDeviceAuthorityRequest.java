/*
 * Queries device authorities for a whole family or for one user, and mirrors the reply into
 * AuthorityDao. Both query methods call RequestFactory.queryDeviceAuthority and pass null for
 * whichever of userId or familyId is unused. On success, the reply's "uid" field selects the mode:
 * empty means a family query, anything else a user query. Returned devices become stored authority
 * rows, and an empty list deletes the stored rows instead. After the serial, code 235 and
 * isUpdateData checks pass, handleResult and the listener run on success and failure alike.
 */
package com.zenlavex.homemate.model.family;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.authority.AuthorityDevice;
import com.zenlavex.homemate.bo.authority.HomeMateAuthority;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.authority.AuthorityDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.family.QueryFamilyDeviceAuthroityEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataCleaner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 根据家庭id，查询该家庭所有设备的授权,或者根据用户id,查询该用户所有设备的授权.
 *
 */
public abstract class QueryFamilyDeviceAuthorityRequest extends BaseRequest {

    /**
     * Family mode: the target user id is null, and uid is the sender.
     */
    public void queryAuthorityByFamily(String familyId, String uid) {
        Command command = RequestFactory.queryDeviceAuthority(null, uid, familyId);
        doRequestAsync(mContext, this, command);
    }

    /**
     * User mode: userId is the user whose authorities are wanted; familyId is null.
     */
    public void queryAuthorityByUid(String userId, String uid) {
        Command command = RequestFactory.queryDeviceAuthority(userId, uid, null);
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(QueryFamilyDeviceAuthroityEvent event) {
        long serialId = event.getSerial();
        if (!needProcess(serialId) || event.getCmd() != 235) {
            return;
        }
        stopRequest(serialId);
        if (isUpdateData(serialId, event.getResult())) {
            return;
        }

        if (event.isSuccess()) {
            List<AuthorityDevice> authorityDevices = event.getAuthorityDevices();
            JSONObject jsonObject = event.getPayloadJson();
            // Both ids come from the reply payload, not from the call arguments. optString returns
            // an empty string for a missing key, so a reply without "uid" is handled as a family
            // query.
            String familyId = jsonObject.optString("familyId");
            String userId = jsonObject.optString("uid");
            if (userId == null) {
                userId = "";
            }
            if (CollectionUtil.isNotEmpty(authorityDevices)) {
                List<HomeMateAuthority> authorities = new ArrayList<>();
                // Range 0 marks family-wide rows and 1 per-user rows. For example, a reply with
                // familyId "f1", no uid and two devices yields two rows of type 1, range 0 and uid
                // "".
                int authorityRange = TextUtils.isEmpty(userId) ? 0 : 1;
                for (AuthorityDevice authorityDevice : authorityDevices) {
                    HomeMateAuthority authority = new HomeMateAuthority();
                    authority.setAuthorityType(1);
                    authority.setUid(userId);
                    authority.setFamilyId(familyId);
                    authority.setIsAuthorized(authorityDevice.isAuthorized);
                    authority.setObjId(authorityDevice.deviceId);
                    authority.setAuthorityRange(authorityRange);
                    authorities.add(authority);
                }
                if (TextUtils.isEmpty(userId)) {//按家庭查询时
                    AuthorityDao.getInstance().insertAuthorityByFamilyId(familyId, authorities);
                } else {//按用户查询时
                    AuthorityDao.getInstance().insertAuthorityByUid(userId, authorities);
                }
            } else {//无授权信息时，需要清除数据库中的授权信息
                if (TextUtils.isEmpty(userId)) {//按家庭查询时，清除该家庭下原有的设备授权信息
                    AuthorityDao.getInstance().deleteAuthorityByFamilyId(familyId);
                } else {//按用户查询时，清除该用户下原有的设备授权信息
                    AuthorityDao.getInstance().deleteAuthorityByUid(userId);
                }
            }
        } else if (event.getResult() == 30) {
            //清除设备数据并刷新设备界面
            DataCleaner.deleteDeviceData(mContext, FamilyManager.getCurrentFamilyId(), event.getUid());
            // Only result code 30 triggers this cleanup, using the current family id and the
            // event's uid. Any other failure changes nothing locally.
            ViewEvent.postViewEvent("device");
        }
        // Called after the database writes, so the subclass sees the updated authorities.
        handleResult(event);
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }

    }

    @Override
    protected void onAsyncException(String uid, long serialId, int result) {
        // Posted to the bus so the failure reaches onEventMainThread with code 235 like a real
        // reply.
        QueryFamilyDeviceAuthroityEvent event = new QueryFamilyDeviceAuthroityEvent(new BaseEvent(235, serialId, result));
        EventBus.getDefault().post(event);
    }

    public abstract void handleResult(BaseEvent event);
}
