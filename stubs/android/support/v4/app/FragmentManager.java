// Stand-in for the support library's v4 FragmentManager (not served as a jar): attaches a fragment to the
// activity and adds the view it makes to a container.
package android.support.v4.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentManager {
    private final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    void attach(Fragment fragment, ViewGroup container) {
        fragment.activity = activity;
        // Only onCreateView runs, unlike the real lifecycle.
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (fragment.view != null) container.addView(fragment.view);
    }
}
