// Stand-in for androidx.multidex's MultiDexApplication (AAR, not on the class path): one class path here,
// nothing to install.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
