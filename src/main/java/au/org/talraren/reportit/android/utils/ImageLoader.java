package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.Media;

/**
 * Shows a media item's thumbnail in an ImageView, decoded off the main thread.
 */
public class ImageLoader {
    private static final int MAX_SIDE = 512;

    /**
     * Decodes thumbPath, else the file the uri points at; no_photo when there is none. A view
     * tagged with other media by the time the bitmap arrives keeps what it shows.
     */
    public void loadBitmap(final Context context, final Media media, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String path = media.thumbPath != null ? media.thumbPath : MediaUtils.getPathFromUri(context, media.type, media.uri);

                if (path == null) {
                    return null;
                }

                // Read the bounds first, so a large photo is decoded at a fraction of its size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;

                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (imageView.getTag() != null && imageView.getTag() != media) {
                    return;
                }

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                else {
                    imageView.setImageResource(R.drawable.no_photo);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
