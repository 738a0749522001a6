/*
 * Base class for QR scan consumers: subclasses receive the decoded code or an error string in
 * handleResult, and finishActivity closes the host activity.
 */
package com.zenlavex.homemate.common;

import com.zenlavex.homemate.bo.QRCode;

public abstract class QrCodeHandler {
    protected BaseActivity activity;
    protected QRCode qrCode;

    public QrCodeHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void handleResult(QRCode qrCode, String error);

    protected void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
