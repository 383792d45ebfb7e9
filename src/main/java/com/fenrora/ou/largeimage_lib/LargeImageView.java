/*
 * Displays a possibly huge image without loading it whole: a BitmapRegionDecoder reads the stream
 * once, and each draw decodes only the window rect, in image pixels, that fits the view. Touch
 * drags move that window, clampRect keeps it inside the image and no larger than the view, and the
 * view asks to be measured at the image's own size. setImage swaps the decoder and resets the
 * window to the top-left corner.
 */
package com.fenrora.ou.largeimage_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image at its natural size, decoding only the visible region; drag to see the rest.
 */
public class LargeImageView extends View {

    private final Rect rect = new Rect();
    /**
     * RGB_565 halves the memory of each decoded region compared with ARGB_8888, at the cost of
     * transparency.
     */
    private final BitmapFactory.Options options = new BitmapFactory.Options();
    private BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    private float lastX;
    private float lastY;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /** Shows the image read from the stream, which is closed; a stream that can't be decoded leaves the view empty. */
    public void setImage(InputStream is) {
        // Frees the old decoder's native memory before its reference is replaced.
        if (decoder != null) {
            decoder.recycle();
        }
        decoder = null;
        imageWidth = 0;
        imageHeight = 0;
        try {
            decoder = BitmapRegionDecoder.newInstance(is, false);
            if (decoder != null) {
                imageWidth = decoder.getWidth();
                imageHeight = decoder.getHeight();
            }
        } catch (IOException e) {
            decoder = null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
        // Restarts at the top-left; clampRect then sizes the window, which stays empty while the
        // view has no size yet.
        rect.set(0, 0, 0, 0);
        clampRect();
        // The measured size comes from the image dimensions, so a new image needs a new layout
        // pass.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(imageWidth, widthMeasureSpec),
                resolveSize(imageHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger movement is inverted: dragging left moves the window right in the image.
                // Only the rounded step is taken off lastX and lastY, so fractions carry over:
                // moving from 100 to 98.6 scrolls 1px and leaves lastX at 99.
                int dx = Math.round(lastX - event.getX());
                int dy = Math.round(lastY - event.getY());
                lastX -= dx;
                lastY -= dy;
                rect.offset(dx, dy);
                clampRect();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Keeps the visible region the size of the view (at most the image) and inside the image. */
    private void clampRect() {
        // Example: a 400x800 view over a 1000x600 image gives a 400x600 window whose left stays
        // within 0..600 and whose top is held at 0.
        int w = Math.min(getWidth(), imageWidth);
        int h = Math.min(getHeight(), imageHeight);
        int left = Math.max(0, Math.min(rect.left, imageWidth - w));
        int top = Math.max(0, Math.min(rect.top, imageHeight - h));
        rect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clampRect();
        // An empty window, from no image or a zero-sized view, is never passed to decodeRegion.
        if (decoder == null || rect.isEmpty()) {
            return;
        }
        // Decoded afresh on every draw; no bitmap is kept between frames.
        Bitmap bitmap = decoder.decodeRegion(rect, options);
        if (bitmap != null) {
            // An image narrower than the view is centred horizontally, e.g. 300px wide in a 400px
            // view starts at x 50; it is always drawn from the top.
            int left = imageWidth < getWidth() ? (getWidth() - imageWidth) / 2 : 0;
            canvas.drawBitmap(bitmap, left, 0, null);
        }
    }
}
