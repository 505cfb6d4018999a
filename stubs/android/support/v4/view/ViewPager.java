// Stand-in for the support library's v4 ViewPager (not served as a jar): makes every page of its adapter at
// once and shows the current one; pages change through setCurrentItem (the TabLayout stand-in), not by swiping.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        for (int position = 0; position < adapter.getCount(); position++) {
            adapter.instantiateItem(this, position);
        }
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // This is unclamped, unlike the library, so an out-of-range item hides every page.
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? View.VISIBLE : View.GONE);
        }
    }
}
