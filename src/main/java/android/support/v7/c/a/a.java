package android.support.v7.c.a;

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
public class a extends Drawable implements Drawable.Callback {
    /**
     * Every override forwards to this drawable, so it must be non-null before any call; a null
     * from the constructor makes them throw NullPointerException.
     */
    private Drawable a_3;

    public a(Drawable wrapped) {
        a(wrapped);
    }

    @Override
    public void draw(Canvas canvas) {
        this.a_3.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the wrapped drawable's bounds equal to this wrapper's, so it draws exactly where
        // the wrapper is placed.
        this.a_3.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        this.a_3.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return this.a_3.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        this.a_3.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.a_3.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        this.a_3.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.a_3.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return this.a_3.isStateful();
    }

    @Override
    public boolean setState(int[] state) {
        return this.a_3.setState(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns whether the wrapped drawable's level change needs a redraw.
        return this.a_3.setLevel(level);
    }

    @Override
    public int[] getState() {
        return this.a_3.getState();
    }

    @Override
    public void jumpToCurrentState() {
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.a_3);
    }

    @Override
    public Drawable getCurrent() {
        return this.a_3.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.a_3.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return this.a_3.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return this.a_3.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.a_3.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.a_3.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.a_3.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.a_3.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return this.a_3.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Invalidation and scheduling from the wrapped drawable are re-raised as this wrapper's
        // own, so whatever holds the wrapper reacts. The who argument is ignored.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.a_3, mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.a_3);
    }

    @Override
    public void setTint(int tintColor) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.a_3, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.a_3, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.a_3, tintMode);
    }

    @Override
    public void setHotspot(float x, float y) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.a_3, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.a_3, left, top, right, bottom);
    }

    /**
     * Swaps the wrapped drawable. The old one's callback is cleared so it stops invalidating this
     * wrapper, and the new one reports through it. Null is accepted but leaves the forwarding
     * methods throwing.
     */
    public void a(Drawable drawable) {
        if (this.a_3 != null) {
            this.a_3.setCallback(null);
        }
        this.a_3 = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }
}
