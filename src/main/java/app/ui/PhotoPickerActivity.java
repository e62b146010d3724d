/*
 * Lets a screen choose a photo, crop it to a square and shrink it to 144 by 144 pixels before
 * handing it to a subclass through onPhotoReady. onActivityResult only records outcomes in flags.
 * onPostResume does the work, handling at most one of crop result, pick result or return from
 * settings per resume. An unreadable pick triggers a READ_EXTERNAL_STORAGE request with code 3.
 * The answer either starts the crop or shows a dialog that explains the request or sends the user
 * to settings. pickedUri and outputUri survive recreation through the saved state.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollator.family.R;
import com.sollator.ui.crop.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.picker.BaseWarningDialog;
import app.picker.PermissionDialog;

import app.location.AppUtils;
import app.location.BitmapUtils;

public abstract class PhotoPickerActivity extends BaseActivity
        implements PermissionDialog.EnablePermissionsListener {

    /**
     * The final photo handed to the subclass: the resized copy, or the crop output when resizing
     * failed.
     */
    public Uri croppedUri;

    public boolean cropDone = false;

    public boolean pickDone = false;

    /**
     * Holds the data of the latest activity result, which is read when a pick is handled.
     */
    public Intent pickIntent = null;

    /**
     * Returned by AppUtils.startPhotoPicker and used when the pick result carries no data URI; its
     * file is deleted after cropping.
     */
    public Uri pickedUri;

    // set when returning from the app settings screen (request code 10)
    public boolean permissionPending = false;

    public Uri sourceUri;

    public PermissionDialog storageDialog;

    public BaseWarningDialog permissionDialog;

    /**
     * Crop destination: the file child_photo in the profile photo directory.
     */
    public Uri outputUri;

    /** The photo file that a screen keeps for the photo it edits. */
    public Uri photoFileUri;


    public abstract void onPhotoReady();

    /**
     * Starts CropImageActivity on sourceUri with a 1:1 aspect, writing to child_photo with request
     * code 6709. Nothing happens while sourceUri is null.
     */
    public final void launchCrop() {

        File parent = AppUtils.getProfilePhotoDir(this);
        File photoUri = new File(parent, "child_photo");
        outputUri = Uri.fromFile(photoUri);

        Uri inputUri = sourceUri;

        if (inputUri != null) {
            Intent intent = new Intent();
            intent.setData(inputUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);

            intent.setClass(this, CropImageActivity.class);

            startActivityForResult(intent, 6709);
        }
    }

    public void launchPicker() {
        // pickedUri is passed in and replaced by the returned URI; the picker's result comes back
        // with request code 1.
        pickedUri = AppUtils.startPhotoPicker(this,
                this,
                pickedUri,
                1);
    }

    public void pickPhoto() {
        launchPicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stored for every request code, including codes this class ignores.
        this.pickIntent = data;
        if ((resultCode != RESULT_OK)) {
            // The settings screen normally returns without RESULT_OK, so its return is caught in
            // this branch. OK results for codes 1 and 6709 only set flags that onPostResume reads.
            if (requestCode == 10) {
                this.permissionPending = true;
            }
        } else {
            if (requestCode == 1) {
                this.pickDone = true;
            } else if (requestCode == 6709) {
                this.cropDone = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so neither outlives the activity's window.
        if (storageDialog != null) {
            this.storageDialog.dismiss();
        }
        if (permissionDialog != null) {
            this.permissionDialog.dismiss();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The crop branch is tested first, so a pending pick or permission check waits for a later
        // resume.
        if (this.cropDone) {
            this.cropDone = false;
            // 1 is the normal EXIF orientation, kept when the crop output has no readable EXIF
            // data.
            int orientation = 1;
            try {

                ExifInterface exif = new ExifInterface(outputUri.getPath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri targetUri = outputUri;
            int nbrOfPixels = 144; // in pixels
            int targetWidth = nbrOfPixels;
            int targetHeight = nbrOfPixels;

            Bitmap scaledPhoto = null;
            Uri resizedUri = null;

            try {
                String photoPath = targetUri.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();

                // First decode with inJustDecodeBounds=true to check dimensions
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and
                // allocates no pixels.
                BitmapFactory.decodeFile(photoPath, options);
                options.inJustDecodeBounds = false;

                int photoWidth = options.outWidth;
                int photoHeight = options.outHeight;

                // Determine how much to scale down the image
                float aspectRatio = (float) photoWidth / (float) photoHeight;
                float targetAspectRatio = (float) targetWidth / (float) targetHeight;

                // The sample size follows the longer side relative to the square target. A 1000 by
                // 1000 crop has aspect 1, not above 1, so inSampleSize is 1000 / 144 = 6. The
                // decoder rounds that down to 4, giving 250 by 250, which is still above 144 and
                // so is scaled below. A 100-pixel crop gives 100 / 144 = 0, so it is decoded at
                // full size and kept unscaled.
                if (aspectRatio > targetAspectRatio) {
                    options.inSampleSize = photoWidth / targetWidth;
                } else {
                    options.inSampleSize = photoHeight / targetHeight;
                }

                Bitmap sourcePhoto = BitmapFactory.decodeFile(photoPath,
                        options);

                // scale down if the decoded bitmap is still larger than the target size
                if ((sourcePhoto.getWidth() > targetWidth) || (sourcePhoto.getHeight() > targetHeight)) {
                    scaledPhoto = BitmapUtils.scaleBitmap(sourcePhoto, targetWidth, targetHeight, 2);
                } else {
                    scaledPhoto = sourcePhoto;
                }

                File parent = AppUtils.getProfilePhotoDir(this);
                // Written beside child_photo as resized_photo, overwriting any earlier one.
                File photoFile = new File(parent.getAbsolutePath(), "resized_photo");
                resizedUri = Uri.fromFile(photoFile);

                // A failed write leaves resizedUri null too, and the stream is closed either way.
                try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                    // Uses JPEG quality 75. The written file carries no EXIF orientation, so
                    // rotation is applied explicitly afterwards.
                    scaledPhoto.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    resizedUri = null;
                } catch (Exception ex) {
                    resizedUri = null;
                }

                // Reclaim the resources
                scaledPhoto.recycle();
            } catch (Throwable t) {
            }

            // A failure while decoding or scaling happens before resizedUri is set, and a failed
            // write clears it. Either way, the crop output itself becomes the photo.
            Uri photoUri = (resizedUri != null) ? resizedUri : targetUri;

            this.croppedUri = photoUri;

            // apply the EXIF rotation to the rescaled photo
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                AppUtils.rotateImageFile(this, photoUri, 90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                AppUtils.rotateImageFile(this, photoUri, 180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                AppUtils.rotateImageFile(this, photoUri, 270);
            }

            // delete image files we do not need anymore
            if (this.pickedUri != null) {
                File tmpFile = new File(pickedUri.getPath());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
            // The crop output stays when it is the chosen photo itself.
            if (this.outputUri != null && !this.outputUri.equals(photoUri)) {
                File tmpFile = new File(outputUri.getPath());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
            // Called last, after croppedUri is set and the intermediate files are removed.
            onPhotoReady();
        } else if (this.pickDone) {
            this.pickDone = false;

            boolean handled = true;
            // A pick result without a data URI falls back to pickedUri from launchPicker.
            if ((pickIntent == null) || (this.pickIntent.getData() == null)) {
                handled = false;
            }

            if (!handled) {
                this.sourceUri = this.pickedUri;
            } else {
                this.sourceUri = this.pickIntent.getData();
            }

            // check that the picked image can be read
            try {
                // Opening the descriptor only tests readability. A missing file or denied access
                // sends the flow to the permission check.
                this.getContentResolver().openFileDescriptor(this.sourceUri, "r");
                handled = true;
            } catch (FileNotFoundException e) {
                handled = false;
            } catch (SecurityException e) {
                handled = false;
            }

            if (handled) {
                launchCrop();
            } else {
                // check permission
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                // If the permission is already granted but the file still cannot be opened,
                // nothing further happens.
                if (permission != PackageManager.PERMISSION_GRANTED) {

                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    int permsRequestCode = 3;
                    ActivityCompat.requestPermissions(this, perms, permsRequestCode);
                }
            }

            pickIntent = null;
        } else if (this.permissionPending) {
            // Reached after returning from settings. If the permission is now granted, the crop
            // starts on the sourceUri already chosen; otherwise the permission is requested again.
            this.permissionPending = false;
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {

                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                int permsRequestCode = 3;
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            } else {
                launchCrop();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results and changes nothing.
        if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCrop();
            } else {
                // check if permission-denied is permanent
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Rationale is reported when the user denied without choosing never-ask-again.
                    // This dialog's enable action leads to onPermissionEnableRequested.
                    storageDialog = new PermissionDialog(this, PermissionDialog.PermissionType.STORAGE);
                    storageDialog.setCancelable(true);
                    storageDialog.show();
                } else {
                    Resources res = getResources();
                    String warning = res.getString(R.string.warning_read_external_permission_not_activated_go_settings_description);
                    // Otherwise the system will not prompt again, so the only way forward is the
                    // app settings screen, opened with request code 10 by
                    // StorageSettingsClickListener.
                    permissionDialog = new BaseWarningDialog(this, warning);
                    permissionDialog.setPositiveButton(R.string.go_to_settings, new StorageSettingsClickListener(this, permissionDialog));
                    this.permissionDialog.setNegativeText(R.string.cancel);
                    permissionDialog.show();
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        // Only the two URIs saved below are restored; sourceUri, croppedUri and the flags start
        // fresh after recreation.
        String pickedUriString = savedInstanceState.getString("extra_photo_picked");
        if (pickedUriString != null) {
            this.pickedUri = Uri.parse(pickedUriString);
        }

        String output = savedInstanceState.getString("extra_photo_output");
        if (output != null) {
            this.outputUri = Uri.parse(output);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (pickedUri != null) {
            outState.putString("extra_photo_picked", pickedUri.toString());
        }

        if (outputUri != null) {
            outState.putString("extra_photo_output", outputUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPermissionEnableRequested(PermissionDialog.PermissionType type) {
        // Called from PermissionDialog. The repeated request's answer arrives at
        // onRequestPermissionsResult with code 3, and nothing happens if the permission is already
        // granted.
        if (type == PermissionDialog.PermissionType.STORAGE) {
            // handle storage permision
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                int permsRequestCode = 3;
                ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            }

        }
    }
}
