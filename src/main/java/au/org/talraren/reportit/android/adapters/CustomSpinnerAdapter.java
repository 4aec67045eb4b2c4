/*
 * Feeds a spinner from a raw list whose items are HazardCategory or HazardType objects, showing
 * each item's name. getView builds the closed spinner row from spinner_item, and getDropDownView
 * builds the open list rows from spinner_dropdown_item. Both reuse recycled views through a
 * ViewHolder kept in the view's tag. buildData swaps in the whole list and redraws.
 */
package au.org.talraren.reportit.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.HazardCategory;
import au.org.talraren.reportit.android.models.HazardType;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Starts empty, so getCount is 0 before buildData is called; because the list is a raw type,
     * elements of any type are accepted.
     */
    ArrayList _data = new ArrayList();
    private Context _context;

    public CustomSpinnerAdapter(Context context) {
        super();

        _context = context;
    }

    public void buildData(ArrayList data) {
        // Keeps the caller's list itself, so later changes to that list show only after another
        // notifyDataSetChanged.
        _data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String displayString = null;

        // A new view gets its holder stored as its tag, and a recycled view gets its holder back
        // from the tag, which avoids calling findViewById again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            holder = new ViewHolder();

            holder.lineOne = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items of any other type leave displayString null, so the row shows no text.
        if (getItem(position) instanceof HazardCategory) {
            displayString = ((HazardCategory)getItem(position)).name;
        }
        else if (getItem(position) instanceof HazardType) {
            displayString = ((HazardType)getItem(position)).name;
        }

        holder.lineOne.setText(displayString);

        return convertView;
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String displayString = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Same as getView except for the layout, which styles the rows of the open list.
            convertView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            holder = new ViewHolder();

            holder.lineOne = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position) instanceof HazardCategory) {
            displayString = ((HazardCategory)getItem(position)).name;
        }
        else if (getItem(position) instanceof HazardType) {
            displayString = ((HazardType)getItem(position)).name;
        }

        holder.lineOne.setText(displayString);

        return convertView;
    }

    /**
     * Caches the row's text view so rebinding skips the lookup.
     */
    private class ViewHolder {
        TextView lineOne;
    }
}
