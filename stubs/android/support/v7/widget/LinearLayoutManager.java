package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager: RecyclerView here always lays its rows
 * out top to bottom.
 */
public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
