/*
 * Sends a family rename request and reports the outcome to a ModifyCallback. modifyName builds the
 * FamilyRequest on its first call and reuses it afterwards, and that request's handleResult turns
 * a success or failure event into onModifySuccess or onModifyFailure. cancel stops requests tied
 * to the same request object.
 */
package com.zenlavex.homemate.user.family.details.modify;

import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyRequest;

public class FamilyNameModifier {
    private FamilyNameModifyContract.ModifyCallback callback;
    private FamilyRequest listener;

    public FamilyNameModifier(FamilyNameModifyContract.ModifyCallback callback) {
        this.callback = callback;
    }

    /**
     * Only builds the anonymous request and its result handler; uid, familyId and name are not
     * stored, because each modifyName call passes them straight to updateFamilyName.
     */
    public void createListener(String uid, final String familyId, String name) {
        listener = new FamilyRequest(){
            @Override
            public void handleResult(BaseEvent event) {
                // A null event is dropped, so neither callback method runs and the caller's
                // progress stays up.
                if (event != null) {
                    if (event.isSuccess()) {
                        if (callback != null) {
                            callback.onModifySuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onModifyFailure(event.getResult());
                        }
                    }
                }
            }
        };
    }

    public void modifyName(String uid, String familyId, String name) {
        if (listener == null) {
            createListener(uid, familyId, name);
        }
        listener.updateFamilyName(uid, familyId, name);
    }

    public void cancel() {
       BaseRequest.stopRequests(listener);
    }
}
