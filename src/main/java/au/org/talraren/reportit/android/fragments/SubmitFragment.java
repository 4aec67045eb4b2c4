/*
 * Shows a read-only summary of a report. It is either the last page of the report pager, where it
 * shows the shared Report.getInstance(), or a review screen for a report passed in as a serialized
 * argument. onAttach picks the report and sets _submittedReport. onCreate and onCreateView read
 * that flag to add the options menu, toolbar and status frame. updateViews fills the text fields
 * and syncs the media thumbnails. It runs once from onCreateView and again on each onPageSelected
 * call, so changes made on other pages appear here.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.org.talraren.reportit.android.OnPageSelectedListener;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.ImageLoader;

import net.velbeza.android.utilities.Device;

public class SubmitFragment extends ValidatingFragment implements OnPageSelectedListener
{
	private static final String ARG_PAGE_TITLE = "page_title";
	private static final String ARG_REPORT = "report";
	/**
	 * True when a report arrived in the arguments (review mode). It is set in onAttach before
	 * onCreate and onCreateView read it, which the fragment lifecycle order guarantees.
	 */
	boolean _submittedReport;
	private View _rootView;
	private Report _report;

	/**
	 * Used for the Submit page of the pager. With no ARG_REPORT key, onAttach falls back to the
	 * shared Report instance.
	 */
	public static SubmitFragment newInstance(String pageTitle)
	{
		SubmitFragment fragment = new SubmitFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, pageTitle);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The report travels in the arguments Bundle through putSerializable, so Report must be
	 * Serializable. onAttach reads it back from the Bundle.
	 */
	public static SubmitFragment newInstance(String pageTitle, Report report)
	{
		SubmitFragment fragment = new SubmitFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, pageTitle);
		args.putSerializable(ARG_REPORT, report);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The summary has no input to check, so it starts valid. The pager's validation dialog is
		// then not shown for this page unless toggleValidity changes the flag.
		_isValid = true;

		if (getArguments().containsKey(ARG_REPORT)) {
			_report = (Report) getArguments().getSerializable(ARG_REPORT);
			_submittedReport = true;
		} else {
			_report = Report.getInstance();
			_submittedReport = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only review mode gets an options menu, so the up arrow reaches onOptionsItemSelected
		// here. On the pager's Submit page the parent ViewPagerFragment handles the menu.
		if (_submittedReport) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_rootView = inflater.inflate(R.layout.fragment_submit, container, false);

		// Customise the layout depending on whether we are viewing or submitting the report

		if (_submittedReport) {
			Toolbar toolbar = (Toolbar) _rootView.findViewById(R.id.toolbar);
			toolbar.setVisibility(View.VISIBLE);

			((MainActivity) getActivity()).setSupportActionBar(toolbar);
			((MainActivity) getActivity()).getSupportActionBar().setTitle("Review");
			((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Review mode shows the status history filled from getHistoryString and hides the
			// review frame.
			_rootView.findViewById(R.id.status_frame).setVisibility(View.VISIBLE);
			_rootView.findViewById(R.id.review_frame).setVisibility(View.GONE);
		}

		// This is the first fill. Earlier onPageSelected calls return early because _rootView is
		// still null.
		updateViews();

		return _rootView;
	}

	/**
	 * This is called on every page selection, possibly before the view exists, hence the guard.
	 * Text is reset on every call, thumbnails are added for media not yet shown and removed for
	 * media no longer in the report.
	 */
	private void updateViews()
	{
		if (_rootView == null) {
			return;
		}

		((TextView) _rootView.findViewById(R.id.category_value)).setText(_report.category.name);

		// Parent frame containing Hazard Type button and value
		View typeHolder = _rootView.findViewById(R.id.type_holder);

		// If category has hazard types...
		if (_report.hasHazardTypes()) {
			// The hazard type row is shown and _report.type is read only when the category has
			// hazard types.
			typeHolder.setVisibility(View.VISIBLE);

			((TextView) _rootView.findViewById(R.id.type_value)).setText(_report.type.name);
		}
		else {
			typeHolder.setVisibility(View.GONE);
		}

		((TextView) _rootView.findViewById(R.id.description_value)).setText(_report.hazardDescription);

		((TextView) _rootView.findViewById(R.id.location_value)).setText(_report.getLocationString());
		((TextView) _rootView.findViewById(R.id.status_value)).setText(_report.getHistoryString(getActivity()));

		LinearLayout mediaFrame = (LinearLayout) _rootView.findViewById(R.id.media_frame);

		((TextView) _rootView.findViewById(R.id.name_value)).setText(_report.name);
		((TextView) _rootView.findViewById(R.id.phone_value)).setText(_report.phoneNumber);
		((TextView) _rootView.findViewById(R.id.email_value)).setText(_report.email);

		// The "no media" placeholder follows the media count and is updated before the mediaFrame
		// null check, so it stays correct even without a thumbnail strip.
		if (_report.media.size() == 0) {
			_rootView.findViewById(R.id.no_media).setVisibility(View.VISIBLE);
		}
		else {
			_rootView.findViewById(R.id.no_media).setVisibility(View.GONE);
		}

		// findViewById returns null if the inflated layout has no media_frame; thumbnail syncing
		// is then skipped.
		if (mediaFrame == null) {
			return;
		}

		// Walks backwards so removeViewAt does not shift the children still to be visited. With
		// children A, B, C where B was removed: i=2 keeps C, i=1 removes B, i=0 keeps A. A forward
		// walk would skip the child after a removal. contains compares tags with equals.
		for (int i = mediaFrame.getChildCount() - 1; i >= 0; i--) {
			if (!_report.media.contains(mediaFrame.getChildAt(i).getTag())) {
				mediaFrame.removeViewAt(i);
			}
		}

		// Adds a thumbnail for each media item that has no matching child, so repeated calls do
		// not duplicate views. The match uses reference equality (==) on the tag.
		for (Media media : _report.media) {
			boolean alreadyExists = false;

			for (int i = 0; i < mediaFrame.getChildCount(); i++) {
				if (mediaFrame.getChildAt(i).getTag() == media) {
					alreadyExists = true;
					break;
				}
			}

			if (!alreadyExists) {
				ImageView view = new ImageView(getActivity());
				// Each thumbnail is 96 by 96 with 4 on each side, all passed through
				// Device.toPixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Device.toPixels(96), Device.toPixels(96));
				params.leftMargin = Device.toPixels(4);
				params.rightMargin = Device.toPixels(4);
				view.setLayoutParams(params);
				// The tag ties the view to its Media object; both sync passes compare against it.
				view.setTag(media);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mediaFrame.addView(view);

				// The bitmap is loaded into a view already added to the frame.
				new ImageLoader().loadBitmap(getActivity(), media, view);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		// The up arrow in review mode pops the back stack to leave the review screen.
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called by ViewPagerFragment.onPageSelected for every page change, so the summary reflects
	 * edits made on other pages.
	 */
	@Override
	public void onPageSelected(int position)
	{
		updateViews();
	}

	/**
	 * Both messages are null because this page sets itself valid in onAttach.
	 */
	@Override
	public String invalidTitle() {
		return null;
	}

	@Override
	public String invalidMessage() {
		return null;
	}
}
