/*
 * Shows the home screen: a prompt linking to help when AppData holds no submitted reports,
 * otherwise a list of them, plus a button in both layouts that starts a new report. The
 * ReportAdapter is built in onCreate from AppData's submittedReports and rebuilt in every
 * onResume, so onCreateView only has to attach it. Item clicks, long clicks and footer clicks come
 * back through ReportAdapter.ListCallbacks, and each navigates by asking MainActivity to swap
 * fragments. Archiving the last report replaces this fragment with a new instance, so the choice
 * of layout is made again.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.Color;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.adapters.ReportAdapter;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.DialogUtils;

public class MainFragment extends Fragment implements
		ReportAdapter.ListCallbacks {	
	/**
	 * Created in onCreate and kept across view recreation; updateViews checks for null so it does
	 * nothing before onCreate has run.
	 */
	private ReportAdapter _reportAdapter;

	/**
	 * Takes no parameters, so the arguments Bundle stays empty.
	 */
	public static MainFragment newInstance() {
		MainFragment f = new MainFragment();
		
		// Fragment arguments
		Bundle args = new Bundle();
		f.setArguments(args);
		
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter gets the activity as context and this fragment as the target of its list
		// callbacks.
		_reportAdapter = new ReportAdapter(getActivity(), this);
		_reportAdapter.buildData(AppData.getInstance().submittedReports);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		View rootView;
		// The layout is chosen once per view creation and is not revisited while the view lives,
		// which is why archiving the last report swaps in a fresh instance.
		if (AppData.getInstance().submittedReports.size() == 0) {
			rootView = inflater.inflate(R.layout.fragment_main_no_reports, container, false);
			TextView infoText = (TextView) rootView.findViewById(R.id.info_text);
			String text = "Use this app to report anything unsafe or hazardous that you find at your Northgate facility. Read more...";
			// Only the "Read more..." part is coloured, but the click listener sits on the whole
			// TextView, so a tap anywhere on the text opens help.
			setColor(infoText,text,"Read more...", Color.buttonColor);
			infoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).swapFragments(HelpFragment.newInstance(), true);
				}
			});
		}
		else {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			RecyclerView recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
			recyclerView.setAdapter(_reportAdapter);
		}

		// This lookup runs after either branch, so both layouts must contain a FrameLayout with id
		// btn_report.
		FrameLayout btnReport = (FrameLayout) rootView.findViewById(R.id.btn_report);
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Report singleton is cleared before the pager opens, so the pager starts from
				// an empty Report rather than whatever it last held.
				Report.getInstance().reset();
				((MainActivity) getActivity()).swapFragments(ViewPagerFragment.newInstance(), true);
			}
		});
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up changes made to submittedReports while another
		// fragment was on screen.
		_reportAdapter.buildData(AppData.getInstance().submittedReports);
	}

	/**
	 * Only notifies the adapter; unlike onResume it does not rebuild the adapter's data from
	 * AppData.
	 */
	public void updateViews() {
		if (_reportAdapter != null) {
			_reportAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onListItemClicked(View view, int position) {
		// The clicked report opens in SubmitFragment with the title "Review".
		Report report = _reportAdapter.getItem(position);
		((MainActivity) getActivity()).swapFragments(SubmitFragment.newInstance("Review", report), true);
	}

	@Override
	public boolean onListItemLongClicked(View v, final int position) {
		// The report is archived only when the dialog's button is clicked; position is final so
		// the callback can use the index that was long-pressed. Returning true consumes the long
		// click.
		DialogUtils.showArchiveDialog(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When the last report is archived, a fresh instance replaces this one so its
				// onCreateView picks the no-reports layout. The adapter's count always includes
				// the footer, so the reports themselves are counted.
				_reportAdapter.getItem(position).archive();
				_reportAdapter.notifyDataSetChanged();
				if (AppData.getInstance().submittedReports.size() == 0) {
					((MainActivity) getActivity()).swapFragments(MainFragment.newInstance(), false);
				}
			}
		});
		
		return true;
	}

	@Override
	public void onFooterItemClicked(View view) {
		((MainActivity) getActivity()).swapFragments(HelpFragment.newInstance(), true);
	}

	/**
	 * subtext must occur in fulltext, and the span covers its first occurrence. Here "Read
	 * more..." is 12 characters at the end of the text, so the span runs from length minus 12 up
	 * to length.
	 */
	private void setColor(TextView view, String fulltext, String subtext, int color) {
		view.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) view.getText();
		int i = fulltext.indexOf(subtext);
		str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
