/*
 * An attached photo or video. It is created either from a local URI, when its size and file name
 * are read through MediaUtils, or from a server JSON object, when its type comes from the MIME
 * type and its URI from "urlPath". clearCache deletes the thumbnail file only when canDelete is
 * set.
 */
package au.org.talraren.reportit.android.models;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.utils.MediaUtils;

import java.io.File;
import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class Media implements Serializable {

    public enum MediaType {
        PHOTO,
        VIDEO
    }
    public MediaType type;
    public String uri;
    public String thumbPath;
    public String fileSize;
    public String fileName;
    /**
     * Defaults to false, so a thumbnail file is kept unless code marks it as deletable.
     */
    public boolean canDelete = false;

    public Media(MediaType type, String uri) {
        this.type = type;
        this.uri = uri;
        // The URI is resolved to a file path separately for the size and for the name.
        fileSize = MediaUtils.getFileSizeFromPath(MediaUtils.getPathFromUri(App.CONTEXT, type, uri));
        fileName = MediaUtils.getFileNameFromPath(MediaUtils.getPathFromUri(App.CONTEXT, type, uri));
    }

    /**
     * A MIME type containing neither "image" nor "video" leaves type null. A missing "urlPath"
     * leaves uri null.
     */
    public Media(JsonObject mediaObject) {
        if (mediaObject.getString("mimeType") != null) {
            String mimeType = mediaObject.getString("mimeType");
            if (mimeType.contains("image")) {
                type = MediaType.PHOTO;
            } else if (mimeType.contains("video")) {
                type = MediaType.VIDEO;
            }
        }
        if (mediaObject.getString("urlPath") != null) {
            uri = mediaObject.getString("urlPath");
        }
    }

    public void clearCache() {
        // delete the cached thumbnail file if it may be deleted
        String path = MediaUtils.getPathFromUri(App.CONTEXT, type, thumbPath);
        if (path != null) {
            if (canDelete) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
