/*
 * Lists Media attachments in a RecyclerView. Each row shows the file size, a view or watch label
 * and an icon chosen by type, and a thumbnail loaded by ImageLoader. Taps and long presses go to
 * ListCallbacks with the adapter position. buildData must supply the list before use; removeItem
 * and clear change that same list and redraw every row.
 */
package au.org.talraren.reportit.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.utils.ImageLoader;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    private ArrayList<Media> _media;

    private Context _context;
    private ListCallbacks _listener;

    public MediaAdapter(Context context, ListCallbacks listener) {
        _context = context;
        _listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(_context).inflate(R.layout.list_item_media, parent, false);
        return new ViewHolder(itemView, _listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Media media = _media.get(position);

        // When no size is known, lineOne is emptied so a recycled row shows no earlier size.
        if (media.fileSize != null && media.fileSize.length() != 0) {
            viewHolder.lineOne.setText(media.fileSize);
        } else {
            viewHolder.lineOne.setText("");
        }

        // Any type other than PHOTO gets the video label and icon.
        viewHolder.lineTwo.setText(media.type == Media.MediaType.PHOTO ? "View photo" : "Watch video");
        viewHolder.icon.setImageResource(media.type == Media.MediaType.PHOTO ? R.drawable.photo_icon : R.drawable.video_icon);

        // Tags the thumbnail view with the media it is now bound to before the load starts.
        viewHolder.photo.setTag(media);
        new ImageLoader().loadBitmap(_context, media, viewHolder.photo);
    }

    @Override
    public int getItemCount() {
        return _media.size();
    }

    public void buildData(ArrayList<Media> media) {
        _media = media;
        notifyDataSetChanged();
    }

    public void removeItem(Media media) {
        // Removes the first element equal to media; if none is present, the list is unchanged but
        // the rows are still redrawn.
        _media.remove(media);
        notifyDataSetChanged();
    }

    public void clear() {
        // Clears the caller's list itself, since buildData keeps that reference.
        _media.clear();
        notifyDataSetChanged();
    }

    public Media getItem(int position) {
        return _media.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView lineOne;
        public TextView lineTwo;
        public ImageView photo;
        public ImageView icon;

        public ListCallbacks listener;

        public ViewHolder(View itemView, ListCallbacks listener) {
            super(itemView);

            this.listener = listener;

            lineOne = (TextView) itemView.findViewById(R.id.line_one);
            lineTwo = (TextView) itemView.findViewById(R.id.line_two);
            photo = (ImageView) itemView.findViewById(R.id.image1);
            icon = (ImageView) itemView.findViewById(R.id.image2);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Receives RecyclerView.NO_POSITION (-1) if the row is being removed when tapped.
            listener.onListItemClicked(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no tap follows it; returning false lets
            // the normal click fire as well.
            return listener.onListItemLongClicked(view, getAdapterPosition());
        }
    }

    public interface ListCallbacks {
        void onListItemClicked(View view, int position);
        boolean onListItemLongClicked(View view, int position);
    }
}
