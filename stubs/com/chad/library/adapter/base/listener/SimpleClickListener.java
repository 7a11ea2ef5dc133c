// Stand-in for BRVAH 2.x SimpleClickListener: detects taps on RecyclerView rows and their child views (no long presses).
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * No pressed state is set on the touched row or child view, which BRVAH 2.x shows during a tap.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private View downChild;
    private float downX, downY;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

    /** Never consumes the event. */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downChild = rv.findChildViewUnder(x, y);
            downX = x;
            downY = y;
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            View child = downChild;
            downChild = null;
            if (child != null && child == rv.findChildViewUnder(x, y)
                    && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                tap(rv, child, x, y);
            }
        }
        return false;
    }

    private void tap(RecyclerView rv, View child, float x, float y) {
        int position = rv.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) return;
        BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(child);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        for (int id : holder.getChildClickViewIds()) {
            View view = holder.itemView.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && contains(rv, view, x, y)) {
                onItemChildClick(adapter, view, position);
                return;
            }
        }
        onItemClick(adapter, child, position);
    }

    /** Whether the point (x, y) in rv's coordinates lies in view, a descendant of rv. */
    private static boolean contains(RecyclerView rv, View view, float x, float y) {
        for (View v = view; v != rv; v = (View) v.getParent()) {
            x -= v.getX();
            y -= v.getY();
        }
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
