/*
 * Serves as the common base for the app's screens. It fixes screen orientation from a resource
 * flag, draws content behind a transparent or translucent status bar, and can close a whole stack
 * of screens at once. A local broadcast closes the resumed screen with result 888. Each screen
 * beneath it that receives 888 as a result sets 888 itself and finishes, so the close unwinds down
 * the stack. While any of these screens is resumed, FCMListenerService.noPrioritySync is true.
 */
package app.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.family.R;
import com.sollator.service.FCMListenerService;

import kotlin.jvm.internal.Intrinsics;

import app.location.FontNameMap;

public class BaseActivity extends AppCompatActivity {

    /**
     * The receiver is registered only between onResume and onPause, so only the foreground screen
     * gets the broadcast. The rest close through the 888 result chain.
     */
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("intent_close_all_activities")) {
                BaseActivity.this.closeAllActivities();
            }
        }
    };
    public Toolbar toolbar;

    public void closeAllActivities() {
        this.setResult(888);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 777 finishes only this screen, while 888 is passed on so that the caller finishes
        // too.
        if (resultCode == 777) {
            finish();
        } else if (resultCode == 888) {
            this.setResult(888);
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j1.r.m(getApplicationContext());
        Application application = getApplication();
        Intrinsics.checkNotNullParameter(application, "application");
        k1.i.c.b(application, null);
        if (this.getResources().getBoolean(R.bool.allow_all_rotations)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( FontNameMap.fontNameByViewType != null) {
            FontNameMap.fontNameByViewType.clear();
        }
        // FontNameMap's static cache is cleared and its singleton dropped whenever any of these
        // screens is destroyed, not just the last one.
        FontNameMap.instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
        FCMListenerService.noPrioritySync = false;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // From Lollipop on, layout extends under a transparent status bar. Older versions get the
        // translucent status bar flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            return;
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("intent_close_all_activities"));
        FCMListenerService.noPrioritySync = true;
    }
}
