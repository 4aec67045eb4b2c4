/*
 * Hosts the report wizard: a ViewPager over five pages, a PagerIndicator strip, a toolbar and a
 * bottom Continue/Submit button. onCreate builds the PagerAdapter once. onCreateView wires the
 * pager, indicator and button. onPageSelected restyles the button, forwards the selection to pages
 * that implement OnPageSelectedListener and tells the other pages they were deselected.
 * submitReport sends the shared Report.getInstance() after the notify-submitter choice. The
 * toolbar up arrow, the cancel item and the back key step back one page or, on the first page,
 * confirm before popping the fragment.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.org.talraren.reportit.android.Color;
import au.org.talraren.reportit.android.OnBackPressedListener;
import au.org.talraren.reportit.android.OnPageSelectedListener;
import au.org.talraren.reportit.android.OnValidationChangedListener;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.activities.MainActivity;
import au.org.talraren.reportit.android.adapters.PagerAdapter;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.DialogUtils;
import au.org.talraren.reportit.android.views.PageDeselectedListener;
import au.org.talraren.reportit.android.views.PagerIndicator;

import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.json.JsonObject;

public class ViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, OnValidationChangedListener, OnBackPressedListener
{
	private PagerAdapter _adapter;
	private ViewPager _viewPager;
	private PagerIndicator _pagerIndicator;
	private View _rootView;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment ViewPagerFragment.
	 */
	public static ViewPagerFragment newInstance()
	{
		ViewPagerFragment fragment = new ViewPagerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the page currently on screen receives the forwarded activity result.
		Fragment fragment = _adapter.getItem(_viewPager.getCurrentItem());

		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Registers this fragment as the activity's back listener so backPressHandled gets back
		// key presses. onResume registers again after each onPause clears it.
		super.onAttach(activity);

		((MainActivity) getActivity()).setOnBackPressListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so the cancel item and the up arrow reach onOptionsItemSelected.
		setHasOptionsMenu(true);

		// Initialize and populate the adapter with fragments to display

		_adapter = new PagerAdapter(getChildFragmentManager());
		// The order of buildData sets the page indices: 0 Location, 1 Info, 2 Photos, 3 Contact, 4
		// Submit. Submit uses the one-argument factory, so it shows the shared Report. The pages
		// are built once here, so a recreated view reuses them.
		_adapter.buildData(LocationFragment.newInstance("Location"));
		_adapter.buildData(InfoFragment.newInstance("Info"));
		_adapter.buildData(MediaFragment.newInstance("Photos"));
		_adapter.buildData(ContactFragment.newInstance("Contact"));
		_adapter.buildData(SubmitFragment.newInstance("Submit"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

		// Display action bar on the top
		((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) _rootView.findViewById(R.id.toolbar));

		// The up arrow arrives as android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Initialize and assign the adapter

		_viewPager = (ViewPager) _rootView.findViewById(R.id.pager);
		// This fragment receives page changes and drives all restyling from onPageSelected.
		_viewPager.setOnPageChangeListener(this);
		_viewPager.setAdapter(_adapter);

		// Display strip to indicate the position of swiping pager
		_pagerIndicator = (PagerIndicator) _rootView.findViewById(R.id.pager_strip);
		_pagerIndicator.setLabels(_adapter.getPageTitles());
		// The count is fixed at 5 to match the five buildData calls and must change with them.
		_pagerIndicator.setPageCount(5);
		// Tapping an indicator label moves the pager. The pager then calls onPageSelected, which
		// updates the indicator, title and button.
		_pagerIndicator.setOnPageSelectedListener(new OnPageSelectedListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				_viewPager.setCurrentItem(position);
			}
		});

		// Set the initial action bar title

		getActionBar().setTitle(_adapter.getPageTitle(0));

		// Listen for taps on the "Continue"/"Submit" button at the bottom of the screen
		((FrameLayout) _rootView.findViewById(R.id.nav_frame)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// If the current page reports invalid, its own title and message are shown in a
				// validation dialog.
				if (!((ValidatingFragment) _adapter.getItem(_viewPager.getCurrentItem())).isValid()) {
					String title = ((ValidatingFragment) _adapter.getItem(_viewPager.getCurrentItem())).invalidTitle();
					String message = ((ValidatingFragment) _adapter.getItem(_viewPager.getCurrentItem())).invalidMessage();
					DialogUtils.showValidationDialog(getActivity(), title, message);
				}

				// On the Submit page, "yes" sets notifySubmitter on the shared report before
				// submitting, and the other button clears it.
				if (_adapter.getItem(_viewPager.getCurrentItem()) instanceof SubmitFragment) {
					// Both choices set notifySubmitter on the shared report before calling
					// submitReport.
					DialogUtils.showNotifySubmitterDialog(getActivity(), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Report.getInstance().notifySubmitter = true;
								submitReport();
							}
						}, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Report.getInstance().notifySubmitter = false;
								submitReport();
							}
						});
				}

				// Advances one page, capped at getCount. On page 2, min(5, 3) = 3. On Submit,
				// min(5, 5) = 5, which ViewPager clamps to the last index, 4.
				_viewPager.setCurrentItem(Math.min(_adapter.getCount(), _viewPager.getCurrentItem() + 1));
			}
		});

		return _rootView;
	}

	/**
	 * Submit the report and display a confirmation or error
	 */
	private void submitReport()
	{
		// The dialog is not cancelable, so the screen stays blocked until the submit callback
		// dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Submitting report...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Submission is asynchronous; the handler reports success or failure.
		Report.getInstance().submit(new JsonObjectResultHandler()
			{
				@Override
				public void onResult(Request request, Response response, JsonObject body, final net.velbeza.android.utilities.http.Error error)
				{
					progressDialog.dismiss();

					// A null error counts as success and picks the dialog's success or failure
					// form.
					DialogUtils.showReportSubmittedDialog(getActivity(), (error == null), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// On success the back listener is cleared before popping, so the
							// activity stops sending back presses to the removed wizard. On
							// failure only the dialog closes and the user stays on Submit.
							if (error == null) {
								((MainActivity) getActivity()).clearBackPressedListener();
								getActivity().getSupportFragmentManager().popBackStack();
							}
							else {
								dialog.dismiss();
							}
						}
					});
				}
			});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Do nothing
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Do nothing
	}

	@Override
	public void onPause()
	{
		// Clearing here keeps back presses from reaching this fragment while it is not in front;
		// onResume registers it again.
		super.onPause();
		((MainActivity) getActivity()).clearBackPressedListener();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).setOnBackPressListener(this);
	}

	/**
	 * Inflate the menu / action bar
	 *
	 * @param menu Menu to inflate
	 * @param inflater Menu inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Update displayed text and tabs when user scrolls to new page. Also call
	 * any registered OnPageSelectedListeners.
	 *
	 * @param position Page index selected
	 */
	@Override
	public void onPageSelected(int position)
	{
		_pagerIndicator.setCurrentPage(position);

		// onPageSelected can run before onCreateView has inflated the layout, so the button
		// restyling is skipped until _rootView exists.
		if (_rootView != null) {
			FrameLayout navFrame = (FrameLayout) _rootView.findViewById(R.id.nav_frame);
			TextView nav = (TextView) _rootView.findViewById(R.id.nav_text);
			ImageView navButton = (ImageView) _rootView.findViewById(R.id.nav_btn);

			// Every page but Submit shows "Continue" with an arrow on the button colour; Submit
			// shows "Submit" with a tick on the theme colour.
			if (!(_adapter.getItem(position) instanceof SubmitFragment)) {
				navFrame.setBackgroundColor(Color.buttonColor);
				nav.setText("Continue");
				navButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
			}
			else {
				navFrame.setBackgroundColor(Color.themecolor);
				nav.setText("Submit");
				navButton.setImageDrawable(getResources().getDrawable(R.drawable.tick));
			}
		}

		// This lets pages such as SubmitFragment refresh when they come into view.
		if (_adapter.getItem(position) instanceof OnPageSelectedListener) {
			((OnPageSelectedListener) _adapter.getItem(position)).onPageSelected(position);
		}

		getActionBar().setTitle(_adapter.getPageTitle(position));

		// Every page that implements PageDeselectedListener, other than the current item, is told
		// it was deselected on each selection, not only the page just left.
		for (int i = 0; i < _adapter.data.size(); i++) {
			Fragment fragment = _adapter.getItem(i);

			if (fragment instanceof PageDeselectedListener) {
				if (i != _viewPager.getCurrentItem()) {
					((PageDeselectedListener) fragment).pageDeselected();
				}
			}
		}
	}

	/**
	 * Refresh the pager when a child fragment becomes invalidated or revalidated
	 */
	@Override
	public void onValidationChanged()
	{
		// The adapter is created in onCreate, so the guard covers validation changes reported
		// before then. notifyDataSetChanged asks the pager to refresh its pages.
		if (_adapter != null) {
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shortcut method for getting compatible action bar
	 *
	 * @return Compatible ActionBar
	 */
	private ActionBar getActionBar()
	{
		// Casts the host to AppCompatActivity; it returns the toolbar set in onCreateView.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Handle back/cancel buttons
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			// Cancel always asks for confirmation first. Confirming clears the back listener and
			// pops this fragment.
			DialogUtils.showCloseReportDialog(getActivity(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((MainActivity) getActivity()).clearBackPressedListener();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});

			return true;

		case android.R.id.home:
			// Up steps back one page, and on the first page (index 0) asks before closing the
			// wizard.
			if (_viewPager.getCurrentItem() > 0) {
				_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1);
			}
			else {
				DialogUtils.showCloseReportDialog(getActivity(), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							((MainActivity) getActivity()).clearBackPressedListener();
							getActivity().getSupportFragmentManager().popBackStack();
						}
					});
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean backPressHandled()
	{
		// Same rule as the up arrow. It always returns true, so while registered the activity
		// never runs its own back handling.
		if (_viewPager.getCurrentItem() > 0) {
			_viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1);
		}
		else {
			DialogUtils.showCloseReportDialog(getActivity(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((MainActivity) getActivity()).clearBackPressedListener();
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		}

		return true;
	}
}
