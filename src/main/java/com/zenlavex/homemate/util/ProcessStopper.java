/*
 * Calls stopProcessResult on every non-null request passed in; a null or empty argument list does
 * nothing.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.model.BaseRequest;

public class ProcessStopper {

    public static void stopAll(BaseRequest... requests) {
        if(requests != null && requests.length > 0) {
            for (BaseRequest request : requests) {
                if(request != null) {
                    request.stopProcessResult();
                }
            }
        }
    }

}
