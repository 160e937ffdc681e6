/*
 * Tests the profile photo handling of MyIdFragment inside MyQrCodeActivity for a signed-in
 * consumer. A crop result is uploaded while the backend's photo command is slowed, and the new URL
 * must reach both the store and CommonUtil. A camera photo must still be cropped after the
 * activity is recreated before the camera result arrives. Tearing the activity down while the QR
 * code is still being drawn must not throw.
 */
package com.meldelix.singapore.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SessionTest;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyQrCodeTest extends SessionTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotoIsUploadedWithoutHoldingTheScreen() throws Exception {
        openTabs();
        MyQrCodeActivity myQr = launch(MyQrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyQrCodeActivity.class));
        File cropped = new File(myQr.getCacheDir(), "cropped.jpg");
        // An 80x80 JPEG is written to the cache directory as the file that the crop result points
        // to.
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", cropped);

        // With this backend command slowed, the result handler must not block waiting for the
        // upload; the alert then shows that the upload finished.
        slow("ConsumerPhotoCmd");
        // The fragment's onActivityResult is called directly on the main thread with the crop
        // request code and the output URI under MediaStore.EXTRA_OUTPUT.
        onMainThread(() -> page(myQr, MyIdFragment.class).onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped))));
        assertEquals("Your profile photo has been updated.", waitForAlert());
        // The uploaded photo URL must be under the store's files URL and be copied into
        // CommonUtil.
        assertTrue(ann.photoUrl.startsWith(Store.FILES_URL));
        assertEquals(ann.photoUrl, CommonUtil.CONSUMER_ProfPicURL);
    }

    @Test
    public void photoTakenWhileTheScreenWasMadeAgainIsCropped() {
        openTabs();
        // Both permissions are granted up front so tapping the camera option starts the camera
        // rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaScanner is registered as the content provider for the MediaStore authority before
        // the camera is used.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<MyQrCodeActivity> myQr = Robolectric.buildActivity(MyQrCodeActivity.class).setup();
        page(myQr.get(), MyIdFragment.class).getView().findViewById(R.id.imgProfilePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_camera).performClick();
        // The URI the app handed to the camera is kept so it can be compared after the recreation.
        Uri photo = shadowOf(myQr.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate destroys and rebuilds the activity, so the fragment that gets the camera result
        // below is a new instance; the crop must still use the photo URI from before.
        myQr.recreate();
        page(myQr.get(), MyIdFragment.class).onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), shadowOf(myQr.get()).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void leavingBeforeTheQrCodeIsDrawnIsSafe() throws Exception {
        openTabs();
        ActivityController<MyQrCodeActivity> myQr = Robolectric.buildActivity(MyQrCodeActivity.class).setup();
        // Queued background work is allowed to finish first, so its result is waiting for the main
        // thread when the activity is destroyed.
        awaitQueuedTasks();
        myQr.pause().stop().destroy();
        // The drawn code reaches the fragment after it was left.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
