package com.alrivo.instafollower.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;

/**
 * An image cropped to a circle, with a border whose width (dp) is shared by all of them.
 */
public class CircleRoundedImageView extends ImageView {

    /**
     * Static, so setStrokeWidth changes the border of every instance the next time it draws.
     */
    private static int strokeWidth = 1;

    public CircleRoundedImageView(Context context) {
        super(context);
    }

    public CircleRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int size = Math.min(getWidth(), getHeight());
        // With no drawable, zero size, or a drawable with no intrinsic size (a ColorDrawable
        // reports -1), this falls back to plain ImageView drawing.
        if (drawable == null || size == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(bitmapCanvas);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Uses a center crop: the larger factor makes the short side fill the circle. A 200x100
        // bitmap in a 50px view gives a scale of 0.5, so 100x50, shifted 25px left.
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float border = AppUtils.dpToPx(strokeWidth);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f;
        // The image is inset by the full border width. The ring is drawn at radius - border/2
        // because a stroke is centered on its path, so it ends at the view's edge.
        canvas.drawCircle(cx, cy, radius - border, paint);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);
        borderPaint.setColor(AppUtils.getColor(R.color.white));
        canvas.drawCircle(cx, cy, radius - border / 2, borderPaint);
    }
}
