package com.sollator.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollator.family.R;

import app.analytics.Analytics;
import app.family.ui.AccessModeFragment;
import app.family.ui.SetupFinishFragment;
import app.family.ui.WelcomeFragment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;
import app.restrictions.ManagedConfigLoader;
import app.ui.BaseActivity;
import core.common.lifecycle.startup.StartupManager;

/**
 * This is the entry point of setup. A view intent goes to MainActivity, "action_display_finish"
 * shows SetupFinishFragment, and anything else shows WelcomeFragment unless the device is already
 * linked.
 */
public class WelcomeActivity extends BaseActivity
		implements WelcomeFragment.WelcomeListener, SetupFinishFragment.SetupFinishListener,
		AccessModeFragment.OnAccessListener, ManagedConfigLoader.Listener
{
	/**
	 * Member fields.
	 */
	
	// the welcome fragment.
	public WelcomeFragment startFragment = null;
	
	// progress dialog.
	public ProgressDialog progressDialog;
	
	// warning dialog.
	public BaseWarningDialog dialog;
	
	// root layout.
	public LinearLayout rootLayout;
	
	// finish pending.
	public boolean finishPending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// grab root layout.
		rootLayout = (LinearLayout)findViewById(R.id.welcome_root);
		
		// setup root layout on touch listener.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The keyboard is hidden only when startFragment is set and its isAdded() check passes.
				// Returning false leaves the touch unconsumed for other handlers.
				if ( (startFragment != null) && (startFragment.isAdded()) ) {
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootLayout.getApplicationWindowToken(), 2);
				}
				
				return false;
			}
		});
		
		// get launch intent and check its action.
		Intent launchIntent = getIntent();
		String action = getIntent().getAction();
		
		// set transparent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			AppUtils.applyTransparentStatusBar(this);
		}
		
		// check if launched from history.
		boolean isFromHistory = (launchIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		
		// check if activity was started for action view intent.
    	if ((!isFromHistory) && (isViewIntent(launchIntent))) {
    		
    		// Reached only for a view intent carrying data that was not replayed from recents.
    		// Reopening from history therefore does not forward to MainActivity again.
    		startActivity(new Intent(this, MainActivity.class));		
			closeAllActivities();
        
    	// check if we need to display setup finish.
    	} else if (action != null && action.equalsIgnoreCase("action_display_finish")) {
    		
    		// setup user has finished adding a profile or joining a device. 
        	// so finish process.
			FragmentManager fm = getSupportFragmentManager();											
			SetupFinishFragment fragment = new SetupFinishFragment();
											
			Bundle args = new Bundle();
			// Step 0 is also passed by onResume, so both ways of reaching the finish screen look
			// the same.
			args.putInt("extra_finish_step", 0);
			fragment.setArguments(args);
																			
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.welcome_activity_container, fragment, null);											
			transaction.commit();
    		
        // otherwise continue with setup user process.   		
    	} else {
    		
    		// if device has been already linked with a family, close activity.
    		if (AppPreferences.isDeviceLinked(getApplicationContext())) {
    			
    			// The linked check guards only the welcome path. The finish screen above is shown
    			// whatever the link state is.
    			finish();
    			
    		} else {
    			
    			// display welcome fragment.
    			FragmentManager fm = getSupportFragmentManager();
    			FragmentTransaction ft = fm.beginTransaction();
    			startFragment = new WelcomeFragment();
    			ft.replace(R.id.welcome_activity_container, startFragment, null);
    			ft.commit();
    		}
    	}
	}
	
	
	@Override
	public void onDestroy() {
		
		// dismiss progress dialog if any.
		if ( (progressDialog != null) && (progressDialog.isShowing()) ) {
			
			progressDialog.dismiss();
		}
		
		// dismiss dialog if any.
		if ( (dialog != null) && (dialog.isShowing()) ) {
			
			dialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		
		// Here the fragment is not added, only the flag is set. onResume runs after onNewIntent
		// and adds it. getIntent() still returns the original intent.
		if (intent != null) {
			
			// get intent action
			String action = intent.getAction();
			
			if (action != null && action.equalsIgnoreCase("action_display_finish")) {

		    	// setup user has possibly finished adding a profile or joining a device. 
		    	// so finish process.
				finishPending = true;

				    	
		    // check if launched from a view intent
			} else if (isViewIntent(intent)) {
				
				// do nothing for now.
			}	
		}
	}
	

	@Override
    public void onResume() 
    {   
   		super.onResume();
   		
   		if (finishPending) {
   			
   			// The flag is cleared first so that one request adds the finish fragment only once.
   			finishPending = false;
			
			// setup user has possibly finished adding a profile or joining a device. 
        	// so finish process.
			FragmentManager fm = getSupportFragmentManager();											
			SetupFinishFragment fragment = new SetupFinishFragment();
											
			Bundle args = new Bundle();
			args.putInt("extra_finish_step", 0);
			fragment.setArguments(args);
																			
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.welcome_activity_container, fragment, null);											
			transaction.commit();
    	}
    }
	
	
	/**
	 * Determines if intent is of action view and carries data.
	 * @param intent the view intent.
	 * @return true if it is a view intent with data.
	 */
	public final boolean isViewIntent(Intent intent) {
		
		// determines button action intent is launched from an action view.
		boolean viewIntent = false;
		
		// Both ACTION_VIEW and non-null data are required. A VIEW intent without data goes through
		// the other branches.
		if ( (Intent.ACTION_VIEW.equals(intent.getAction())) && (intent.getData() != null) ) {
			
				viewIntent = true;
		    	
		}
		
		return viewIntent;
	}
	
	
	@Override
	public void onGetStartedClick()
	{
		Analytics.logEvent("Welcome Get Started Selected");
		
		FragmentManager fm = getSupportFragmentManager();
		
		Fragment fragment = new AccessModeFragment();
		Bundle args = new Bundle();
		// Get started passes mode 1 and sign in passes mode 0. Both use AccessModeFragment.TAG.
		args.putInt("extra_access_mode", 1);
		fragment.setArguments(args);
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.welcome_activity_container, fragment, null);
		transaction.addToBackStack(AccessModeFragment.TAG);
		transaction.commit();
	}
	
	
	@Override
	public void onSignInClick()
	{
		Analytics.logEvent("Welcome Signin Selected");
		
		FragmentManager fm = getSupportFragmentManager();
		
		Fragment fragment = new AccessModeFragment();
		Bundle args = new Bundle();
		args.putInt("extra_access_mode", 0);
		fragment.setArguments(args);
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.welcome_activity_container, fragment, null);
		transaction.addToBackStack(AccessModeFragment.TAG);
		transaction.commit();
	}

	@Override
	public void onSetupSelected()
	{
		// start setup profile activity.
		Intent setupIntent = new Intent(this, SetupProfileActivity.class);
		startActivity(setupIntent);
		closeAllActivities();
		
	}

	@Override
	public void onSetupFinished()
	{
		// check running mode.
		if (AppPreferences.getRunningMode(this) == 2) {

			// start admin activity.
			Intent adminIntent = new Intent(this, AdminActivity.class);
			startActivity(adminIntent);
			closeAllActivities();
			
		} else if (AppPreferences.getRunningMode(this) == 1) {
			
			// start the monitor of the linked child device, then finish activity.
			StartupManager.getInstance(this).start();
			closeAllActivities();
		}
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// RESULT_OK and RESULT_CANCELED results are not passed to super, so only other result
		// codes reach it.
		if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED)
		{    	
			// call super to deliver result.
			super.onActivityResult(requestCode, resultCode, data);
		}
    }


	@Override
	public void onSignIn() {

		Analytics.logEvent("Welcome Signin Selected");

		// start setup activity.
		Intent i = new Intent(this, SetupProfileActivity.class);
		startActivity(i);

		closeAllActivities();
	}
}
