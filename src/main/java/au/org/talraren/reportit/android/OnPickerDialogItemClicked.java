/*
 * Callback for a picker dialog choice, giving the media type and item index.
 */
package au.org.talraren.reportit.android;

import au.org.talraren.reportit.android.models.Media;

public interface OnPickerDialogItemClicked {

    void onItemClick(Media.MediaType mediaType, int index);

}
