package com.sollator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import database.ApiException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.analytics.Analytics;
import app.data.Child;
import app.family.tasks.CreateChildTask;
import app.family.ui.ChooseProfileFragment;
import app.family.ui.CreateChildFragment;
import app.family.ui.SelectChildFragment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import app.picker.InAppBillingDialog;
import app.picker.InfoDialog;
import app.picker.PermissionDialog;
import app.tasks.ResetTask;
import app.ui.PhotoPickerActivity;

/**
 * Create profile activity.
 */
public class SetupProfileActivity extends PhotoPickerActivity implements
		ChooseProfileFragment.OnChooseProfileListener, SelectChildFragment.OnChildSelectedListener,
		CreateChildFragment.OnChildCreatedListener, InfoDialog.InfoDialogListener,
		SelectChildFragment.OnAccountDisabledListener, CreateChildTask.Listener, ResetTask.Listener
{
	/**
	 * The task and dialog fields are kept so that onDestroy can cancel or dismiss them. Each task
	 * field is replaced only when it is null or its state is 1, so a repeated tap while a task is
	 * in any other state starts nothing new.
	 */
	public LinearLayout headerLayout;
	
	public LinearLayout rootLayout;
	
	public BackgroundTask createChildTask;
	
	public BackgroundTask chooseProfileTask;
	
	public ProgressDialog progressDialog;
	
	public InAppBillingDialog limitDialog;
	
	public BaseWarningDialog errorDialog;
	
	public InfoDialog accountDisabledDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A device that is already linked finishes here without setContentView, so rootLayout,
		// headerLayout and toolbar stay null in that case.
		super.onCreate(savedInstanceState);
		
		// if we have a family linked go ahead and finish this activity.
		if (AppPreferences.isDeviceLinked(getApplicationContext())) {
			
			finish();
			
		} else {
		
			setContentView(R.layout.activity_setup_profile);
	
			// get the toolbar.
			toolbar = (Toolbar)findViewById(R.id.setup_profile_toolbar_tb);
			
			// enable back button.
			setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}
			
			// grab inner layouts.
			headerLayout = (LinearLayout)findViewById(R.id.setup_profile_header_ll);
			rootLayout = (LinearLayout)findViewById(R.id.setup_profile_root_ll);
			
			// set the toolbar title.
			String title = getResources().getString(R.string.configure_device);
			
			// The default title is blanked because the visible title is the custom TextView below.
			setTitle("");
			
			TextView titleText = (TextView)findViewById(R.id.setup_profile_toolbar_title_tv);
			titleText.setText(title);
			
			// on a fresh start force the first step.
			if (savedInstanceState == null) {
				
				// set initial launch step.
				AppPreferences.setSetupUserStep(this, 1);
				
				// show the initial choose profile fragment.
				showChooseProfileFragment();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Tasks get this activity as listener and dialogs use it as context, so all of them are
		// stopped here to avoid callbacks or windows outliving it.
		super.onDestroy();
		
		// cancel create child task if any. 
		if (createChildTask != null) {
			
			createChildTask.cancel();
		}
		
		// cancel profile selection task if any.
		if (chooseProfileTask != null) {
			
			chooseProfileTask.cancel();
		}
		
		// cancel progress dialog if any.
		if ( (progressDialog != null) && (progressDialog.isShowing()) )
		{
			progressDialog.dismiss();
		}
		
		// cancel licence dialog if any.
		if ( (limitDialog != null) && (limitDialog.isShowing()) ) {
			
			limitDialog.dismiss();
		}
		
		// cancel error dialog if any.
		if ( (errorDialog != null) && (errorDialog.isShowing()) ) {
		
			errorDialog.dismiss();
		}
		
		// cancel account disabled dialog if any.
		if ( (accountDisabledDialog != null) && (accountDisabledDialog.isShowing()) ) {
			
			accountDisabledDialog.dismiss();
		}
		
		if (errorDialog != null) {
			
			errorDialog.dismiss();
		}
	}
	
	/**
	 * Returns true for every item, not just home, so no other handler sees any menu selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// back button pressed. go back only if we have more fragments in stack.
		// otherwise finish activity.
		switch (item.getItemId()) {
			
			case android.R.id.home: {
				
				FragmentManager fm = getSupportFragmentManager();
				
				if (fm.getBackStackEntryCount() > 0) {
					
					fm.popBackStack();
					
				} else {
					
					finish();
				}
			}
	    }
		
		return true;
	}
	
	/**
	 * The progress dialog cannot be cancelled by the user. It closes only in the ResetTask
	 * callbacks, onCreateChildFailed or onDestroy.
	 */
	@Override
	public void onChildSelected(Child child)
	{
		// create a progress dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.adding_device));
		progressDialog.show();
		
		Analytics.logEvent("Setup Profile Existing Child Selected");
		
		createProfile(child);
	}

	
	@Override
	public void onChildCreated(CreateChildTask.Result result)
	{
		// remove temp resized photo if any.
		if ( croppedUri != null ) {
			
			// The cropped photo was already read into bytes in onCreateChild, so the temp file is
			// no longer needed once the child exists. A failed delete is ignored.
			File file = new File(croppedUri.getPath());
			
			if ( file.exists() ) {
				
				file.delete();
			}
		}
		
		// link device with child.
		createProfile(result.child);
	}

	
	@Override
	public void onNoChildren()
	{
		FragmentManager fm = getSupportFragmentManager();
		
		// when no children exists, remove top level fragment which is select
		// child fragment and display create child fragment.
		fm.popBackStack();
		
		showCreateChildFragment();
		
	}

	
	@Override
	public void onAddChild()
	{
		Analytics.logEvent("Setup Profile New Child Selected");
		
		showCreateChildFragment();
	}
	

	@Override
	public void onLoadStarted()
	{
		// clear any previous focus to hide the keyboard if any.
		View view = getCurrentFocus();
		if (view != null) {

			AppUtils.hideKeyboard(this, view);
		}
		
		// onLoadStarted and onResumed undo onChooseProfileResumed. Keep the gradient drawable and the
		// header visibility changed together in all three.
		rootLayout.setBackgroundResource(R.drawable.toolbar_gradient);
		headerLayout.setVisibility(View.VISIBLE);
	}

	
	@Override
	public void onResumed()
	{
		rootLayout.setBackgroundResource(R.drawable.toolbar_gradient);
		headerLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onChooseProfileResumed()
	{
		// clear any previous focus to hide the keyboard if any.
		View view = getCurrentFocus();
		if (view != null) {

			AppUtils.hideKeyboard(this, view);
		}
		
		rootLayout.setBackgroundResource(R.drawable.ic_gradient_bg);
		headerLayout.setVisibility(View.GONE);
	}
	

	@Override
	public void onMemberAccessClick()
	{
		Analytics.logEvent("Setup Profile Child Selected");
		
		FragmentManager fm = getSupportFragmentManager();
		// This tag is separate from the "CreateChildFragmentTag" that onPhotoReady looks up.
		FragmentTransaction transaction = fm.beginTransaction();
		
		SelectChildFragment fragment = new SelectChildFragment();
		transaction.replace(R.id.setup_profile_container_fl, fragment, "SelectChildFragmentTag");
		transaction.addToBackStack("SelectChildFragmentTag");
		transaction.commit();
	}
	
	@Override
	public void onAdminAccessClick()
	{
		// create choose profile task.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.adding_device));
		progressDialog.show();
		
		Analytics.logEvent("Setup Profile Supervisor Selected");
		
		createProfile(null);
	}
	
	@Override
	public void onCreateChild(String name)
	{
		// create a progress dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.adding_device));
		progressDialog.show();
		
		Analytics.logEvent("Setup Profile Create Child Selected");
		
		// prepare photo data if any. we need to check photo before creating
		// child.
		byte[] photoData = null;
		
		if ( croppedUri != null ) {
			
			Drawable drawable = null;
			
			try
			{
				InputStream is = getContentResolver().openInputStream(croppedUri);
				drawable = Drawable.createFromStream(is, croppedUri.toString());
				
			} catch (FileNotFoundException e)
			{
			}
			
			if (drawable != null) {
			
				photoData = AppUtils.drawableToPngBytes(drawable);
			}
		}
		
		// start a new task only if none exists or the previous one is in state 1.
		if ( (createChildTask == null) || (createChildTask.state == 1) ) 
		{						
			createChildTask = new BackgroundTask();
			createChildTask.execute(new CreateChildTask(this, this, name, photoData));
		}
	}

	
	/**
	 * A null child comes from onAdminAccessClick and selects the supervisor profile. Either way a
	 * ResetTask is started with the child passed as is, and the result comes back through the
	 * onChildReset callbacks.
	 */
	public final void createProfile(Child child)
	{
		// if child is not empty, case of selecting a child profile.
		if (child != null) {
			
			if ( (chooseProfileTask == null) || (chooseProfileTask.state == 1) ) 
			{			
				// create choose child profile task.				
				chooseProfileTask = new BackgroundTask();
				chooseProfileTask.execute(new ResetTask(this, child, this));
			}
			
		} else { 
			
			// create choose supervisor profile task.	
			if ( (chooseProfileTask == null) || (chooseProfileTask.state == 1) ) 
			{
				chooseProfileTask = new BackgroundTask();
				chooseProfileTask.execute(new ResetTask(this, child, this));
			}
		}
	}
	
	
	@Override
	public void onCreateChildFailed(CreateChildTask.Result result) {
		
		// close progress dialog.
		if (progressDialog != null) {
			
			progressDialog.dismiss();
		}
		
		showErrorDialog(result.message);
	}
	

	@Override
	public void onNothing()
	{
		// close progress dialog.
		if (progressDialog != null) {
			
			progressDialog.dismiss();
		}
			
		// start synchronizer service.
		SynchronizerService.startSync(this, "2");
					
		// start welcome activity for launch step.
		Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
		// WelcomeActivity matches this action string, ignoring case, in onCreate and onNewIntent.
		// If it changes, that activity falls back to its welcome path.
		welcomeIntent.setAction("action_display_finish");
		startActivity(welcomeIntent);
		
		closeAllActivities();
	}
	
	
	@Override
	public void onAlternative()
	{
		// close progress dialog if any.
		if (progressDialog != null) {
			
			progressDialog.dismiss();
		}
		
		// start auto setup member activity.
		Intent memberIntent = new Intent(this, SetupMemberActivity.class);
		startActivity(memberIntent);
		
		closeAllActivities();
	}
	

	@Override
	public void onError(ApiException e)
	{
		// close progress dialog if any.
		if (progressDialog != null) {
			
			progressDialog.dismiss();
		}
		
		// if case of error 714, display license dialog.
		if (e.errorCode == 714) {
			
			// Error code 714 shows the billing dialog and 717 shows the account disabled dialog.
			// Any other code shows the exception's message.
			limitDialog = new InAppBillingDialog(this);
			limitDialog.show();
		
		// check if case account not enabled.
		} else if (e.errorCode == 717) {
			
			showAccountDisabled();
		
		} else {
			
			showErrorDialog(e.getMessage(this));
		}
	}

	
	public final void showAccountDisabled() 
	{
		// build warning message dialog.
		accountDisabledDialog = new InfoDialog(this, R.string.account_disabled, R.string.account_disabled_desc, R.string.ok, true);

		accountDisabledDialog.show();
	}
	
	
	/**
	 * Only the latest error dialog is held in the field, so any earlier one is dismissed first.
	 * Otherwise it could not be closed later.
	 */
	public final void showErrorDialog(String message) {
		
		// cancel current dialog if any.
		if (errorDialog != null) {
		
			errorDialog.dismiss();
		}
		
		// build dialog.
		errorDialog = new BaseWarningDialog(this, message);
		errorDialog.setPositiveText(R.string.ok);
		errorDialog.show();
	}

	
	@Override
	public void onPhotoReady()
	{		
		// check if create child fragment is on stack.
		FragmentManager fm = getSupportFragmentManager();
		// The tag has to match the one used in showCreateChildFragment and in the else branch
		// below. If the fragment is already present, its photo is updated in place instead of
		// adding a second one.
		CreateChildFragment fragment = (CreateChildFragment)fm.findFragmentByTag("CreateChildFragmentTag");
		
		// if exists update photo view.
		if (fragment != null) {
			
			// save photo uri.
			fragment.photoUri = Uri.parse(croppedUri.toString());
			
			// add photo to view. use default add photo drawable if the photo can't be opened.
			Drawable photo;
			
			if (fragment.photoUri != null) {
				
				try {
					
					InputStream is = fragment.context.getContentResolver().openInputStream(fragment.photoUri);
					photo = Drawable.createFromStream(is, fragment.photoUri.toString());
					
				} catch (FileNotFoundException e) {
					
					photo = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.ic_add_photo, null);
				}

				fragment.photoView.setImageDrawable(photo);
			}
			
		// otherwise create a new child fragment and load photo.
		} else {
			
			// open default create child on top of select child fragment.
			fragment = new CreateChildFragment();
									
			Bundle args = new Bundle();
			// A newly created fragment receives the photo through its arguments under
			// "extra_photo_uri", not through the photoUri field.
			args.putString("extra_photo_uri", croppedUri.toString());
			fragment.setArguments(args);
																			
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.setup_profile_container_fl, fragment, "CreateChildFragmentTag");
			transaction.addToBackStack("CreateChildFragmentTag");										
			transaction.commit();
		}
	}

	
	/**
	 * Uses the tag that onPhotoReady looks up, so a later photo pick updates this fragment.
	 */
	public final void showCreateChildFragment() {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		CreateChildFragment fragment = new CreateChildFragment();
		transaction.replace(R.id.setup_profile_container_fl, fragment, "CreateChildFragmentTag");
		transaction.addToBackStack("CreateChildFragmentTag");										
		transaction.commit();
	}
	
	public final void showChooseProfileFragment() {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		ChooseProfileFragment fragment = new ChooseProfileFragment();
		transaction.replace(R.id.setup_profile_container_fl, fragment, "ChooseProfileFragmentTag");
		transaction.commit();
	}

	@Override
	public void onInfoConfirmed() {
		// do nothing.
		
	}

	@Override
	public void onAccountDisabled() {

		// force back to select child tab.
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		
		// show choose profile fragment.
		showChooseProfileFragment();
		
		// to show account disabled dialog.
		showAccountDisabled();
	}

	@Override
	public void onAddPhotoClick() {

		// launch image picker.
		launchPicker();
	}

	@Override
	public void onBackPressed()
	{
		getOnBackPressedDispatcher().onBackPressed();
	}

	@Override
	public void onPermissionCancelled(PermissionDialog.PermissionType type) {
		// do nothing.
		
	}

}
