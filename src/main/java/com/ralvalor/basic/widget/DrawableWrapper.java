/*
 * Forwards drawing, bounds, state, level, alpha, tint and size queries to one inner Drawable. A
 * subclass can then override a single method and inherit the rest. The wrapper also registers
 * itself as the inner drawable's callback and relays invalidate and schedule requests through its
 * own callback. Animations of the inner drawable therefore reach whichever view hosts the wrapper.
 * setWrappedDrawable swaps the inner drawable and moves that callback link. A non-null inner
 * drawable is needed before drawing or querying, because the forwarding methods call it directly.
 */
package com.ralvalor.basic.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * DrawableWrapper instance to proxy and forward all methods to another
 * Drawable instance. Subclasses can override specific methods to adapt
 * behavior.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * Inner drawable; while it is held here, its callback points at this wrapper.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable wrapped) {
        // Goes through the setter so the callback link is set up from the start.
        setWrappedDrawable(wrapped);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Drawable.setBounds calls this after the wrapper's bounds change; passing the same rect
        // makes the inner drawable fill exactly the wrapper's area.
        wrapped.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public void jumpToCurrentState() {
        // DrawableCompat handles API levels where Drawable itself lacks this method; the tint,
        // hotspot and auto-mirror calls below use it for the same reason.
        DrawableCompat.jumpToCurrentState(wrapped);
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The inner drawable asks to be redrawn; 'who' is ignored and the wrapper invalidates
        // itself, so its own callback, usually the host view, redraws.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling is relayed in the same way, so frame callbacks from animated inner drawables
        // run through the wrapper's host.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Drawable.setLevel calls this on a level change; the inner result tells the caller
        // whether the appearance changed and a redraw is needed.
        return wrapped.setLevel(level);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public void setTint(int tint) {
        DrawableCompat.setTint(wrapped, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    /**
     * Returns the current wrapped {@link Drawable}.
     */
    public Drawable getWrappedDrawable() {
        return wrapped;
    }

    /**
     * Sets which {@link Drawable} will be the wrapped {@link Drawable}
     * for this object.
     */
    public void setWrappedDrawable(Drawable wrapped) {
        // Detach the old drawable first so it stops sending invalidations to this wrapper after it
        // has been replaced.
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }

        this.wrapped = wrapped;

        if (wrapped != null) {
            // A null argument leaves the wrapper with no inner drawable and no callback link.
            wrapped.setCallback(this);
        }
    }

}
