package com.zenlavex.homemate.user.family;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FamilyInviteDialogActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void explore() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        d.settle(2000);
        d.tap("dialog_left");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.zenlavex.homemate.common.log.DebugLog.setEnabled(true);
        servers.store().put("family", json("{familyId:'family-bob',familyName:'Bob flat',userId:'user-bob',creator:'user-bob'}"));
        servers.store().put("familyMember", json("{familyUserId:'fm-bob2',familyId:'family-bob',userId:'user-bob',userType:0,nicknameInFamily:'Bob'}"));
        JsonObject invite = servers.store().put("familyInvite", json("{familyId:'family-bob',sendUserId:'user-bob',receiveUserId:'user-alice',status:0}"));
        servers.get().push(json("{cmd:82,serial:5,status:0,userId:'user-alice',messageId:'m1',infoType:31,familyId:'family-bob',"
                + "text:'Bob invites you to join Bob flat',data:{familyInviteId:'" + invite.get("familyInviteId").getAsString()
                + "',userId:'user-bob',familyId:'family-bob'}}"), "", "");
        d.settle(3000);
        System.out.println("STEP1\n" + d.dump());
        d.tap("button1");
        d.settle(4000);
        System.out.println("STEP2\n" + d.dump());
        System.out.println("SERVER " + servers.store().rows("familyMember"));
        for (standin.StandIns.Received r : servers.received(178)) System.out.println("R178 " + r.json);
    }
}
