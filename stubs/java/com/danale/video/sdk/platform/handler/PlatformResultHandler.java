// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.handler;

import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;

public interface PlatformResultHandler {

    void onSuccess(PlatformResult result);

    void onCommandExecFailure(PlatformResult result, int errorCode);

    void onOtherFailure(PlatformResult result, HttpException e);
}
