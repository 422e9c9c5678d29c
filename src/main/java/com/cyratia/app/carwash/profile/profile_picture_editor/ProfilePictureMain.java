/*
 * Lets the user replace their profile picture. Tapping the edit button opens a square cropping
 * picker, and the chosen image's path arrives in onActivityResult. That path is handed to
 * UploadImage, and this activity, acting as the UploadListener, gets back the uploaded file name.
 * The name is written into the cached profile, which is then sent to the server. The reply either
 * re-caches the profile and redraws the photo, or shows its message in a dialog that closes the
 * screen. The static activity field lets closeThisActivity finish the current screen from any
 * callback, and imagePath and profile carry state from the result handler to the upload callbacks.
 */
package com.cyratia.app.carwash.profile.profile_picture_editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.addon.RealPathUtil;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.upload.UploadImage;
import com.cyratia.app.carwash.upload.UploadListener;
import com.cyratia.app.carwash.view.AlertDialog;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vlonjatg.progressactivity.ProgressConstraintLayout;

import java.io.File;

public class ProfilePictureMain extends AppCompatActivity implements UploadListener {

    private static final String TAG = "ProfilePictureMain";

    Context context;
    GlobalFunctions globalFunctions;
    GlobalVariables globalVariables;
    Window window;


    AppBarLayout appBarLayout;
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Holds the most recent instance, assigned in onCreate. closeThisActivity finishes it,
     * OnSuccess uses it to reach the UI thread, and the crop picker is started from it so its
     * result comes back to that instance.
     */
    static Activity activity;
    TextView toolbar_title;
    ImageView toolbar_icon;
    FragmentManager fragmentManager;

    ProgressConstraintLayout progressActivity;

    /**
     * Read from the cache in onCreate and read again in OnSuccess if it is still null. OnSuccess
     * sets its image before it is sent to the server.
     */
    ProfileModel profile = null;
    /**
     * Set by whichever request branch ran in onActivityResult, then passed to saveProfilePhoto.
     */
    String imagePath = null;
    View mainView;
    ImageView mProfileImage, mProfileEditImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_picture_main);
        context = this;

        activity = this;

        globalFunctions = new GlobalFunctions(context);
        globalVariables = new GlobalVariables();
        fragmentManager = getSupportFragmentManager();
        window = getWindow();
        toolbar = (Toolbar) findViewById(R.id.profile_picture_tool_bar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_icon = (ImageView) toolbar.findViewById(R.id.tool_bar_logo);
        toolbar_icon.setVisibility(View.VISIBLE);

        profile = GlobalFunctions.getProfile(context);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        progressActivity = (ProgressConstraintLayout) findViewById(R.id.profile_picture_progressActivity);

        mProfileImage = (ImageView) findViewById(R.id.profile_picture_main_picture);
        mProfileEditImage = (ImageView) findViewById(R.id.profile_picture_main_editButton);
        // Used as the anchor view for the upload error message shown in OnSuccess.
        mainView = mProfileImage;

        MainActivity.accessPermissions(this);

        // Starts the crop flow, whose result returns to onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        mProfileEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCropFuctionalImage();
            }
        });

        // The toolbar logo is made visible above and acts as the close control, because
        // restoreToolbar hides the home arrow.
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThisActivity();
            }
        });
    }

    /**
     * Both progress helpers do nothing if the layout was not found.
     */
    private void showLoading() {
        if (progressActivity != null)
            progressActivity.showLoading();
    }

    private void showContent() {
        if (progressActivity != null)
            progressActivity.showContent();
    }


    @Override
    public void onResume() {
        // A colorID of 0 shows the title text and keeps the toolbar background. onResume also runs
        // after returning from the picker, so the cached photo is redrawn there.
        restoreToolbar(getResources().getString(R.string.profile), 0);
        loadProfilePhoto();
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home item is handled. The method returns false for every item, home included.
        switch (id) {
            case android.R.id.home:
                closeThisActivity();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here, before any upload starts.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri uri = result.getUri();
            // The cropped result is read through its Uri and turned into a file path, which
            // becomes imagePath whether or not the decode below runs.
            String filePath = globalFunctions.getRealPathFromURI(context, uri);
            Log.d(TAG, "Path = "+filePath);
            File file = new File(filePath);
            // The sizing decode runs only when the file exists and the crop result carries no
            // bitmap.
            if (file.exists() && result.getBitmap() == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                // Scale doubles while another halving would leave both sides at least 200. For
                // 1000x800: at scale 1 the halves are 500 and 400, so scale becomes 2; at 2 they
                // are 250 and 200, so scale becomes 4; at 4, 125 falls below 200, so the loop
                // stops with an inSampleSize of 4.
                int scale = 1;
                while (true) {
                    if ((options.outWidth / scale / 2 >= 200) && (options.outHeight / scale / 2 >= 200)) {
                        scale *= 2;
                    } else {
                        break;
                    }
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                BitmapFactory.decodeFile(filePath, options);
            }
            imagePath = filePath;
        } else if (requestCode == 222) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            Uri tempUri = globalFunctions.getImageUri(getApplicationContext(), photo);
            imagePath = globalFunctions.getRealPathFromURI(context, tempUri);
        } else if (requestCode == 223) {
            String imgPath = "";
            Uri selectedImageUri = data.getData();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                imgPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, selectedImageUri);
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                imgPath = RealPathUtil.getRealPathFromURI_API11to18(this, selectedImageUri);
            else
                imgPath = RealPathUtil.getRealPathFromURI_API19(this, selectedImageUri);
            imagePath = imgPath;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            int scale = 1;
            while (true) {
                if ((options.outWidth / scale / 2 >= 200) && (options.outHeight / scale / 2 >= 200)) {
                    scale *= 2;
                } else {
                    break;
                }
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            BitmapFactory.decodeFile(imgPath, options);
        }

        // Runs for every OK result, using whatever imagePath holds at this point.
        saveProfilePhoto(imagePath);
    }

    /**
     * Shows both the progress dialog and the loading layout, then uploads the file with this
     * activity as listener. The outcome arrives in OnSuccess or OnFailure.
     */
    private void saveProfilePhoto(String ImagePath) {
        GlobalFunctions.showProgress(context, context.getString(R.string.updatingProfile));
        showLoading();
        Uri uri = Uri.fromFile(new File(ImagePath));
        File file = new File(uri.getPath());
        UploadImage uploadImage = new UploadImage(context);
        uploadImage.startUploading(file, this);
    }

    /**
     * Reads the cached profile on every call, so a profile stored with setProfile shows up right
     * away. Picasso shows the default user icon while loading and on error, and fit scales the
     * image to the view. The method ends by showing content whether or not a view or image was
     * present.
     */
    private void loadProfilePhoto() {
        ProfileModel profileModel = GlobalFunctions.getProfile(context);
        if (mProfileImage != null && context != null) {
            if (profileModel != null && profileModel.getImage() != null) {
                Picasso.with(context).load(profileModel.getImage())
                        .error(R.drawable.ic_default_user)
                        .placeholder(R.drawable.ic_default_user)
                        .fit()
                        .into(mProfileImage);
            } else {
                mProfileImage.setImageResource(R.drawable.ic_default_user);
            }
        }
        showContent();
    }

    /**
     * A non-zero colorID hides the title text and sets that resource as the toolbar background.
     * With 0, the title text is shown and the background is kept.
     */
    private void restoreToolbar(String title, int colorID) {
        Log.d(TAG,"Restore Tool Bar");
        if (actionBar != null) {
            //hide Toolbar Title
            Log.d(TAG,"Restore Action Bar not Null");
            Log.d(TAG,"Title : "+title);
            if (colorID != 0) {
                toolbar_title.setVisibility(View.GONE);
            } else {
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText(title);

            }
            //new color resource
            if (colorID != 0)
                toolbar.setBackgroundResource(colorID);

            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (appBarLayout != null) {
            appBarLayout.bringToFront();
        }
    }

    /**
     * An aspect ratio of 2:2 gives a square crop frame.
     */
    private void openCropFuctionalImage() {
        // start picker to get image for cropping and then use the image in cropping activity
        CropImage.activity()
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(2, 2)
                .start(activity);
    }


    /**
     * The dialog cannot be cancelled, so the only way out is OK, which dismisses it and finishes
     * the screen.
     */
    private void afterImageUploadToServer(StatusModel model) {

        final AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(model.getMessage());

        alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                closeThisActivity();
            }
        });
        alertDialog.show();
        model.isStatus();
    }

    /**
     * Sends the updated profile under the tag "Edit_Profile_Image". Each callback hides the
     * progress dialog first. A StatusModel reply shows its message and then closes; a ProfileModel
     * reply is cached and redrawn; any other object type only hides the progress. On failure or
     * error, Retry calls this method again with the same profile, as many times as the user
     * chooses, and Cancel redraws the cached photo.
     */
    private void updateProfileImageToServer(final Context context, final ProfileModel profileModel) {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.profileImageUpdate(context, profileModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object object) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + object.toString());
                if (object instanceof StatusModel) {

                    //after upload
                    afterImageUploadToServer((StatusModel) object);
                } else if (object instanceof ProfileModel) {
                    // The profile is stored before loadProfilePhoto runs, because that method
                    // reads the photo from the cache.
                    GlobalFunctions.setProfile(context, (ProfileModel) object);
                    loadProfilePhoto();
                }

            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Failure : " + message);
                // The dialog cannot be dismissed by touch, so the user must choose Retry or
                // Cancel.
                final AlertDialog alertDialog = new AlertDialog(context);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        updateProfileImageToServer(context, profileModel);
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        loadProfilePhoto();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void OnError(String error) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Error : " + error);
                final AlertDialog alertDialog = new AlertDialog(context);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(error);
                alertDialog.setPositiveButton(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        updateProfileImageToServer(context, profileModel);
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        loadProfilePhoto();
                    }
                });
                alertDialog.show();
            }
        }, "Edit_Profile_Image");
    }


    /**
     * Finishes through the static reference before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        closeThisActivity();
        super.onBackPressed();
    }

    /**
     * Static, so the callbacks can call it. It finishes the instance last assigned in onCreate and
     * does nothing if none exists.
     */
    public static void closeThisActivity() {
        if (activity != null) {
            activity.finish();
        }
    }


    /**
     * The work is moved onto the UI thread because it updates views and shows dialogs.
     */
    @Override
    public void OnSuccess(final String fileName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String imageName = "";
                try {
                    // Keeps only the text after the last slash, so "uploads/img/abc.jpg" becomes
                    // "abc.jpg". A name with no slash gives index -1 and is kept whole.
                    int index = fileName.lastIndexOf("/");
                    imageName = fileName.substring(index + 1, fileName.length());
                } catch (Exception e) {
                    // If fileName is null, the message is shown, imageName stays "", and the flow
                    // goes on to the server call.
                    GlobalFunctions.displayMessaage(context, mainView, context.getString(R.string.upload_error_message));
                }
                if (profile == null)
                    profile = GlobalFunctions.getProfile(context);
                if (profile != null) {
                    // The bare name is passed through getFormattedURL before it is stored as the
                    // profile image.
                    imageName = GlobalFunctions.getFormattedURL(imageName);
                    profile.setImage(imageName);
                }

                // Runs even if profile is still null, in which case null is passed as the profile.
                updateProfileImageToServer(context, profile);
            }
        });
    }

    @Override
    public void OnFailure() {
        // An upload failure hides the progress, finishes this screen and starts a fresh instance
        // of it.
        GlobalFunctions.hideProgress();
        // The guard skips both the close and the restart when no instance was ever created.
        if (activity != null) {
            closeThisActivity();
            Intent intent = new Intent(activity, ProfilePictureMain.class);
            startActivity(intent);
        }
    }
}
