package net.velbeza.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapUtils {
    // CREATION

    /**
     * Creates a pixel bitmap for the supplied color.
     *
     * @param color Color
     * @return Pixel bitmap
     */
    public static Bitmap bitmapWithColor(int color) {
        // A 1x1 bitmap of the single color.
        return bitmapWithColor(color, new Size(1, 1));
    }

    /**
     * Creates a bitmap for the supplied color with the supplied size.
     *
     * @param color Color
     * @param size  Size
     * @return Bitmap
     */
    public static Bitmap bitmapWithColor(int color, Size size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // RESIZING

    /**
     * Enumeration to define the possible resize modes.
     */
    public enum ResizeMode {
        SCALE_TO_FILL,
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    /**
     * Scales a given bitmap for the supplied size. The resize mode defines whether the bitmap is stretched, fitted
     * inside or scaled and cropped to fill up the whole area.
     *
     * @param bitmap     Original bitmap
     * @param size       Target size
     * @param resizeMode Resize mode
     * @return Bitmap
     */
    public static Bitmap resize(Bitmap bitmap, Size size, ResizeMode resizeMode) {
        // Returns the same instance when no resize is needed, so callers must not recycle the
        // input and the result as separate bitmaps.
        if (size.width == bitmap.getWidth() && size.height == bitmap.getHeight())
            // No need to resize
            return bitmap;

        Bitmap resizedBitmap;
        Size originalSize = new Size(bitmap.getWidth(), bitmap.getHeight());

        // Determine scale factors
        float factorWidth = (float) size.width / originalSize.width;
        float factorHeight = (float) size.height / originalSize.height;

        // Setup the new bitmap
        resizedBitmap = null;
        Canvas canvas;

        // Any mode without its own case, such as SCALE_TO_FILL, stretches each axis independently.
        switch (resizeMode) {
            default:
            case SCALE_TO_FILL:
                resizedBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resizedBitmap);
                Matrix resizeMatrix = new Matrix();
                resizeMatrix.postScale(factorWidth, factorHeight);
                canvas.drawBitmap(bitmap, resizeMatrix, null);
                break;

            // For 200x100 into 100x100: FIT uses min(0.5, 1.0) = 0.5, giving 100x50 centred at y
            // offset 25. FILL uses 1.0, giving 200x100 anchored top-left, so the right half is
            // cropped.
            case SCALE_ASPECT_FILL:
            case SCALE_ASPECT_FIT:
                float scale = (resizeMode == ResizeMode.SCALE_ASPECT_FILL) ? Math.max(factorWidth, factorHeight) : Math.min(factorWidth, factorHeight);
                resizedBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(resizedBitmap);
                Matrix transformMatrix = new Matrix();
                transformMatrix.postScale(scale, scale);

                if (resizeMode == ResizeMode.SCALE_ASPECT_FIT) {
                    float scaledWidth = originalSize.width * scale;
                    float scaledHeight = originalSize.height * scale;
                    // Only FIT is centred. FILL gets no translation and overflows to the right and
                    // bottom.
                    transformMatrix.postTranslate(Math.round((size.width - scaledWidth) / 2), Math.round((size.height - scaledHeight) / 2));
                }

                canvas.drawBitmap(bitmap, transformMatrix, null);
                break;
        }

        return resizedBitmap;
    }
}
