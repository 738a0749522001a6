/*
 * Server request, command code 252, for the third-party accounts matching a JSON array of register
 * types. The reply is parsed on a background thread into ThirdAccount objects and sent as message
 * 1, and onHandleMessage hands the list to onAccountsResult with result 0. A failure calls
 * onAccountsResult with the server result and null. The default onAccountsResult does nothing, so
 * callers override it.
 */
package com.zenlavex.homemate.model.thirdaccount;

import android.content.Context;
import android.os.Message;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAccountQuery extends BaseRequest {

    public ThirdAccountQuery(Context context) {
        this.mContext = context;
        cmd = 252;
    }

    public void query(JSONArray registerTypeArr) {
        Command command = RequestFactory.createThirdAccountQuery(mContext, registerTypeArr);
        doRequestAsync(mContext, this, command);
    }

    @Override
    protected final void onBackgroundThreadSuccessResult(BaseEvent baseEvent) {
        super.onBackgroundThreadSuccessResult(baseEvent);
        unregisterEvent(this);
        List<ThirdAccount> thirdAccounts = new ArrayList<>();
        try {
            JSONObject payloadJson = baseEvent.getPayloadJson();
            // A missing registerTypeArr, or an entry that is not an object, throws into the catch,
            // and the list built so far is still sent with result 0, e.g. three entries with the
            // second malformed yield one account.
            JSONArray registerTypeArr = payloadJson.getJSONArray("registerTypeArr");
            int length = registerTypeArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = registerTypeArr.getJSONObject(i);
                // Missing fields become 0 for registerType and "" for userName and thirdId.
                int registerType = jsonObj.optInt("registerType");
                String userName = jsonObj.optString("userName");
                String thirdId = jsonObj.optString("thirdId");
                ThirdAccount thirdAccount = new ThirdAccount();
                thirdAccount.setUserName(userName);
                thirdAccount.setRegisterType(registerType);
                thirdAccount.setThirdId(thirdId);
                thirdAccounts.add(thirdAccount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(1, thirdAccounts);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Code 1 is the only message sent, at the end of onBackgroundThreadSuccessResult.
        if (msg.what == 1) {
            List<ThirdAccount> thirdAccounts = (List<ThirdAccount>) msg.obj;
            onAccountsResult(0, thirdAccounts);
        }
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent baseEvent) {
        super.onMainThreadFailResult(baseEvent);
        unregisterEvent(this);
        onAccountsResult(baseEvent.getResult(), null);
    }

    public void onAccountsResult(int result, List<ThirdAccount> thirdAccounts) {

    }
}
