/*
 * Stand-in for ldrawer's DrawerArrowDrawable (com.ikimuhendis.ldrawer), which no registry serves:
 * a plain drawable, three bars, that ActionBarDrawerToggle shows as the action bar's drawer
 * indicator. Subclasses say whether the layout runs right to left.
 */
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public DrawerArrowDrawable(Context context) {
        paint.setColor(0xff607d8b);
        size = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public abstract boolean isLayoutRtl();

    /**
     * Ignores isLayoutRtl; ldrawer's drawable mirrors for right to left and turns into an arrow.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float bar = b.height() / 7f;
        for (int i = 0; i < 3; i++) {
            float top = b.top + bar * (1 + 2 * i);
            canvas.drawRect(b.left + bar, top, b.right - bar, top + bar, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
