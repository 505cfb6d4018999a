// Stand-in for the support library's v7 LinearLayoutManager (not served as a jar): the RecyclerView stand-in
// stacks its rows vertically once it has one.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
