package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's RecyclerView: a vertical LinearLayout that shows one row per
 * item of its adapter, and binds them all again when the adapter's data changes.
 */
public class RecyclerView extends LinearLayout {

    private a_2 adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.view = this;
        showRows();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    private void showRows() {
        removeAllViews();
        for (int i = 0; i < adapter.a(); i++) {
            w holder = adapter.a(this, 0);
            holder.position = i;
            adapter.a(holder, i);
            addView(holder.itemView);
        }
    }

    /** The adapter. */
    public abstract static class a_2 {

        private RecyclerView view;

        /** getItemCount */
        public abstract int a();

        /** onCreateViewHolder */
        public abstract w a(ViewGroup parent, int viewType);

        /** onBindViewHolder */
        public abstract void a(w holder, int position);

        /** notifyDataSetChanged */
        public final void c() {
            if (view != null) {
                view.showRows();
            }
        }
    }

    /** The view holder. */
    public abstract static class w {

        public final View itemView;
        private int position;

        public w(View itemView) {
            this.itemView = itemView;
        }

        /** getAdapterPosition */
        public final int e() {
            return position;
        }
    }
}
