/*
 * Pairs a linkage condition with the device it refers to and a derived condition type.
 * resetCondition looks the device up by the condition's device id through DeviceDao. It then asks
 * LinkageConditionHelper for the type, passing the condition, the device and the local-gateway
 * flag. The setters each overwrite one field and recompute nothing, so only resetCondition keeps
 * the three fields consistent.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;

import java.io.Serializable;

public class LinkageConditionProxy implements Serializable {

	private static final long serialVersionUID = -5066645531922029155L;

	private Device device;

	private LinkageCondition linkageCondition;

	private int conditionType;

	public LinkageConditionProxy(LinkageCondition linkageCondition, boolean isLocalGw) {
		resetCondition(linkageCondition, isLocalGw);
	}

	public void resetCondition(LinkageCondition linkageCondition, boolean isLocalGw) {
		// A null condition leaves all fields unchanged; when this happens from the constructor,
		// the result is a null device, a null condition and type 0.
		if (linkageCondition != null) {
			String deviceId = linkageCondition.getDeviceId();
			device = DeviceDao.getInstance().getDeviceById(deviceId);
			// The device has to be fetched before this line because the condition type is resolved
			// from it.
			conditionType = LinkageConditionHelper.resolveConditionType(linkageCondition, device, isLocalGw);
			this.linkageCondition = linkageCondition;
		}
	}

	public int getConditionType() {
		return conditionType;
	}

	public void setConditionType(int conditionType) {
		this.conditionType = conditionType;
	}

	public LinkageCondition getLinkageCondition() {
		return linkageCondition;
	}

	public void setLinkageCondition(LinkageCondition linkageCondition) {
		this.linkageCondition = linkageCondition;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
