/*
 * Computes a source rectangle, which CROP narrows to the destination's aspect ratio, and a
 * destination rectangle, which FIT shrinks to the source's aspect ratio. It then draws one into
 * the other on a new ARGB_8888 bitmap. The input bitmap is only read.
 */
package garmevo.infogeonlib.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a given size: CROP fills the size and cuts off what sticks out, FIT keeps
 * the whole picture inside the size.
 */
public class ImageScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Returns a new bitmap that the caller owns. With FIT the result can be smaller than dstWidth
     * by dstHeight in one dimension; with CROP it is exactly that size. A zero or negative
     * destination size makes Bitmap.createBitmap throw.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG turns on bitmap filtering while scaling, which gives smoother results
        // than nearest-pixel sampling.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * For CROP, this takes the centered part of the source that has the destination's aspect
     * ratio. Example: source 400x200 into 100x100 gives aspects 2 and 1, a width of 200*1 = 200, a
     * left edge of (400-200)/2 = 100, and Rect(100,0,300,200). FIT uses the whole source.
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    /**
     * For FIT, one side keeps the requested size and the other is scaled by the source aspect.
     * Example: source 400x200 into 100x100 gives 100 by 100/2 = 50, and source 200x400 gives
     * 100*0.5 = 50 by 100. Math.max(1, ...) keeps a very thin source from producing a zero-size
     * bitmap, which createBitmap would reject. CROP keeps the full destination size.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
