package com.meldelix.singapore.add;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.SessionTest;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyQrCodeTest extends SessionTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotoIsUploadedWithoutHoldingTheScreen() throws Exception {
        openTabs();
        MyQrCodeActivity myQr = launch(MyQrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyQrCodeActivity.class));
        File cropped = new File(myQr.getCacheDir(), "cropped.jpg");
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", cropped);

        slow("ConsumerPhotoCmd");
        onMainThread(() -> page(myQr, MyIdFragment.class).onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped))));
        assertEquals("Your profile photo has been updated.", waitForAlert());
        assertTrue(ann.photoUrl.startsWith(Store.FILES_URL));
        assertEquals(ann.photoUrl, CommonUtil.CONSUMER_ProfPicURL);
    }
}
