/*
 * Declares a bare Activity subclass that adds no behavior to the platform class.
 */
package app.ui;

import android.app.Activity;

public class PlainActivity extends Activity {
}
