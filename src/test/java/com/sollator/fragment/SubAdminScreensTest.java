/*
 * Robolectric tests drive SubAdminActivity against a local test backend, picking each screen by
 * the "fragment_id" extra and checking what the views show, what reaches the server and what lands
 * in AppPreferences. Every test starts from its own backend and a signed-in parent, made in
 * signedInParent, and tearDown stops that server so nothing carries over to the next test. The
 * account tests cover saving the name and photo, the blank e-mail case, the prompt before leaving,
 * and deletion behind a password check. A last test checks the web page, privacy and child
 * settings screens. Work a screen posts to the main looper only runs when a test idles it.
 */
package com.sollator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.activity.MainActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.activity.WelcomeActivity;
import com.sollator.family.R;
import com.sollator.service.SynchronizerService;
import com.sollator.ui.AccountConfirmDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.location.AppPreferences;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;
import backend.BackendServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SubAdminScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void signedInParent() throws Exception {
        // The backend starts first, then the parent signs in, then AppUtils.resetState runs; every
        // test begins from these same three steps in this order.
        backend = TestApp.startBackend();
        TestApp.signInParent();
        AppUtils.resetState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper then
     * runs whatever the screen posted while starting, so views are in place before the test reads
     * them.
     */
    private static SubAdminActivity open(Intent intent) {
        SubAdminActivity screen = Robolectric.buildActivity(SubAdminActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * In these tests 6 shows the account settings, 7 privacy, 8 child settings and 13 a web page,
     * as the asserted views show.
     */
    private Intent screen(int id) {
        return new Intent(app, SubAdminActivity.class).putExtra("fragment_id", id);
    }

    @Test
    public void editAccountSavesTheNameAndPhotoAndAsksBeforeLeaving() throws Exception {
        SubAdminActivity settings = open(screen(6));
        EditText name = settings.findViewById(R.id.settings_edit_name_et);
        // The name is filled in from the backend after the screen opens, so the test waits for
        // "Smiths" instead of reading the field at once.
        TestApp.waitFor(() -> name.getText().toString().equals("Smiths"));
        assertEquals("ana@example.com", ((EditText) settings.findViewById(R.id.settings_edit_email_et)).getText().toString());

        // Writes a 144 by 144 JPEG at quality 75 as "resized_photo" in the profile photo folder
        // before onPhotoReady is called.
        File photo = new File(AppUtils.getProfilePhotoDir(app), "resized_photo");
        Bitmap image = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.JPEG, 75, out);
        }
        name.setText("The Smiths");
        // The name field is looked up again after onPhotoReady and idling, and the typed "The
        // Smiths" must still be there.
        settings.onPhotoReady();
        shadowOf(Looper.getMainLooper()).idle();
        EditText rebuilt = settings.findViewById(R.id.settings_edit_name_et);
        assertEquals("The Smiths", rebuilt.getText().toString());
        // An emptied e-mail is not taken: the app keeps the one the backend keeps.
        ((EditText) settings.findViewById(R.id.settings_edit_email_et)).setText("");
        settings.findViewById(R.id.settings_edit_save_b).performClick();
        TestApp.waitFor(() -> "ana@example.com".equals(AppPreferences.getAccountEmail(app)));
        assertEquals("The Smiths", backend.account("ana@example.com").name);
        assertEquals("ana@example.com", AppPreferences.getAccountEmail(app));
        assertTrue(backend.account("ana@example.com").image != null);

        // Home after the save must raise a dialog and leave the activity open rather than
        // finishing it.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void deletingTheAccountNeedsItsPasswordThenWelcomes() throws Exception {
        SubAdminActivity settings = open(screen(6));
        // A non-empty e-mail field shows the account has loaded before delete is pressed.
        TestApp.waitFor(() -> ((EditText) settings.findViewById(R.id.settings_edit_email_et)).getText().length() > 0);
        settings.findViewById(R.id.settings_edit_delete_b).performClick();
        // The delete button opens an AccountConfirmDialog; a wrong password must end in a
        // BaseWarningDialog while the account is still on the server.
        AccountConfirmDialog confirm = (AccountConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.account_confirm_email_et)).setText("ana@example.com");
        ((EditText) confirm.findViewById(R.id.account_confirm_password_et)).setText("wrong");
        confirm.findViewById(R.id.account_confirm_b).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseWarningDialog);
        assertTrue(backend.account("ana@example.com") != null);

        // confirmAccountDeletion(true, true) brings the confirm dialog back for a second try with
        // the right password "secret1".
        settings.confirmAccountDeletion(true, true);
        confirm = (AccountConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.account_confirm_email_et)).setText("ana@example.com");
        ((EditText) confirm.findViewById(R.id.account_confirm_password_et)).setText("secret1");
        confirm.findViewById(R.id.account_confirm_b).performClick();
        // Deletion is done once the server has no such account and a service start is queued;
        // Robolectric only records started services, so the test runs that intent through
        // SynchronizerService itself.
        TestApp.waitFor(() -> backend.account("ana@example.com") == null && shadowOf(app).peekNextStartedService() != null);
        assertNull(backend.account("ana@example.com"));
        Intent logout = shadowOf(app).getNextStartedService();
        SynchronizerService service = Robolectric.buildService(SynchronizerService.class, logout).create().get();
        service.onStartCommand(logout, 0, 1);
        // After the service stops itself, a fresh MainActivity must send the user on to
        // WelcomeActivity.
        TestApp.waitFor(() -> shadowOf(service).isStoppedBySelf());
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPagePrivacyAndChildSettingsShow() throws Exception {
        // The "title" extra must reach the toolbar, and the "uri" extra must be the last URL
        // loaded by the WebView of the fragment found by WebViewFragment.TAG.
        SubAdminActivity page = open(screen(13).putExtra("uri", "https://example.com/help").putExtra("title", "Help"));
        assertEquals("Help", ((TextView) page.findViewById(R.id.sub_admin_toolbar_title)).getText().toString());
        assertEquals("https://example.com/help", shadowOf(((WebViewFragment) page.getFragmentManager().findFragmentByTag(WebViewFragment.TAG)).webView).getLastLoadedUrl());

        SubAdminActivity privacy = open(screen(7));
        assertEquals(app.getString(R.string.privacy), ((TextView) privacy.findViewById(R.id.sub_admin_toolbar_title)).getText().toString());

        // Leo's phone reports AirplaneMode as Disabled; after a sync, the child settings screen
        // for that device id must list it as "key: value" in its first row.
        long device = TestApp.linkChild("Leo", "leo-phone").getLong("id");
        TestApp.sendAsChild("leo-phone", "deviceConfigurations", new JSONObject().put("key", "AirplaneMode").put("value", "Disabled"));
        assertTrue(SynchronizerService.sync(app));
        SubAdminActivity child = open(screen(8).putExtra("extra_device_id", device));
        ListView list = child.findViewById(R.id.child_settings_list);
        assertEquals("AirplaneMode: Disabled", list.getAdapter().getItem(0));
    }
}
