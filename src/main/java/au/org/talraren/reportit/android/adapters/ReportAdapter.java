/*
 * Feeds a RecyclerView with one row per Report plus a single footer row at the end. getItemCount
 * adds one slot to the report count and getItemViewType marks the last position as the footer, so
 * onCreateViewHolder inflates either a report row or the footer and onBindViewHolder fills it.
 * Clicks and long clicks on report rows, and clicks on the footer, are passed to the ListCallbacks
 * given to the constructor. The report list comes from buildData, which must run before the list
 * is laid out, since counting and binding read that list directly.
 */
package au.org.talraren.reportit.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.Color;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.ImageLoader;
import au.org.talraren.reportit.android.utils.TimeUtils;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View-type codes produced by getItemViewType and switched on in onCreateViewHolder.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_FOOTER = 0;

	private Context _context;
	private ArrayList<Report> _reports;
	private ListCallbacks _listener;
	/**
	 * Template for the status badge; onBindViewHolder tints a new drawable built from its constant
	 * state instead of tinting this one.
	 */
	private Drawable _statusBackground;

	/**
	 * Holds the views of one report row; the row view itself is registered as both click and
	 * long-click listener, forwarding to the adapter's ListCallbacks.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		public ListCallbacks listener;
		public TextView lineOne;
		public TextView lineTwo;
		public TextView lineThree;
		public ImageView photo;

		public ItemViewHolder(View view, ListCallbacks itemListener) {
			super(view);
			listener = itemListener;
			lineOne = (TextView) view.findViewById(R.id.line_one);
			lineTwo = (TextView) view.findViewById(R.id.line_two);
			lineThree = (TextView) view.findViewById(R.id.line_three);
			photo = (ImageView) view.findViewById(R.id.image1);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The adapter position of a report row is also its index in the report list, because
			// the footer is always last.
			listener.onListItemClicked(v, getAdapterPosition());
		}

		@Override
		public boolean onLongClick(View v) {
			// The callback's return value decides whether the long click is consumed.
			return listener.onListItemLongClicked(v, getAdapterPosition());
		}
	}

	/**
	 * Footer row holder; its click carries no position, since there is only one footer.
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ListCallbacks listener;
		public TextView lineOne;

		public FooterViewHolder(View view, ListCallbacks itemListener) {
			super(view);
			listener = itemListener;
			lineOne = (TextView) view.findViewById(R.id.info_text);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			listener.onFooterItemClicked(v);
		}
	}

	public interface ListCallbacks {
		void onListItemClicked(View view, int position);
		boolean onListItemLongClicked(View view, int position);
		void onFooterItemClicked(View view);
	}

	public ReportAdapter(Context context, ListCallbacks listener) {
		_context = context;
		_listener = listener;
		_statusBackground = context.getResources().getDrawable(R.drawable.rounded_corners);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any other view type, but getItemViewType only yields the two codes
		// handled here.
		RecyclerView.ViewHolder holder = null;
		View view;

		switch(viewType) {
			case TYPE_ITEM: {
				// attachToRoot is false because RecyclerView adds the row to the parent itself.
				view = LayoutInflater.from(_context).inflate(R.layout.list_item_report, parent, false);
				holder = new ItemViewHolder(view, _listener);

				break;
			}
			case TYPE_FOOTER: {
				view = LayoutInflater.from(_context).inflate(R.layout.list_item_report_footer, parent, false);
				holder = new FooterViewHolder(view, _listener);
				break;
			}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof ItemViewHolder) {
			// Only positions before the footer get an ItemViewHolder, so position is always a
			// valid index into the report list here.
			Report item = _reports.get(position);
			ItemViewHolder view = (ItemViewHolder)holder;
			view.lineOne.setText(item.getLocationString());
			view.lineTwo.setText(item.getStatusString());

			Drawable drawable = _statusBackground.getConstantState().newDrawable();
			// SRC_ATOP paints the status colour only over the drawable's existing pixels, so the
			// rounded shape is kept.
			drawable.setColorFilter(item.getStatusColor(), PorterDuff.Mode.SRC_ATOP);
			view.lineTwo.setBackgroundDrawable(drawable);

			// The dates are compared by reference: the Updated line is left out only when both
			// getters return the same Date object, and a separate Date with the same time still
			// adds it.
			view.lineThree.setText(TimeUtils.getRelativeDate(_context, item.getDateSubmitted().getTime(), "Reported ", false) +
				(item.getDateUpdated() == item.getDateSubmitted() ? "" :
				TimeUtils.getRelativeDate(_context, item.getDateUpdated().getTime(), "\nUpdated ", false)));

			// Only the first media entry is shown as the thumbnail.
			if(item.media != null && item.media.size() != 0) {
				ImageLoader imageLoader = new ImageLoader();
				imageLoader.loadBitmap(_context, item.media.get(0), view.photo);
			}
			else {
				// Setting the placeholder also replaces any photo left on a recycled row.
				view.photo.setImageResource(R.drawable.no_photo);
			}
		}
		else if(holder instanceof FooterViewHolder) {
			FooterViewHolder footer = (FooterViewHolder)holder;
			// Only the Read more... part of the footer text takes the button colour.
			setColor(footer.lineOne, "Use this app to report anything unsafe or hazardous that you find at the Riverbend Medical Centre. Read more...", "Read more...", Color.buttonColor);
		}
	}

	@Override
	public int getItemCount() {
		// One extra slot for the footer, so an empty report list still gives a count of 1, the
		// footer alone.
		return _reports.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
	}

	public boolean isPositionFooter (int position) {
		// With 3 reports the count is 4, so position 3 is the footer and positions 0 to 2 are
		// reports.
		return position == getItemCount() - 1;
	}

	public void buildData(ArrayList<Report> reports) {
		// The list is kept by reference, and getItemCount reads it, so this must run before the
		// RecyclerView asks for items.
		_reports = reports;
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the same list object the caller passed to buildData.
		_reports.clear();
		notifyDataSetChanged();
	}

	public Report getItem(int position) {
		return _reports.get(position);
	}

	private void setColor(TextView textView, String fulltext, String subtext, int color) {
		textView.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable)textView.getText();
		// The span covers the first occurrence of subtext; subtext must occur in fulltext, because
		// indexOf otherwise gives -1 and the span start would be out of range.
		int i = fulltext.indexOf(subtext);
		str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
