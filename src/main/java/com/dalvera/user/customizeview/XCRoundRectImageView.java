/*
 * An ImageView that draws bitmap content with rounded corners. For a BitmapDrawable, onDraw builds
 * a rounded copy of the bitmap with makeRound and stretches the copy over the view bounds. Any
 * other drawable uses normal ImageView drawing. makeRound and onDraw share one Paint, so onDraw
 * resets it after makeRound leaves SRC_IN set.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {

    private Paint paint = new Paint();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Paints an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only
     * pixels inside the mask remain. round is measured in bitmap pixels, so the visible rounding
     * changes with how far the bitmap is scaled.
     */
    private Bitmap makeRound(Bitmap bitmap, int round) {
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent leaves the pixels outside the mask empty.
        canvas.drawARGB(0, 0, 0, 0);
        // SRC_IN uses only the mask's alpha, so this colour never shows.
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, round, round, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if(drawable instanceof BitmapDrawable){
            // Only BitmapDrawable content reaches here; other drawables use the default draw.
            Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
            // A new rounded bitmap is built on every draw, with a fixed 20 px radius.
            bmp = makeRound(bmp, 20);

            srcRect.setEmpty();
            srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            dstRect.setEmpty();
            // The destination is the whole view, so this path does not apply the scale type or
            // padding.
            dstRect.set(0, 0, getWidth(), getHeight());
            // Clears the SRC_IN mode left by makeRound so the result draws normally.
            paint.reset();
            canvas.drawBitmap(bmp, srcRect, dstRect, paint);
        }else {
            // Non-bitmap drawables keep the standard ImageView drawing.
            super.onDraw(canvas);
        }
    }

}
