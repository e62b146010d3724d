/*
 * Drives the account screens end to end against a local test backend that is started fresh for
 * every test and stopped afterwards. Sign-up goes from the welcome screen to CreateAccountActivity
 * and back, sign-in either shows the server's error text or stores an access token, and a picked
 * camera photo passes through CropImageActivity into a square thumbnail. Each test builds
 * activities with Robolectric, idles the main looper where posted work must run, and uses
 * TestApp.waitFor where the result comes from background work. Activity results are handed back by
 * hand with receiveResult, because Robolectric does not route results between activities it
 * builds.
 */
package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.family.R;
import com.sollator.ui.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.location.AppPreferences;
import backend.BackendServer;
import support.TestApp;

/**
 * Native graphics mode makes Bitmap drawing, JPEG compression and decoding produce real pixels,
 * which the photo test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, and tearDown stops it so no server outlives its test.
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Opens the welcome screen and clicks one of its entry buttons. The first idle lets work
     * posted during setup run before the click, and the second lets the click's own posted work
     * finish so the access form is ready when the caller fills it.
     */
    private static WelcomeActivity accessScreen(int button) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    /**
     * Fills the email and password fields and presses submit without idling, so each caller
     * decides how to wait for the outcome.
     */
    private static void submit(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.access_mode_email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.access_mode_password_et)).setText(password);
        activity.findViewById(R.id.access_mode_submit_b).performClick();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensProfileSetup() throws Exception {
        WelcomeActivity welcome = accessScreen(R.id.welcome_start_button);
        submit(welcome, "ana@example.com", "secret1");
        // The create-account screen is started for a result, so its outcome later returns to the
        // welcome screen through receiveResult.
        Intent create = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(CreateAccountActivity.class.getName(), create.getComponent().getClassName());

        // Building from the captured intent hands the form's email and password on to the account
        // screen.
        CreateAccountActivity account = Robolectric.buildActivity(CreateAccountActivity.class, create).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing with the name field empty only opens a dialog, and the null lookup below proves
        // no account was created.
        account.findViewById(R.id.signup_name_b).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.account("ana@example.com"));

        ((EditText) account.findViewById(R.id.signup_name_et)).setText("The Smiths");
        account.findViewById(R.id.signup_name_b).performClick();
        // Account creation finishes in the background, so the test waits for the screen to close
        // before it checks the backend.
        TestApp.waitFor(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals("The Smiths", backend.account("ana@example.com").name);
        assertFalse(AppPreferences.getAccessToken(account).isEmpty());

        // Feeding RESULT_OK back to the welcome screen is what makes it move on to profile setup.
        shadowOf(welcome).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(SetupProfileActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheTokenOrShowsTheServersMessage() throws Exception {
        // The account is put straight into the backend's map, so sign-in is tested without going
        // through sign-up.
        BackendServer.Account known = new BackendServer.Account();
        known.email = "bo@example.com";
        known.password = "right";
        backend.accountsByEmail.put(known.email, known);

        WelcomeActivity welcome = accessScreen(R.id.welcome_signin_button);
        submit(welcome, "bo@example.com", "wrong");
        // The rejection arrives asynchronously as a warning dialog whose description holds the
        // server's text.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.picker.BaseWarningDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wrong e-mail or password.", ((TextView) dialog.findViewById(R.id.dialog_sollator_description_tv)).getText().toString());
        assertTrue(AppPreferences.getAccessToken(welcome).isEmpty());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The dialog is dismissed so the same welcome screen can be submitted again with the right
        // password.
        dialog.dismiss();

        submit(welcome, "bo@example.com", "right");
        // Both the stored token and the finishing screen come from the background sign-in, so each
        // is waited for.
        TestApp.waitFor(() -> !AppPreferences.getAccessToken(welcome).isEmpty());
        TestApp.waitFor(welcome::isFinishing);
        assertEquals(SetupProfileActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoIsCroppedSquareResizedAndShown() throws Exception {
        // These extras use the keys that sign-up passes, which lets this test start the account
        // screen directly.
        Intent start = new Intent().putExtra("extra_email", "ana@example.com").putExtra("extra_password", "secret1");
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class, start).setup();
        CreateAccountActivity account = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // An interrupted storage request delivers empty results and changes nothing.
        account.onRequestPermissionsResult(3, new String[0], new int[0]);
        account.findViewById(R.id.create_family_add_photo_ll).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;

        // A camera photo taken upright: red on top, blue below, stored turned (EXIF orientation 6).
        File picked = new File(account.getFilesDir(), "camera.jpg");
        // On this 600 by 400 picture, clipping to the top 200 rows paints red over the blue there,
        // leaving the top half red and the bottom half blue.
        Bitmap wide = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(wide);
        canvas.clipRect(0, 0, 600, 200);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written after compression because Bitmap.compress writes no EXIF
        // data.
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result is delivered between pause and resume, the order a device uses when a started
        // activity returns.
        controller.pause();
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume().postResume();

        // The picked photo is not shown directly; the account screen next starts the cropper for a
        // result.
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Only create() runs, yet the result code is already RESULT_OK, so cropping completes
        // inside onCreate.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        controller.pause();
        // No data comes back with the result; the account screen reads the output through its own
        // croppedUri.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);
        controller.resume().postResume();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap photo = BitmapFactory.decodeFile(account.croppedUri.getPath());
        // A 144 by 144 result shows both that the photo was cropped square and that it was
        // resized.
        assertEquals(144, photo.getWidth());
        assertEquals(144, photo.getHeight());
        // Shown upright: what was on top is on the right.
        int left = photo.getPixel(10, 36);
        int right = photo.getPixel(134, 108);
        // The loose bounds allow for JPEG colour drift.
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
        ImageView shown = account.findViewById(R.id.create_family_photo_riv);
        // The ImageView shows the same 144-pixel bitmap.
        assertEquals(144, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
