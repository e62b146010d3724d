package base;

import android.app.Application;

/**
 * The application base that CustomApplication extends.
 */
public class BaseApplication extends Application {
}
