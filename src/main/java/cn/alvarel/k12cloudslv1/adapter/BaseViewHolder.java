/*
 * A ViewHolder that caches child views by id, so each id is looked up in the item view only once.
 * It also offers setters that return the holder so calls can be chained. Every setter goes through
 * findView, so the cache fills as ids are first used.
 */
package cn.alvarel.k12cloudslv1.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    /**
     * Maps view id to child view for this holder's item only; the cache is never cleared, which
     * matches a holder keeping one inflated view.
     */
    protected final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        // An id that is not found stores null, and null reads back as a miss, so the tree search
        // repeats on every call for that id.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public View getView() {
        return rootView;
    }

    public BaseViewHolder setBackgroundColor(@IdRes int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackground(@IdRes int viewId, Drawable drawable) {
        findView(viewId).setBackground(drawable);
        return this;
    }

    public BaseViewHolder setText(@IdRes int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setVisibility(@IdRes int viewId, int visibility) {
        View view = null;
        // Only VISIBLE, GONE and INVISIBLE change anything; any other value leaves the view
        // untouched and still returns the holder.
        switch (visibility) {
            case View.VISIBLE:
                view = findView(viewId);
                view.setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                view = findView(viewId);
                view.setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                view = findView(viewId);
                view.setVisibility(View.INVISIBLE);
                break;
        }
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int colorId) {
        TextView textView = findView(viewId);
        // The int goes to setTextColor as a color value, not as a color resource id.
        textView.setTextColor(colorId);
        return this;
    }
}
