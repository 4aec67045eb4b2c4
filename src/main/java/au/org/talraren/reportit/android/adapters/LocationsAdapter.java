/*
 * Lists HazardLocation names in a RecyclerView and marks rows whose positions are in
 * selectedLocations with a checkbox and a blue tint that fades with position. Rows report taps
 * through ListCallbacks. Callers change selectedLocations and notify the adapter to redraw.
 * buildData must run before the count is requested or clear is called, because the list starts
 * null.
 */
package au.org.talraren.reportit.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.HazardLocation;

import java.util.ArrayList;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {
    private ArrayList<HazardLocation> _locations;

    private Context _context;
    private ListCallbacks _listener;

    /**
     * Holds row positions, not locations; contains(position) in onBindViewHolder boxes the int to
     * match.
     */
    public ArrayList<Integer> selectedLocations = new ArrayList<Integer>();

    public LocationsAdapter(Context context, ListCallbacks listener) {
        _context = context;
        _listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(_context).inflate(R.layout.list_item_location, parent, false);
        return new ViewHolder(itemView, _listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        HazardLocation location = _locations.get(position);

        viewHolder.lineOne.setText(location.name);

        if (selectedLocations.contains(position)) {
            // Worked example: position 0 gives alpha 1.0, or ff. Position 3 gives 0.5, or 7f,
            // making the color #7fd9e8f3. Position 5 gives 0.167, which is raised to the 0.2
            // floor, or 33.
            String hexValue = alphaToHex(alphaValueIndex(position, 6, .2f));
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#" + hexValue + "d9e8f3"));
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        }
        else {
            // The background is cleared because a recycled row may still carry the tint of a
            // selected row.
            viewHolder.itemView.setBackgroundDrawable(null);
            viewHolder.checkbox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return _locations.size();
    }

    public void buildData(ArrayList<HazardLocation> locations) {
        _locations = locations;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list passed to buildData itself, so the caller's list is emptied too.
        _locations.clear();
        notifyDataSetChanged();
    }

    public HazardLocation getItem(int position) {
        return _locations.get(position);
    }

    public String alphaToHex(float alpha) {
        if (alpha > 1) alpha = 1.0f;
        if (alpha < 0) alpha = Float.NaN;
        // Truncates to the range 0–255. Values below 16 would give a single hex digit, which the
        // 0.2 floor from alphaValueIndex (51, hex 33) keeps from happening here.
        String hex8 = Integer.toHexString((int)(alpha * 255));
        App.log("Hex: " + hex8);

        return hex8;
    }

    public float alphaValueIndex(int index, int limit, float max) {
        // Falls by 1/limit per index from 1.0 and is clamped from below at max; with limit 6 and
        // max 0.2, every index from 5 on gets 0.2.
        float alpha = 1.0f - (1.0f / (float)limit) * (float)index;

        if (alpha > max) {
            return alpha;
        }

        return max;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lineOne;
        public ImageView checkbox;

        public ListCallbacks listener;

        public ViewHolder(View itemView, ListCallbacks listener) {
            super(itemView);

            this.listener = listener;

            lineOne = (TextView) itemView.findViewById(R.id.line_one);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed, so the callback can receive -1.
            listener.onListItemClicked(view, getAdapterPosition());
        }
    }

    public interface ListCallbacks {
        void onListItemClicked(View view, int position);
    }
}
