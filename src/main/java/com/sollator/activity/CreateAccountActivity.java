/*
 * Runs the screen that creates an admin account from the email and password passed in the
 * launching intent. onCreate shows AccountSetupFragment; when a picked photo is ready,
 * onPhotoReady rebuilds that fragment and keeps the name typed so far. onNameSubmitted turns the
 * cropped photo into PNG bytes and runs AccountCreateTask through a BackgroundTask, which calls
 * DeviceEnrollment and then either shows the error in a dialog or finishes with RESULT_OK. A
 * device that is already linked closes the screen at once.
 */
package com.sollator.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.family.ui.AccountSetupFragment;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import app.picker.PermissionDialog;
import app.ui.PhotoPickerActivity;

import com.sollator.family.R;

import database.ApiException;

import java.io.FileNotFoundException;

import app.analytics.Analytics;

public class CreateAccountActivity extends PhotoPickerActivity implements AccountSetupFragment.AccountSetupListener {
    public BackgroundTask backgroundTask;
    public ProgressDialog progressDialog;
    public BaseWarningDialog warningDialog;
    public String email;
    public String password;

    /**
     * Callback given to BackgroundTask: doInBackground returns null on success or a user-facing
     * error string, and onPostExecute reads that same value.
     */
    public class AccountCreateTask implements BackgroundTask.Callback {
        public String email;
        public String name;
        public String password;
        public byte[] photo;

        public AccountCreateTask(String name, String email, String password, byte[] photo) {
            this.email = email;
            this.name = name;
            this.password = password;
            this.photo = photo;
        }

        @Override
        public Object doInBackground() {
            try {
                // With photo bytes the admin device is registered together with the photo; without
                // them only the admin is created.
                if (this.photo != null) {
                    DeviceEnrollment.registerAdminDevice(CreateAccountActivity.this, this.name, this.email, this.password, this.photo, true);
                } else {
                    DeviceEnrollment.createAdmin(CreateAccountActivity.this, this.name, this.email, this.password, true);
                }
                return null;
            } catch (ApiException e) {
                // An ApiException becomes its localized user message for onPostExecute to show;
                // other exceptions are not caught here.
                return e.getUserMessage(CreateAccountActivity.this);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // Null means success; any string is the error message from doInBackground.
            String error = (String) result;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (error != null) {
                CreateAccountActivity.this.warningDialog = new BaseWarningDialog(CreateAccountActivity.this, error);
                CreateAccountActivity.this.warningDialog.setPositiveText(R.string.ok);
                // The dialog is kept in a field so onDestroy can dismiss it; the activity stays
                // open so the user can submit again.
                CreateAccountActivity.this.warningDialog.show();
                return;
            }
            // Tells the caller the account now exists.
            CreateAccountActivity.this.setResult(RESULT_OK);
            CreateAccountActivity.this.finish();
        }

        @Override
        public void onPreExecute() {
        }
    }

    @Override
    public void onPermissionCancelled(PermissionDialog.PermissionType permissionType) {
    }

    @Override
    public void onPhotoReady() {
        String name;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reads the name typed so far before the fragment is replaced, so the rebuilt one starts
        // with it; with no fragment the name is empty.
        AccountSetupFragment existingFragment = (AccountSetupFragment) fragmentManager.findFragmentByTag("AccountSetupFragmentTag");
        if (existingFragment != null) {
            name = existingFragment.nameInput.getText().toString();
            fragmentManager.popBackStack();
        } else {
            name = "";
        }
        Fragment accountSetupFragment = new AccountSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_email", this.email);
        // onPhotoReady relies on croppedUri being set by then, since toString is called on it.
        bundle.putString("extra_photo_uri", this.croppedUri.toString());
        bundle.putString("extra_name", name);
        accountSetupFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.create_account_container_fl, accountSetupFragment, "AccountSetupFragmentTag");
        transaction.commit();
    }

    @Override
    public void onNameSubmitted(String name) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getResources().getString(R.string.loading_sign_up));
        this.progressDialog.show();
        Analytics.logEvent("Create Account Create Family Selected");
        byte[] photo = null;
        if (this.croppedUri != null) {
            Drawable drawable = null;
            try {
                // A missing file is ignored, and the account is then created without a photo.
                drawable = Drawable.createFromStream(getContentResolver().openInputStream(this.croppedUri), this.croppedUri.toString());
            } catch (FileNotFoundException e) {
            }
            if (drawable != null) {
                photo = AppUtils.drawableToPngBytes(drawable);
            }
        }
        // Starts a new task only when none exists or the last one has state 1; otherwise the
        // submit starts nothing, though the progress dialog was already shown.
        if (backgroundTask == null || backgroundTask.state == 1) {
            this.backgroundTask = new BackgroundTask();
            this.backgroundTask.execute(new AccountCreateTask(name, this.email, this.password, photo));
        }
    }

    @Override
    public void onAddPhotoClicked() {
        launchPicker();
    }

    @Override
    public void onBackPressed() {
        // The caller knows no account was created.
        setResult(RESULT_CANCELED);
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already linked device closes this screen before any layout is set up.
        if (AppPreferences.isDeviceLinked(getApplicationContext())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_create_account);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.email = extras.getString("extra_email");
            // Without extras both stay null; the password is only handed on to AccountCreateTask.
            this.password = extras.getString("extra_password");
        }
        this.toolbar = (Toolbar) findViewById(R.id.create_account_toolbar_tb);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Clears the default title so only the toolbar's own TextView shows text.
        setTitle("");
        ((TextView) findViewById(R.id.create_account_toolbar_title_tv)).setText(R.string.configure_device);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment accountSetupFragment = new AccountSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_email", this.email);
        accountSetupFragment.setArguments(bundle);
        transaction.replace(R.id.create_account_container_fl, accountSetupFragment, "AccountSetupFragmentTag");
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            // Any item other than Up is reported as handled without doing anything.
            return true;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Up first undoes a fragment back stack entry and finishes the activity only when none is
        // left.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        finish();
        return true;
    }
}
