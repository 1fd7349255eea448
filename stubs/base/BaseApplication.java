/*
 * Stand-in for the base application class of a library that is not part of this build. It adds
 * nothing to android.app.Application.
 */
package base;

import android.app.Application;

public class BaseApplication extends Application {
}
