package com.jiang.android.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

/**
 * Replacement for the unserved library com.jiang.android.dialog (popup list dialogs):
 * collects the size, look and list of a PopupDialog. Sizes are in pixels.
 */
public class PopupDialogBuilder {

    final Context context;
    int width = -2;
    int height = -2;
    int backgroundColor = Color.WHITE;
    int indicatorWidth;
    int padding;
    int radius;
    int offset;
    int offsetY;
    int elevation;
    int maxHeight;
    float dimAmount = 0.5f;
    float alpha = 1f;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    public PopupDialogBuilder(Context context) {
        this.context = context;
    }

    public PopupDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    /** Height of the list box; a negative value (MATCH/WRAP) lets it wrap up to the max height. */
    public PopupDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public PopupDialogBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Size of the arrow that points at the anchor. */
    public PopupDialogBuilder setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        return this;
    }

    public PopupDialogBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public PopupDialogBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Horizontal shift of the popup from its place centred under the anchor. */
    public PopupDialogBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Vertical shift of the popup from its place under the anchor. */
    public PopupDialogBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public PopupDialogBuilder setElevation(int elevation) {
        this.elevation = elevation;
        return this;
    }

    public PopupDialogBuilder setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /** How much the screen behind darkens (0..1). */
    public PopupDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** Opacity of the popup itself (0..1). */
    public PopupDialogBuilder setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public PopupDialogBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public PopupDialogBuilder setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PopupDialog build() {
        return new PopupDialog(this);
    }
}
