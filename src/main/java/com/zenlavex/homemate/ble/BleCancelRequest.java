/*
 * Sends a BLE command built from a user id and reports its outcome. The static cancel() builds a
 * request whose listener only logs, sendCancel hands the command to BleRequest's shared send path,
 * and onResult passes the status and the response's user id to the listener. Errors raised before
 * a reply arrives are posted on the EventBus as a BleEvent with command code 12.
 */
package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.bo.lock.BleEvent;
import com.zenlavex.homemate.bo.lock.response.BaseBleResponse;
import com.zenlavex.homemate.common.log.DebugLog;

import de.greenrobot.event.EventBus;

public class BleCancelRequest extends BleRequest<BaseBleResponse> {
	public static void cancel(int userId) {
		final BleCancelRequest cancelRequest = new BleCancelRequest();
		cancelRequest.setCancelListener(new CancelListener() {

			@Override
			public void onCancelResult(int result, int userId) {
				DebugLog.getBle().debug("result:" + result + ", userId:" + userId);
			}
		});
		cancelRequest.sendCancel(userId);
	}

	public void sendCancel(int userId) {
		sendRequest(this, BleCommandFactory.buildQueryUserThirdCommand(userId));
	}

	public void setCancelListener(CancelListener cancelListener) {
		listener = cancelListener;
	}

	private CancelListener listener;

	@Override
	protected void onResult(int status, BaseBleResponse response) {
		// userId stays 0 when no response was parsed (empty or unreadable payload), so the
		// listener receives 0 together with the status.
		int userId = 0;
		if (response != null) {
			userId = response.getUserId();
		}
		if (listener != null) {
			listener.onCancelResult(status, userId);
		}
	}

	@Override
	protected final void postError(String mac, long serial, int errorCode) {
		BleEvent event = new BleEvent(serial, "");
		// A fixed code 12 is set instead of cmdCode, so every error event from this request
		// carries 12.
		event.setCmd(12);
		event.setMac(mac);
		event.setStatus(errorCode);
		EventBus.getDefault().post(event);
	}

	public interface CancelListener {
		void onCancelResult(int result, int userId);
	}
}
