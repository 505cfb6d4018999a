// Stand-in for the support library's v4 PagerAdapter (not served as a jar): page count, titles, and the page
// put into the pager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);
}
