/*
 * Hosts one screen at a time in the sub_admin_container and routes the fragments' callbacks
 * between them. onCreate reads the "fragment_id" extra to pick the first screen, which is
 * committed without a back-stack entry. Later screens replace it and push named entries such as
 * "show_add_schedule" or "show_edit_schedule", and onBackPressed reads those names. Back and Up
 * look at the fragment on top and either show an unsaved-changes dialog or pop the stack, then
 * restore the title in the custom toolbar TextView. selectMember or clearSelectedMember sets
 * selectedMemberId before pickPhoto, and onPhotoReady later uses that id in submitSettingsEdit to
 * file the resized photo. Activity results only set flags, and onPostResume acts on them.
 */
package com.sollator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ResolvableApiException;
import com.sollator.family.R;
import app.family.ui.AddChildFragment;
import com.sollator.fragment.ChildSettingsFragment;
import com.sollator.fragment.CreateWayPointFragment;
import com.sollator.fragment.MemberEditListener;
import com.sollator.fragment.PrivacyFragment;
import com.sollator.fragment.SettingsEditFragment;
import com.sollator.fragment.SubAdminListener;
import com.sollator.fragment.WaypointDetailFragment;
import com.sollator.fragment.WebViewFragment;
import app.schedule.ui.AddScheduleFragment;
import com.sollator.fragment.block.BlockListFragment;
import com.sollator.fragment.block.BlockType;
import com.sollator.fragment.block.EditBlockScheduleFragment;
import com.sollator.fragment.block.ScheduleListener;
import app.schedule.ui.SchedulesListFragment;
import app.notifications.NotificationsFragment;
import com.sollator.ui.AccountConfirmDialog;
import com.sollator.ui.AccountConfirmMode;
import com.sollator.ui.DialogListener;
import com.sollator.ui.MessageDialog;
import app.common.core.sync.SyncListener;
import app.analytics.Analytics;
import app.location.AppUtils;
import app.picker.PermissionDialog;
import app.schedule.ui.ScheduleEditListener;
import app.ui.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class SubAdminActivity extends PhotoPickerActivity implements SubAdminListener, MemberEditListener, ScheduleListener, SyncListener, ScheduleEditListener {

    /**
     * Member whose photo is being picked; 0 means none. It is saved and restored only when above
     * 0, and submitSettingsEdit compares it with each edited member's id to decide where the
     * resized photo goes.
     */
    public long selectedMemberId;
    /**
     * Title resource chosen in onBackPressed, with -1 meaning none. It is applied and reset only
     * when the back press actually went through.
     */
    int pendingTitleRes = -1;
    private ActionBar actionBar;
    private TextView titleView;
    /**
     * Kept so onDestroy can dismiss the confirmation dialog if it is still open.
     */
    private AccountConfirmDialog accountDialog;
    /**
     * A single reference shared by the unsaved-changes dialogs and the location warning. Whichever
     * was created last is the one onDestroy dismisses.
     */
    private MessageDialog unsavedChangesDialog;
    /**
     * Set by onActivityResult for request code 2 and cleared by onPostResume, which then calls
     * onImagePicked on a CreateWayPointFragment if one is shown.
     */
    private boolean pendingWaypointRefresh = false;
    /**
     * Set by onActivityResult for request code 3 and cleared by onPostResume, which then calls
     * onLocationSettingsResult on a CreateWayPointFragment if one is shown.
     */
    private boolean pendingMemberRefresh = false;

    /**
     * Used whenever the settings editor is on screen, whether or not anything was edited. The
     * "leave anyway" action goes to UnsavedChangesListener, which receives both this activity and
     * the dialog.
     */
    private void showSettingsUnsavedDialog() {
        unsavedChangesDialog = new MessageDialog(this, R.string.unsaved_changes_description);
        unsavedChangesDialog.setCancelButton(R.string.cancel);
        unsavedChangesDialog.setPositiveButton(R.string.leave_anyway, new UnsavedChangesListener(this, Objects.requireNonNull(unsavedChangesDialog)));
        unsavedChangesDialog.show();
    }

    @Override
    public void showSchedulesList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SchedulesListFragment schedulesListFragment = new SchedulesListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sub_admin_container, schedulesListFragment, "SchedulesListFragment");
        transaction.addToBackStack("show_block_schedule_list");
        transaction.commit();
        setTitle(R.string.time_settings);
        Analytics.logScreen(this, "SchedulesListFragment");
    }

    @Override
    public void clearSelectedMember() {
        selectedMemberId = 0;
        pickPhoto();
    }

    @Override
    public void showScheduleEditor() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // findFragmentByTag also finds fragments held on the back stack. Example: the block list
        // opened from extra 11, then onManualCreate, shows AddScheduleFragment; a second
        // onManualCreate finds AddScheduleFragment present and opens the schedule editor instead.
        if (fragmentManager.findFragmentByTag("BlockListFragment") != null && fragmentManager.findFragmentByTag("AddScheduleFragment") == null) {
            AddScheduleFragment addScheduleFragment = new AddScheduleFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.sub_admin_container, addScheduleFragment, "AddScheduleFragment");
            transaction.addToBackStack("show_add_schedule");
            transaction.commit();
            setTitle(R.string.add_schedule_title);
            Analytics.logScreen(this, "AddScheduleFragment");
        } else {
            EditBlockScheduleFragment fragment = new EditBlockScheduleFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.sub_admin_container, fragment, "EditBlockScheduleFragmentTag");
            transaction.addToBackStack("show_edit_schedule");
            transaction.commit();
            setTitle(R.string.block_schedule);
            Analytics.logScreen(this, "EditBlockScheduleFragment");
        }
    }

    @Override
    public void goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    public void submitSettingsEdit() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsEditFragment fragment = (SettingsEditFragment) fragmentManager.findFragmentByTag("SettingsEditFragmentTag");
        String username = null;
        String name = null;
        String email = null;
        String password = null;
        String photoUri = null;
        ArrayList<SettingsEditFragment.MemberEditInfo> memberEditInfoList = null;
        boolean selectedMemberPhotoEdited = false;

        if (fragment != null) {
            name = fragment.getName();
            username = fragment.getUsername();
            email = fragment.getEmail();
            password = fragment.getPassword();
            photoUri = fragment.getPhotoUri();
            memberEditInfoList = fragment.getMemberEditInfoList();
            // Pops the latest back-stack entry, if any. The replace at the end puts the rebuilt
            // editor into the container either way.
            fragmentManager.popBackStack();
        }

        if (memberEditInfoList != null) {
            for (SettingsEditFragment.MemberEditInfo memberEditInfo : memberEditInfoList) {
                // Only entries for the member chosen in selectMember get the new photo. Example:
                // selectedMemberId 42 turns "resized_photo" into "edit_member_photo_42".
                if (memberEditInfo.getMemberId() == selectedMemberId) {
                    selectedMemberPhotoEdited = true;
                    String rootPath = AppUtils.getProfilePhotoDir(this).getAbsolutePath();
                    String photoName = "edit_member_photo_" + selectedMemberId;
                    File imagePath = new File(rootPath, "resized_photo");
                    File photo = new File(rootPath, photoName);
                    imagePath.renameTo(photo);
                    // The Uri is built from the target name whatever renameTo returned, and it is
                    // stored in photoFileUri as well as on the member entry.
                    photoFileUri = Uri.fromFile(photo);
                    memberEditInfo.setPhotoUri(photoFileUri);
                }
            }
        }

        // The new editor replaces the old one without adding a back-stack entry, so the edited
        // values reach it only through this bundle.
        fragment = new SettingsEditFragment();
        Bundle bundle = new Bundle();

        // When no member matched, the resized photo becomes the admin photo. Otherwise the editor
        // keeps its earlier admin photo Uri, which is null if no editor was found.
        if (!selectedMemberPhotoEdited) {
            String rootPath = AppUtils.getProfilePhotoDir(this).getAbsolutePath();
            File imagePath = new File(rootPath, "resized_photo");
            File photo = new File(rootPath, "edit_admin_photo");
            imagePath.renameTo(photo);
            photoFileUri = Uri.fromFile(photo);
            bundle.putString("extra_photo_uri", photoFileUri.toString());
        } else {
            bundle.putString("extra_photo_uri", photoUri);
        }

        // All of these are null when no editor with the tag "SettingsEditFragmentTag" existed.
        bundle.putString("extra_name", name);
        bundle.putString("extra_username", username);
        bundle.putString("extra_email", email);
        bundle.putString("extra_password", password);
        bundle.putParcelableArrayList("extra_member_edit_info_list", memberEditInfoList);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sub_admin_container, fragment, "SettingsEditFragmentTag");
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2) {
            pendingWaypointRefresh = true;
        } else if (requestCode == 3) {
            pendingMemberRefresh = true;
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = true;
        boolean isShowAddScheduleOverBlockList = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        BlockListFragment blockListFragment = null;
        // The block-list rules apply whenever that fragment exists, even when it sits under other
        // screens on the back stack.
        if (fragmentManager.findFragmentByTag("BlockListFragment") != null) {
            blockListFragment = (BlockListFragment) fragmentManager.findFragmentByTag("BlockListFragment");
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                String backStackName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                // "show_add_schedule" is compared ignoring case and "show_block_schedule_list"
                // exactly. Both let back go through and later restore the block title.
                if (backStackName != null && (backStackName.equalsIgnoreCase("show_add_schedule") || backStackName.equals("show_block_schedule_list"))) {
                    isShowAddScheduleOverBlockList = true;
                } else if (backStackName != null && backStackName.equalsIgnoreCase("show_edit_schedule")) {
                    EditBlockScheduleFragment editFragment = (EditBlockScheduleFragment) fragmentManager.findFragmentByTag("EditBlockScheduleFragmentTag");
                    // Despite its name, this flag is true when the editor reports unsaved changes;
                    // only then is the dialog shown and back blocked.
                    boolean changesCommitted = editFragment != null && editFragment.hasUnsavedChanges();
                    if (changesCommitted) {
                        showUnsavedChangesDialog();
                        handled = false;
                    }
                } else {
                    // Any other entry name, or a null name, leaves handled false with no dialog,
                    // so the press does nothing.
                    handled = false;
                }
            } else if (blockListFragment.hasUnsavedChanges()) {
                showUnsavedChangesDialog();
                handled = false;
            }

        } else if (fragmentManager.findFragmentByTag("SettingsEditFragmentTag") != null) {
            showSettingsUnsavedDialog();
            handled = false;
        }

        if (handled) {
            super.onBackPressed();
            // Runs the pop now, so the tag lookups below see the screen that is actually on top.
            fragmentManager.executePendingTransactions();
        }

        // Example: SchedulesListFragment pushed over an application block list is popped; neither
        // the waypoint nor the add-schedule tag is found, and the flag set above yields
        // block_app_title.
        if (fragmentManager.findFragmentByTag("WaypointDetailFragmentTag") != null) {
            pendingTitleRes = R.string.place;
        } else if (fragmentManager.findFragmentByTag("AddScheduleFragment") != null) {
            pendingTitleRes = R.string.add_schedule_title;
        } else if (blockListFragment != null && isShowAddScheduleOverBlockList) {
            BlockType blockType = blockListFragment.getBlockType();
            int title;
            if (blockType == BlockType.APPLICATION) {
                title = R.string.block_app_title;
            } else {
                title = R.string.block_device_title;
            }
            pendingTitleRes = title;
        }
        // When the press was swallowed, the chosen value stays in pendingTitleRes until a later
        // press overwrites or applies it.
        if (handled && pendingTitleRes != -1) {
            setTitle(pendingTitleRes);
            pendingTitleRes = -1;
        }

    }

    /**
     * Dismisses any earlier dialog before the shared reference is replaced, so only one is on
     * screen.
     */
    private void showUnsavedChangesDialog() {
        if (unsavedChangesDialog != null) {
            unsavedChangesDialog.dismiss();
        }
        unsavedChangesDialog = new MessageDialog(this, R.string.unsaved_changes_description);
        unsavedChangesDialog.setCancelButton(R.string.cancel);
        unsavedChangesDialog.setPositiveButton(R.string.leave_anyway, new UnsavedChangesListener(this, Objects.requireNonNull(unsavedChangesDialog)));
        unsavedChangesDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_admin);

        toolbar = (Toolbar) findViewById(R.id.sub_admin_toolbar);
        titleView = (TextView) findViewById(R.id.sub_admin_toolbar_title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the fragments itself, so building one here
        // would add a second copy.
        if (savedInstanceState != null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // A missing "fragment_id" reads as 0, which matches no case and leaves the container
        // empty.
        int fragmentId = bundle.getInt("fragment_id");
        long deviceId;
        switch (fragmentId) {

            case 12:
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // None of the initial screens is added to the back stack, so Back and Up from them
                // leave the activity.
                transaction.replace(R.id.sub_admin_container, notificationsFragment, NotificationsFragment.TAG);
                transaction.commit();
                setTitle(R.string.notifications);
                Analytics.logScreen(this, "NotificationsFragment");
                break;

            case 14:
                AddChildFragment addChildFragment = new AddChildFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, addChildFragment, AddChildFragment.TAG);
                transaction.commit();
                setTitle(R.string.add_child);
                break;

            case 9:
                AddScheduleFragment addScheduleFragment = new AddScheduleFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, addScheduleFragment, "AddScheduleFragment");
                transaction.commit();
                setTitle(R.string.add_schedule_title);
                Analytics.logScreen(this, "AddScheduleFragment");
                break;

            case 13:
                String uri = bundle.getString("uri");
                String html = bundle.getString("html");
                // This title comes from the extras rather than a resource and goes through
                // setTitle(CharSequence); it may be null.
                String title = bundle.getString("title");
                WebViewFragment webViewFragment = new WebViewFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, webViewFragment, WebViewFragment.TAG);
                bundle = new Bundle();
                bundle.putString("uri", uri);
                bundle.putString("html", html);
                webViewFragment.setArguments(bundle);
                transaction.commit();
                setTitle(title);
                break;

            case 10:
                // getLong returns 0 when "schedule_id" is absent, and that 0 is passed on.
                Long scheduleId = bundle.getLong("schedule_id");
                EditBlockScheduleFragment editBlockScheduleFragment = new EditBlockScheduleFragment();
                bundle = new Bundle();
                bundle.putLong("schedule_id", scheduleId);
                editBlockScheduleFragment.setArguments(bundle);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, editBlockScheduleFragment, "EditBlockScheduleFragmentTag");
                transaction.commit();
                setTitle(R.string.block_schedule);
                Analytics.logScreen(this, "EditBlockScheduleFragment");
                break;

            case 11:
                BlockListFragment blockListFragment = new BlockListFragment();
                // Example: application_id 5 and device_id 9 pass both ids and the app title. Only
                // device_id 9 passes the device id and the device title. With neither, the
                // arguments are empty and no title is set.
                long applicationId = bundle.getLong("application_id", 0);
                deviceId = bundle.getLong("device_id", 0);
                bundle = new Bundle();
                if (applicationId != 0) {
                    bundle.putLong("extra_application_id", applicationId);
                    bundle.putLong("extra_device_id", deviceId);
                    setTitle(R.string.block_app_title);
                } else if (deviceId != 0) {
                    bundle.putLong("extra_device_id", deviceId);
                    setTitle(R.string.block_device_title);
                }
                blockListFragment.setArguments(bundle);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, blockListFragment, "BlockListFragment");
                transaction.commit();
                break;

            case 8:
                deviceId = bundle.getLong("extra_device_id");
                ChildSettingsFragment childSettingsFragment = new ChildSettingsFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                bundle = new Bundle();
                bundle.putLong("extra_device_id", deviceId);
                childSettingsFragment.setArguments(bundle);
                transaction.replace(R.id.sub_admin_container, childSettingsFragment, "ChildSettingsFragment");
                transaction.commit();
                setTitle(R.string.settings);
                Analytics.logScreen(this, "ChildSettingsFragment");
                break;

            case 7:
                // The same screen gets a different title when it is reached from sign-up.
                boolean isLoggedInFromSignUp = bundle.getBoolean("display_from_sign_up", false);
                PrivacyFragment privacyFragment = new PrivacyFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, privacyFragment, "PrivacyFragment");
                bundle = new Bundle();
                bundle.putBoolean("display_from_sign_up", isLoggedInFromSignUp);
                privacyFragment.setArguments(bundle);
                transaction.commit();
                if (isLoggedInFromSignUp) setTitle(R.string.terms_and_privacy_title);
                else setTitle(R.string.privacy);
                break;

            case 6:
                // The editor starts with no arguments; only submitSettingsEdit gives it arguments.
                SettingsEditFragment settingsEditFragment = new SettingsEditFragment();
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, settingsEditFragment, "SettingsEditFragmentTag");
                transaction.commit();
                setTitle(R.string.edit_settings);
                break;

            case 3:
                // -1 stands for "no waypoint" and is passed on unchanged.
                long waypointDatabaseId = bundle.getLong("waypoint_database_id", -1L);
                WaypointDetailFragment waypointDetailFragment = new WaypointDetailFragment();
                bundle = new Bundle();
                bundle.putLong("extra_waypoint_id", waypointDatabaseId);
                waypointDetailFragment.setArguments(bundle);
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, waypointDetailFragment, "WaypointDetailFragmentTag");
                transaction.commit();
                setTitle(R.string.place);
                break;

            case 2:
                waypointDatabaseId = bundle.getLong("waypoint_database_id", -1L);
                CreateWayPointFragment createWayPointFragment;
                // -1 opens an empty create screen. Any other id is passed as a Serializable under
                // "extra_current_waypoint_id" and opens the edit title.
                if (waypointDatabaseId != -1L) {
                    createWayPointFragment = new CreateWayPointFragment();
                    bundle = new Bundle();
                    bundle.putSerializable("extra_current_waypoint_id", waypointDatabaseId);
                    createWayPointFragment.setArguments(bundle);
                    setTitle(R.string.edit_place);
                } else {
                    createWayPointFragment = new CreateWayPointFragment();
                    bundle = new Bundle();
                    createWayPointFragment.setArguments(bundle);
                    setTitle(R.string.title_activity_create_waypoint);
                }
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.sub_admin_container, createWayPointFragment, "CreateWayPointFragmentTag");
                transaction.commit();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountDialog != null) {
            accountDialog.dismiss();
            accountDialog = null;
        }
        if (unsavedChangesDialog != null) {
            unsavedChangesDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.sub_admin_container);
            boolean finishActivity = true;

            if (fragment instanceof CreateWayPointFragment) {
                boolean waypointChanged = ((CreateWayPointFragment) fragment).hasUnsavedChanges();
                if (waypointChanged) {
                    finishActivity = false;
                    unsavedChangesDialog = new MessageDialog(this, R.string.unsaved_changes_description);
                    unsavedChangesDialog.setCancelButton(R.string.cancel);
                    unsavedChangesDialog.setPositiveButton(R.string.leave_anyway, new UnsavedChangesListener(this, Objects.requireNonNull(unsavedChangesDialog)));
                    unsavedChangesDialog.show();
                }
            } else if (fragment instanceof BlockListFragment) {
                boolean areAppsSelected = ((BlockListFragment) fragment).hasUnsavedChanges();
                if (areAppsSelected) {
                    finishActivity = false;
                    showUnsavedChangesDialog();
                }
            } else if (fragment instanceof SettingsEditFragment) {
                finishActivity = false;
                showSettingsUnsavedDialog();
            } else if (fragment instanceof EditBlockScheduleFragment) {
                boolean scheduleChanged = ((EditBlockScheduleFragment) fragment).hasUnsavedChanges();
                if (scheduleChanged) {
                    finishActivity = false;
                    unsavedChangesDialog = new MessageDialog(this, R.string.unsaved_changes_description);
                    unsavedChangesDialog.setCancelButton(R.string.cancel);
                    unsavedChangesDialog.setPositiveButton(R.string.leave_anyway, new UnsavedChangesListener(this, Objects.requireNonNull(unsavedChangesDialog)));
                    unsavedChangesDialog.show();
                }
            } else if (fragment instanceof AddScheduleFragment || fragment instanceof SchedulesListFragment) {
                Fragment blockListFragment = fragmentManager.findFragmentByTag("BlockListFragment");
                if (blockListFragment != null) {
                    BlockType blockType = ((BlockListFragment) blockListFragment).getBlockType();
                    titleView.setText(blockType == BlockType.APPLICATION ? R.string.block_app_title : R.string.block_device_title);
                    actionBar.setTitle("");
                }
            } else if (fragment instanceof WebViewFragment) {
                // Closes the activity directly. finishActivity is cleared so the code below does
                // not also pop or navigate up.
                finish();
                finishActivity = false;
            }

            if (finishActivity) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    // Runs the pop now, so the waypoint-detail lookup sees the screen left on top.
                    fragmentManager.executePendingTransactions();
                    Fragment waypointDetailFragment = fragmentManager.findFragmentByTag("WaypointDetailFragmentTag");
                    if (waypointDetailFragment != null) {
                        titleView.setText(R.string.place);
                        actionBar.setTitle("");
                    }
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        if (pendingWaypointRefresh) {
            pendingWaypointRefresh = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.sub_admin_container);
            if (fragment instanceof CreateWayPointFragment) {
                ((CreateWayPointFragment) fragment).onImagePicked();
            }
        } else if (pendingMemberRefresh) {
            pendingMemberRefresh = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.sub_admin_container);
            if (fragment instanceof CreateWayPointFragment) {
                ((CreateWayPointFragment) fragment).onLocationSettingsResult();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.sub_admin_container);
        if (fragment instanceof CreateWayPointFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Absent or 0 keeps the default of 0, which matches onSaveInstanceState writing the id
        // only when it is above 0.
        long memberId = savedInstanceState.getLong("extra_member_id_for_photo");
        if (memberId > 0) {
            selectedMemberId = memberId;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedMemberId > 0) {
            outState.putLong("extra_member_id_for_photo", selectedMemberId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null && actionBar != null) {
            titleView.setText(titleId);
            actionBar.setTitle("");
        }
    }

    @Override
    public void showCreateWaypoint(long markerAndGeoFenceId, String markerTitle, String markerSnippet, double latitude, double longitude) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CreateWayPointFragment createWayPointFragment = new CreateWayPointFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_current_waypoint_id", markerAndGeoFenceId);
        createWayPointFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sub_admin_container, createWayPointFragment, "CreateWayPointFragmentTag");
        transaction.addToBackStack("CreateWayPointFragmentTag");
        transaction.commit();
        setTitle(R.string.edit_place);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Same behavior as the resource overload, for text that is not a resource.
        if (titleView != null && actionBar != null) {
            titleView.setText(title);
            actionBar.setTitle("");
        }
    }

    @Override
    public void confirmAccountDeletion(boolean hasEmail, boolean hasPassword) {
        AppUtils.getProfilePhotoDir(this).delete();

        if (!hasEmail && !hasPassword) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                fragmentManager.popBackStack();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
        } else {
            AccountDeleteListener deleteListener = new AccountDeleteListener(this);
            if (hasEmail && hasPassword) {
                accountDialog = new AccountConfirmDialog(this, AccountConfirmMode.EMAIL_AND_PASSWORD, deleteListener);
            } else if (hasEmail) {
                accountDialog = new AccountConfirmDialog(this, AccountConfirmMode.EMAIL_ONLY, deleteListener);
            } else {
                accountDialog = new AccountConfirmDialog(this, AccountConfirmMode.PASSWORD_ONLY, deleteListener);
            }

            // The dismiss and delete outcomes are handled by the listener classes this activity
            // passes in.
            accountDialog.setOnDismissListener(new AccountDialogDismissListener(this));
            accountDialog.show();
        }
    }

    @Override
    public void selectMember(long selectedMemberId) {
        this.selectedMemberId = selectedMemberId;
        pickPhoto();
    }

    @Override
    public void showEditSchedule(Long scheduleId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        EditBlockScheduleFragment editBlockScheduleFragment = new EditBlockScheduleFragment();
        Bundle bundle = new Bundle();
        if (scheduleId != null) {
            bundle.putLong("schedule_id", scheduleId);
        }
        // An id picked on the add-schedule screen is one of its presets, not a stored schedule.
        bundle.putBoolean("preset", fragmentManager.findFragmentById(R.id.sub_admin_container) instanceof AddScheduleFragment);
        setTitle(R.string.block_schedule);
        editBlockScheduleFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sub_admin_container, editBlockScheduleFragment, "EditBlockScheduleFragmentTag");
        transaction.addToBackStack("show_edit_schedule");
        transaction.commit();
        Analytics.logScreen(this, "EditBlockScheduleFragment");
    }

    @Override
    public void showLocationSettingsWarning(ResolvableApiException status) {
        unsavedChangesDialog = new MessageDialog(this, R.string.warning_location_not_enabled_dialog_description);
        unsavedChangesDialog.setPositiveButton(R.string.enable, new EnableLocationListener(this, Objects.requireNonNull(unsavedChangesDialog), status));
        unsavedChangesDialog.setNegativeButton(R.string.warning_location_not_enabled_dialog_ok, new LocationWarningDismissListener(this, Objects.requireNonNull(unsavedChangesDialog)));
        unsavedChangesDialog.setCancelable(false);
        unsavedChangesDialog.show();
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onDialogDismissed(DialogListener dialog) {
    }

    @Override
    public void onScheduleSelected(Long scheduleId) {
        showEditSchedule(scheduleId);
    }

    @Override
    public void onManualCreate() {
        showScheduleEditor();
    }

    @Override
    public void onEditCancelled() {
        goBack();
    }

    /** The picked photo belongs to the settings editor. */
    @Override
    public void onPhotoReady() {
        submitSettingsEdit();
    }

    @Override
    public void onPermissionCancelled(PermissionDialog.PermissionType permissionType) {
    }
}
