/*
 * Signs alice in and then drives pushes from the servers to the app. Bob admits her request to
 * join his family Cabin, which must show as a dialog and save the family locally. Once the process
 * is marked as backgrounded, bob removes her, which must produce a notification instead. Two cmd
 * 82 reports check that an alarm's channel has no sound while a plain report's channel does.
 * Finally, the Firebase messaging service must be the one registered for the package, and a new
 * token given to it must reach the cloud (cmd 83). The steps depend on one another: the removal
 * needs the membership created by the admit.
 */
package com.zenlavex.homemate.common.infopush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.push.fcm.HMFirebaseMessagingService;
import com.zenlavex.homemate.user.family.FamilyScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A16: info pushes from the cloud while alice is signed in: in the app, "you joined" (bob admitted
 * her request to join his family) shows as a dialog and brings the new family in; with the app in
 * the background, "you were removed" becomes a notification; a new push token is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    /**
     * JsonParser.parseString parses leniently, which is why the literals below can use single
     * quotes and unquoted names.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void aPushShowsAsDialogInTheAppAndAsNotificationOutside() {
        ScreenDriver d = new ScreenDriver();
        FamilyScreens.signIn(d, "alice@home.test", "homemate123");
        // Cabin and bob's membership are written straight into the servers' store, so the family
        // exists before alice asks to join it.
        servers.store().put("family", json("{familyId:'family-cabin',familyName:'Cabin',userId:'user-bob',creator:'user-bob'}"));
        servers.store().put("familyMember", json("{familyUserId:'fm-bob2',familyId:'family-cabin',userId:'user-bob',userType:0}"));
        // Alice, acting in her own family, asks to join Cabin (cmd 226), which creates a
        // familyJoin row.
        servers.get().requestAs("alice@home.test", "family-home", json("{cmd:226,serial:1,familyId:'family-cabin'}"));
        // The join id is created on the server side, so it is read back from the store before bob
        // can answer the request.
        String joinId = servers.store().find("familyJoin", "userId", "user-alice").get("familyJoinId").getAsString();

        // Bob, acting in Cabin, admits the request (isAdmit 1), which triggers the "you joined"
        // push to alice.
        servers.get().requestAs("bob@home.test", "family-cabin", json("{cmd:227,serial:2,inviteId:'" + joinId + "',isAdmit:1}"));
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof PushDialogActivity
                && d.screenText().contains("You joined Cabin")));
        d.tap("button3");
        // Closing the dialog is not enough: the wait also requires Cabin to be present in the
        // local database.
        assertTrue(d.dump(), d.waitFor(5000, () -> !(d.current() instanceof PushDialogActivity)
                && FamilyDao.getInstance().findById("family-cabin") != null));

        // the user leaves the app: its process is no longer in the foreground
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED is below foreground, so any check of this process's importance finds
        // the app in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Finds alice's Cabin membership, which the admit created. The call to get throws if there
        // is no such row.
        String removed = servers.store().rows("familyMember").stream().filter(m -> "user-alice".equals(m.get("userId").getAsString())
                && "family-cabin".equals(m.get("familyId").getAsString())).findFirst().get().get("familyUserId").getAsString();
        // Bob removes alice by her membership id (cmd 202) while the app is in the background.
        servers.get().requestAs("bob@home.test", "family-cabin", json("{cmd:202,serial:3,familyUserId:'" + removed + "'}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a missing text into "null", so a notification without text fails
        // the match instead of throwing.
        assertTrue(d.dump(), d.waitFor(5000, () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "You were removed from the family Cabin".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))));

        // the app plays an alarm's sound itself, so its notification is silent; a report that is no alarm sounds
        servers.get().push(json("{cmd:82,serial:4,status:0,userId:'user-alice',messageId:'m-alarm',infoType:1,familyId:'family-home',"
                + "text:'Door sensor alarm',data:{deviceId:'dev-door',isAlarm:1}}"), "family-home", "");
        assertTrue(d.dump(), d.waitFor(5000, () -> notification(notifications, "Door sensor alarm") != null));
        servers.get().push(json("{cmd:82,serial:5,status:0,userId:'user-alice',messageId:'m-report',infoType:1,familyId:'family-home',"
                + "text:'Door sensor closed',data:{deviceId:'dev-door',isAlarm:0}}"), "family-home", "");
        assertTrue(d.dump(), d.waitFor(5000, () -> notification(notifications, "Door sensor closed") != null));
        // Both notifications are known to exist after the waits above, so looking up their
        // channels cannot hit a null.
        assertNull(notifications.getNotificationChannel(notification(notifications, "Door sensor alarm").getChannelId()).getSound());
        assertNotNull(notifications.getNotificationChannel(notification(notifications, "Door sensor closed").getChannelId()).getSound());

        // a new push token of the phone is saved and reported to the cloud, by the service that
        // Firebase finds for its messaging events
        ResolveInfo fcm = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // A null resolve is mapped to null, so a missing registration fails with a clear mismatch
        // instead of an exception.
        assertEquals(HMFirebaseMessagingService.class.getName(), fcm == null ? null : fcm.serviceInfo.name);
        // The service is created and given the token directly, which is what Firebase does when
        // the phone gets a new token.
        Robolectric.buildService(HMFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        // Waits until a cmd 83 request carries the new token as phoneToken.
        servers.await(83, j -> "fcm-token-1".equals(j.get("phoneToken").getAsString()));
    }

    /**
     * Returns the first posted notification whose text is exactly the given one, or null if there
     * is none.
     */
    private static Notification notification(NotificationManager notifications, String text) {
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null);
    }
}
