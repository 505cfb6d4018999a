// Stand-in for androidx.fragment's FragmentActivity (AAR, not on the class path): a plain Activity here, since
// the app's activities use no fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
