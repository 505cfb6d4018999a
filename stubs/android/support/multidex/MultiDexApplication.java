// Stand-in for the support library's MultiDexApplication (not served as a jar): one class path here, nothing to
// install.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
