package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import au.org.talraren.reportit.android.models.Media;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths, names, sizes and orientation of local photo and video files.
 */
public class MediaUtils {

    /**
     * A file: uri gives its path and a content: uri the MediaStore data column of the image or
     * video table. Anything else is taken as a plain path. Null gives null.
     */
    public static String getPathFromUri(Context context, Media.MediaType type, String uri) {
        if (uri == null) {
            return null;
        }

        Uri parsed = Uri.parse(uri);

        if ("file".equals(parsed.getScheme())) {
            return parsed.getPath();
        }

        if ("content".equals(parsed.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};

            try (Cursor cursor = context.getContentResolver().query(parsed, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
            catch (Exception e) {
                // No readable data column
            }

            return null;
        }

        return uri;
    }

    /**
     * A readable size such as "1.2 MB", or null when there is no such file.
     */
    public static String getFileSizeFromPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }

        long bytes = new File(path).length();

        if (bytes < 1024) {
            return bytes + " B";
        }
        else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }

        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    public static String getFileNameFromPath(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * Turns the bitmap upright by the EXIF orientation stored in the file at path.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, String path) throws IOException {
        int degrees;

        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A new JPEG file in the app's external Pictures folder, for the camera to write to.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
