package com.zenlavex.homemate.user.family.detailsnew;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.DeleteFamilyModel;
import com.zenlavex.homemate.model.family.LeaveFamilyModel;
import com.zenlavex.homemate.model.user.ImageUploadRequest;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.FileUriUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The family screens' work: the family's QR code (the JSON {"familyId": ...} that the family
 * scanner reads), deleting or leaving the family, and uploading its icon. Results go to the
 * screen's FamilyDetailsContract.Callback (reason 1 = delete, 2 = leave).
 */
public class QrCodeGenerator {
    /**
     * The same side length, in pixels, is used for both the matrix and the bitmap, so each matrix
     * cell maps to exactly one pixel.
     */
    private static final int QR_SIZE = 480;

    /**
     * Set to null by release; each result path checks for null, so results that arrive later are
     * dropped.
     */
    private FamilyDetailsContract.Callback view;
    private DeleteFamilyModel deleteFamilyModel;
    private LeaveFamilyModel leaveFamilyModel;
    private ImageUploadRequest imageUploadRequest;

    public QrCodeGenerator(FamilyDetailsContract.Callback view) {
        this.view = view;
    }

    /**
     * Runs synchronously on the calling thread. It returns null when the family is null or when
     * encoding fails, so callers must handle a null bitmap.
     */
    public Bitmap createQrBitmap(Family family) {
        if (family == null) {
            return null;
        }
        try {
            // The QR payload is JSON built from the family ID alone. For example, it could be
            // {"familyId":"f1"}.
            JSONObject content = new JSONObject();
            content.put("familyId", family.getFamilyId());
            BitMatrix matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            // The bitmap is filled one pixel at a time: 480 × 480 gives 230,400 setPixel calls for
            // each bitmap created.
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException | JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            return null;
        }
    }

    public void deleteFamily(String familyId) {
        if (deleteFamilyModel == null) {
            deleteFamilyModel = new DeleteFamilyModel() {
                @Override
                public void handleDeleteFamilyResult(BaseEvent event) {
                    // The value 1 tells the screen that the finished request was a delete.
                    quitResult(event, 1);
                }
            };
        }
        // The user ID is read from preferences on every call rather than cached, so it follows
        // account changes.
        deleteFamilyModel.deleteFamily(currentUserId(), familyId);
    }

    public void leaveFamily(String familyId) {
        if (leaveFamilyModel == null) {
            leaveFamilyModel = new LeaveFamilyModel() {
                @Override
                public void handleLeaveFamilyResult(BaseEvent event) {
                    // The value 2 tells the screen that the finished request was a leave.
                    quitResult(event, 2);
                }
            };
        }
        leaveFamilyModel.leaveFamily(currentUserId(), familyId);
    }

    /**
     * Delete and leave share this handler. A null event, or one that is not a success, counts as a
     * failure.
     */
    private void quitResult(BaseEvent event, int reason) {
        if (view == null) {
            return;
        }
        if (event != null && event.isSuccess()) {
            view.onFamilyQuitSuccess(reason);
        } else {
            view.onFamilyQuitFailure(reason);
        }
    }

    public void uploadIcon(String familyId, File file) {
        if (imageUploadRequest == null) {
            imageUploadRequest = new ImageUploadRequest() {
                @Override
                public void onImageResult(String imageUrl, int errorCode, String errorMessage) {
                    if (view == null) {
                        return;
                    }
                    // An error code of 0 means the upload succeeded and imageUrl holds the new
                    // icon.
                    if (errorCode == 0) {
                        view.onIconUpdated(imageUrl);
                    } else {
                        view.onIconFailed(errorCode);
                    }
                }
            };
        }
        // The session ID is read at upload time, and the file's MD5 is computed and sent along
        // with the file.
        imageUploadRequest.modifyFamilyIcon(familyId, SessionPrefs.getServerSessionId(ViHomeApplication.getContext()),
                file, FileUriUtil.getFileMd5(file));
    }

    /**
     * Call this when the screen goes away: it detaches the callback and cancels any delete or
     * leave request still pending.
     */
    public void release() {
        view = null;
        if (deleteFamilyModel != null) {
            deleteFamilyModel.cancelRequest();
        }
        if (leaveFamilyModel != null) {
            leaveFamilyModel.cancelRequest();
        }
    }

    private static String currentUserId() {
        return UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
    }
}
