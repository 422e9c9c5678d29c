/*
 * Uses native graphics so that real bitmaps can be drawn, compressed and decoded. pickPhoto walks
 * the chain the screen starts: the edit button starts CropImageActivity for a result, and the
 * cropper asks for ACTION_GET_CONTENT. The test answers that request with a PNG written to the
 * external cache and forwards the cropper's result to the profile picture screen, which uploads
 * it. After a successful upload the stored profile, the server's user record and the uploaded
 * bytes all hold the new picture. With the server stopped, the screen closes and starts itself
 * again, and no image is stored.
 */
package com.cyratia.app.carwash.profile.profile_picture_editor;

import static com.cyratia.app.carwash.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.profile.ProfileSteps;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pick and crop a picture, upload it, and the profile's picture follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Writes a 300x200 red PNG where a gallery app would keep it. */
    private static Uri photo() throws IOException {
        // 300 by 200 is not square, so the 200 by 200 upload checked later shows the picture was
        // cropped.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(AppHost.application().getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Presses edit, picks the photo in the system picker and hands the cropper's answer back. */
    private static void pickPhoto(ProfilePictureMain screen, Uri photo) {
        click(screen, R.id.profile_picture_main_editButton);
        // The edit button starts the cropper for a result; its intent is both built into the
        // cropper and used to route the answer back.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Setting up the cropper from that intent makes it start the picker, which is read next.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The cropper's result is read only after it has handled the pick, so it holds the cropped
        // picture for the screen.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void uploadsThePickedPictureAndTheProfileShowsIt() throws IOException {
        ProfilePictureMain screen = ProfileSteps.openPicture(host);
        pickPhoto(screen, photo());

        // The upload ends on a background thread, so the stored profile gets its image only later.
        Waits.until("the new picture in the stored profile",
                () -> GlobalFunctions.getProfile(AppHost.application()).getImage() != null);
        String url = GlobalFunctions.getProfile(AppHost.application()).getImage();
        // The stored URL has to sit under the server's uploads path, which ties it to this
        // server's upload rather than to any old value.
        assertTrue(url, url.startsWith(host.server.getBaseUrl() + "/service/app/version/v0_1/uploads/"));
        assertEquals(url, host.server.findUser(Steps.PHONE).image);
        // The last path segment is the file name the server filed the upload under.
        byte[] stored = host.server.getUploadedImage(url.substring(url.lastIndexOf('/') + 1));
        Bitmap cropped = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The upload is 200 by 200, the shorter side of the 300 by 200 photo.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        ImageView picture = screen.findViewById(R.id.profile_picture_main_picture);
        // The picture counts as loaded from the server once its drawable is Picasso's; the class
        // is compared by simple name.
        Waits.until("the picture to load from the server",
                () -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void withNoStoredProfileTheScreenShowsTheDefaultPicture() {
        // Built straight away without logging in, so there is no stored profile to take a picture
        // from.
        ProfilePictureMain screen = Robolectric.buildActivity(ProfilePictureMain.class).setup().get();
        ImageView picture = screen.findViewById(R.id.profile_picture_main_picture);
        assertEquals(R.drawable.ic_default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedUploadChangesNothingAndOpensTheScreenAgain() throws IOException {
        ProfilePictureMain screen = ProfileSteps.openPicture(host);
        // Stopped after the screen opens, so only the upload fails.
        host.server.stop();
        pickPhoto(screen, photo());

        Waits.until("the screen to close", screen::isFinishing);
        Intent again = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ProfilePictureMain.class.getName(), again.getComponent().getClassName());
        // The stored profile still has no image after the failed upload.
        assertNull(GlobalFunctions.getProfile(AppHost.application()).getImage());
    }
}
