package au.org.talraren.reportit.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * JPEG bytes at the given quality (0 to 1), lowered step by step until they fit maxBytes.
     */
    public static byte[] jpegImageData(Bitmap bitmap, int maxBytes, float quality) {
        int jpegQuality = (int) (quality * 100);
        byte[] data;

        do {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
            data = stream.toByteArray();
            jpegQuality -= 10;
        } while (data.length > maxBytes && jpegQuality > 0);

        return data;
    }
}
