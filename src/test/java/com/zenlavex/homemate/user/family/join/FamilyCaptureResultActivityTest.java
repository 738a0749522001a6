/*
 * Reads the family QR code off the screen, leaves the family, and rejoins with the decoded text.
 * Decoding the ImageView's bitmap with ZXing lets the test type the payload into the scan screen's
 * text box instead of using a camera. The admission is sent through the servers as alice, and a
 * second login makes bob's app load the family again.
 */
package com.zenlavex.homemate.user.family.join;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.user.family.FamilyScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A11: a member leaves the family, then asks to join it again by scanning the family's QR code
 * (the code shown on the details' QR screen); once the admin admits him he is in the family again.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCaptureResultActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    private final ScreenDriver d = new ScreenDriver();

    @Test
    public void aMemberLeavesThenJoinsAgainByTheFamilysQrCode() throws Exception {
        FamilyScreens.signInAndOpenDetails(d, "bob@home.test", "homemate456");
        d.tap("info_family_qrcode_layout");
        // The QR image is a BitmapDrawable; its pixels are copied into an ARGB array for ZXing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.find("createFamilyQRImage", 0)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer reduces the luminance to black and white and MultiFormatReader locates
        // the code; decode throws when it finds none, which fails the test.
        String scanned = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        d.back();

        d.tap("info_family_delete");
        assertTrue(d.dump(), d.screenText().contains("Leave the family"));
        // Confirms leaving; afterwards the servers hold no member row for bob.
        d.tap("button1");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyJoinActivity));
        assertEquals(null, servers.store().find("familyMember", "userId", "user-bob"));

        d.tap("btn_family_join");
        d.tap("btn_scan_family");
        // The decoded text goes into the scan screen's text box named edit and is confirmed.
        d.type("edit", scanned);
        d.tap("button1");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyCaptureResultActivity
                && d.screenText().contains("My home")));
        d.tap("btn_join_family");
        servers.await(226, j -> "family-home".equals(j.get("familyId").getAsString()));
        // The servers keep the request as a familyJoin row, whose id the admission below needs.
        StandInsRule.await(() -> servers.store().find("familyJoin", "userId", "user-bob") != null, "the join request");

        // alice, the admin, admits him from her phone; his next login enters the family
        String joinId = servers.store().find("familyJoin", "userId", "user-bob").get("familyJoinId").getAsString();
        // Admits the join with isAdmit 1, sent as alice in family-home.
        servers.get().requestAs("alice@home.test", "family-home", JsonParser.parseString(
                "{cmd:227,serial:1,inviteId:'" + joinId + "',isAdmit:1}").getAsJsonObject());
        // Logging in again loads bob's families, now with family-home as the current one.
        FamilyScreens.signIn(d, "bob@home.test", "homemate456");
        assertEquals("family-home", FamilyManager.getCurrentFamilyId());
    }
}
