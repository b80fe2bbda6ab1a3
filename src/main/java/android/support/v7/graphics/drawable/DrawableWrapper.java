/*
 * Wraps one drawable and passes drawing, state, level, size, tint and hotspot calls straight
 * through to it. It also registers itself as that drawable's callback, so the wrapped drawable's
 * invalidate and schedule requests come out as this wrapper's own. Bounds reach the wrapped
 * drawable through onBoundsChange and levels through onLevelChange, not by direct forwarding.
 * setWrappedDrawable is the one place where the wrapped drawable and its callback link change, and
 * the constructor goes through it as well.
 */
package android.support.v7.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * Drawable that forwards all calls to a wrapped drawable.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Every override forwards to this drawable, so it must be non-null before any call; a null
     * from the constructor makes them throw NullPointerException.
     */
    private Drawable mDrawable;

    /**
     * Goes through setWrappedDrawable so the callback link is set up the same way as on a later
     * swap.
     */
    public DrawableWrapper(Drawable wrapped) {
        setWrappedDrawable(wrapped);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws within the wrapped drawable's own bounds, which onBoundsChange keeps equal to this
        // wrapper's.
        this.mDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the wrapped drawable's bounds equal to this wrapper's, so it draws exactly where
        // the wrapper is placed.
        this.mDrawable.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        // The flags are set only on the wrapped drawable, since super is not called, and
        // getChangingConfigurations reads them back from there.
        this.mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return this.mDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        this.mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        this.mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.mDrawable.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return this.mDrawable.isStateful();
    }

    @Override
    public boolean setState(int[] state) {
        // State lives only on the wrapped drawable, because super is not called; getState below
        // reads it from there.
        return this.mDrawable.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns whether the wrapped drawable's level change needs a redraw.
        return this.mDrawable.setLevel(level);
    }

    @Override
    public int[] getState() {
        return this.mDrawable.getState();
    }

    @Override
    public void jumpToCurrentState() {
        // DrawableCompat lets the call pass through on API levels where the framework method is
        // missing.
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.mDrawable);
    }

    @Override
    public Drawable getCurrent() {
        // Returns the wrapped drawable's current drawable, not this wrapper, so callers reach past
        // the wrapper.
        return this.mDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.mDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        // Opacity, region, sizes and padding all come from the wrapped drawable, so a layout
        // measures the wrapper exactly as it would the wrapped one.
        return this.mDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return this.mDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.mDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return this.mDrawable.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Invalidation and scheduling from the wrapped drawable are re-raised as this wrapper's
        // own, so whatever holds the wrapper reacts. The who argument is ignored.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // scheduleSelf goes through this wrapper's own callback, so the wrapped drawable's
        // animations run only while whatever holds the wrapper has set a callback on it.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        // The DrawableCompat calls from here on let mirroring, tint and hotspots pass through on
        // API levels that lack these Drawable methods.
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.mDrawable, mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.mDrawable);
    }

    @Override
    public void setTint(int tintColor) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.mDrawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.mDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.mDrawable, tintMode);
    }

    @Override
    public void setHotspot(float x, float y) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.mDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.mDrawable, left, top, right, bottom);
    }

    /**
     * Swaps the wrapped drawable. The old one's callback is cleared so it stops invalidating this
     * wrapper, and the new one reports through it. Null is accepted but leaves the forwarding
     * methods throwing.
     */
    public void setWrappedDrawable(Drawable drawable) {
        if (this.mDrawable != null) {
            this.mDrawable.setCallback(null);
        }
        this.mDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }
}
