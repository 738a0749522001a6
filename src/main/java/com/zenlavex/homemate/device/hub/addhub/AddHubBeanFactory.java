/*
 * Builds the AddHubBean records that the add-gateway screen lists. create fills in the uid, the
 * cached IP, fixed port 8088, the state and the model, then chooses a display name. It starts from
 * a default string resource and replaces it with the stored hub name or the product name for the
 * model when one is found. createBeans resolves each uid's model, first from the model cache and
 * then from the gateway DAO, and drops models that DeviceCapabilities.isMixpadHostPrefix accepts.
 * It builds the remaining hubs with state 1.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ProductNameUtils;
import com.zenlavex.searchgateway.cache.GatewayIpCache;
import com.zenlavex.searchgateway.cache.GatewayModelCache;

import java.util.ArrayList;
import java.util.List;

public class AddHubBeanFactory {

    /**
     * 创建网关
     *
     * @param context
     * @param uid
     * @return
     */
    public static AddHubBean create(Context context, String uid, String model, int hubState) {
        AddHubBean addHubBean = new AddHubBean();
        //设置网关信息
        addHubBean.setUid(uid);
        addHubBean.setIp(GatewayIpCache.getGatewayIp(context, uid));
        addHubBean.setPort(8088);
        addHubBean.setHubState(hubState);
        addHubBean.setModel(model);
        // The default name is set first so it stays when no product name or no model can be found,
        // as in the two error branches below.
        addHubBean.setHubName(context.getString(R.string.vicenter_default_name));
        if (hubState == 1) {
            String hubName = GatewayDao.getInstance().getHubName(uid);
            // Only null triggers the product-name fallback, so an empty stored name is kept as it
            // is.
            addHubBean.setHubName(hubName == null ? ProductNameUtils.getProductName(context, addHubBean.getModel()) : hubName);
        } else if (!TextUtils.isEmpty(addHubBean.getModel())) {
            String productName = ProductNameUtils.getProductName(context, addHubBean.getModel());
            if (TextUtils.isEmpty(productName)) {
                LogHolder.getLogger().error("获取不到产品名称" + addHubBean);
            } else {
                addHubBean.setHubName(productName);
            }
        } else {
            LogHolder.getLogger().error("获取不到" + uid + "的model");
        }
        return addHubBean;

    }

    /**
     * 创建集合
     *
     * @param context
     * @param uids
     * @return
     */
    public static ArrayList<AddHubBean> createBeans(Context context, List<String> uids) {
        ArrayList<AddHubBean> hubBeans = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(uids)) {
            int size = uids.size();
            AddHubBean addHubBean;
            for (int i = 0; i < size; i++) {
                String uid = uids.get(i);
                // The cache is tried first, and the DAO is asked only when the cached model is
                // empty. An empty result from both is logged, and the model is still passed on.
                String model = GatewayModelCache.getGatewayModel(context, uid);
                if (TextUtils.isEmpty(model)) {
                    model = GatewayDao.getInstance().getModelByUid(uid);
                }
                if (TextUtils.isEmpty(model)) {
                    LogHolder.getLogger().error(uid + "'s model is " + model);
                }
                // Models for which isMixpadHostPrefix returns true get no bean at all.
                if (!DeviceCapabilities.isMixpadHostPrefix(model)) {
                    addHubBean = create(context, uid, model, 1);
                    // The tip flag follows the position in uids, not in hubBeans. If the first uid
                    // is skipped by the check above, no bean in the result gets the tip.
                    addHubBean.setShowAlreadyAddTip(i == 0);
                    hubBeans.add(addHubBean);
                }
            }
        }
        return hubBeans;
    }
}
