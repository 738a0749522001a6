package com.zenlavex.homemate.bo.infopush;

import com.zenlavex.homemate.model.push.InfoPushMsg;

/**
 * Info push type 16: a hub has a firmware update; shown as a dialog in the app.
 */
public class InfoPushHubUpdateMsg extends InfoPushMsg {

    @Override
    public void processData() {
        super.processData();
        setShowDialogOnApp(true);
    }
}
