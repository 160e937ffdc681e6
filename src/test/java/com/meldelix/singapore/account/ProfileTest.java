/*
 * Exercises the profile form from the More tab. One test saves a new name and gender, then reopens
 * the form to see them read back. The other two follow the photo: the camera route across a
 * rebuild of the screen, and the gallery route through the crop screen to an upload whose URL ends
 * up in the store, in CommonUtil and in the shared preferences.
 */
package com.meldelix.singapore.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTest {

    @Test
    public void savedNameAndGenderShowAfterReopening() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        ProfileActivity profile = launch(ProfileActivity.class, openFromMore(tabs, R.id.buttonDigitalForm));
        // The form fills in after it opens, so the test waits for the stored name before typing
        // over it.
        waitFor(() -> text(profile, R.id.txtName).equals("Ann Lee"));
        type(profile, R.id.txtName, "Ann Tan");
        click(profile, R.id.radioGenderMale);
        click(profile, R.id.buttonSubmit);
        waitForAlert();
        pressOk();
        // The form finishes after OK; the form opened next must then show the saved values.
        waitFor(profile::isFinishing);

        ProfileActivity reopened = launch(ProfileActivity.class, openFromMore(tabs, R.id.buttonDigitalForm));
        waitFor(() -> text(reopened, R.id.txtName).equals("Ann Tan"));
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioGenderMale)).isChecked());
        assertEquals("01-02-1990", text(reopened, R.id.txtDOB));
    }

    @Test
    public void photoTakenWhileTheScreenWasMadeAgainIsCropped() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        // Camera and storage are granted up front, so the photo choices go ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaScanner as the provider for the media store's authority, so content calls
        // to that authority within the test reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, openFromMore(tabs, R.id.buttonDigitalForm)).setup();
        click(profile.get(), R.id.profileImg);
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_camera).performClick();
        // The camera request names, as EXTRA_OUTPUT, the file URI the camera is to write the photo
        // to.
        Uri photo = shadowOf(profile.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The screen is destroyed and built again while the camera has the foreground. The new
        // instance then gets the camera's result with no data intent, and the crop screen it
        // starts must still point at the file named in the camera request.
        profile.recreate();
        profile.get().onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), shadowOf(profile.get()).getNextStartedActivity().getData().getPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        Store.Consumer ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        ProfileActivity profile = launch(ProfileActivity.class, openFromMore(tabs, R.id.buttonDigitalForm));
        click(profile, R.id.profileImg);
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_gallery).performClick();

        // The gallery gives a picture; the crop screen writes its square to the output it was given.
        File picture = new File(profile.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity screen = shadowOf(profile);
        // Answers the gallery request with the picture's file URI; the screen replies by starting
        // the crop screen.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // The 80×80 square starting at x=20 is the centre of the 120-wide picture: 20 pixels
            // are cut on each side (20 + 80 + 20 = 120).
            Bitmap.createBitmap(bitmap, 20, 0, 80, 80).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        slow("ConsumerPhotoCmd");
        // Activity results arrive on the main thread, so the crop result is delivered there.
        onMainThread(() -> screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output)));

        assertEquals("Your profile photo has been updated.", waitForAlert());
        assertTrue(ann.photoUrl.startsWith(Store.FILES_URL));
        assertEquals(ann.photoUrl, CommonUtil.CONSUMER_ProfPicURL);
        assertEquals(ann.photoUrl, profile.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString("CONSUMER_ProfPicURL", ""));
    }
}
