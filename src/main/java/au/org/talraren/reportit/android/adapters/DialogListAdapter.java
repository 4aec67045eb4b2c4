/*
 * Shows a fixed array of strings as rows in list_item_dialog and reports a tap on a row to a
 * ListCallbacks along with that row's position.
 */
package au.org.talraren.reportit.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.org.talraren.reportit.android.R;

public class DialogListAdapter extends BaseAdapter {
    private String[] _data;
    private Context _context;
    private ListCallbacks _listener;

    public DialogListAdapter(Context context, String[] data, ListCallbacks listener) {
        super();

        _context = context;
        _data = data;
        _listener = listener;
    }

    @Override
    public int getCount() {
        return _data.length;
    }

    @Override
    public String getItem(int position) {
        return _data[position];
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; the title view is looked up on every bind because
        // no holder is kept.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_dialog, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.text1);
        title.setText(_data[position]);

        // A new listener is set on each bind, so a recycled row reports its current position and
        // not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _listener.onListItemClicked(view, position);
            }
        });

        return convertView;
    }

    public interface ListCallbacks {
        void onListItemClicked(View view, int position);
    }
}
