/*
 * Feeds the icon flow its two activity results by hand, since Robolectric runs no gallery or crop
 * app. The details activity is kept before the results are sent, a picked PNG and a cropped JPEG
 * are written into the upload dialog's photo directory, and the test then waits until the local
 * family row carries a picture name and compares it with the servers' row.
 */
package com.zenlavex.homemate.user.family.detailsnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.user.family.FamilyScreens;
import com.zenlavex.homemate.util.FileUriUtil;
import com.zenlavex.homemate.util.ImageUploadDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A11: a new family icon is picked from the gallery, cropped and uploaded; the server and the
 * local family then name the same picture.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFamilyDetailsIconTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    private final ScreenDriver d = new ScreenDriver();

    @Test
    public void aNewIconIsCroppedAndUploaded() throws IOException {
        FamilyScreens.signInAndOpenDetails(d, "alice@home.test", "homemate123");
        d.tap("info_family_icon_layout");
        // Picks the second entry of the bottom action sheet; the results sent below are a gallery
        // pick followed by a crop.
        d.item("lv_action_bottom", 1);
        // Kept because both results must be delivered to this activity, which started the
        // requests.
        Activity details = d.current();
        File dir = new File(ImageUploadDialog.photoDir);
        dir.mkdirs();
        File picked = new File(dir, "picked.png");
        // One 64 by 64 solid red image serves as both the picked file and the crop output.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery hands back the picked image, the crop app writes its result where it was asked
        shadowOf(details).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        d.settle(300);
        // The crop result carries no data, so the JPEG written here is the file the app reads
        // after the crop.
        try (OutputStream out = new FileOutputStream(new File(dir, "temp_cropped2.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // ShadowActivity matches a result to its pending request by the intent, so this one is
        // rebuilt with the picked file's URI from FileUriUtil and the same type.
        shadowOf(details).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(
                FileUriUtil.getFileUri(details.getApplicationContext(), picked), "image/*"), Activity.RESULT_OK, new Intent());

        StandInsRule.await(() -> !FamilyDao.getInstance().findById("family-home").getPic().isEmpty(), "the new icon");
        String pic = FamilyDao.getInstance().findById("family-home").getPic();
        // The server row must name the same picture; the next check rules out two empty names
        // matching.
        assertEquals(pic, servers.store().row("family", "family-home").get("pic").getAsString());
        assertNotEquals("", pic);
    }
}
