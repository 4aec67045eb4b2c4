/*
 * Builds the help screen from its layout, makes the layout's toolbar the host activity's action
 * bar with a fixed title and an Up arrow, and fills the help text view with fixed instructions.
 * Turning on the options menu in onCreate is what routes the Up press to onOptionsItemSelected,
 * which then pops the fragment back stack.
 */
package au.org.talraren.reportit.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.activities.MainActivity;

/**
 * The "Read more..." screen: what the app is for and how a report is made. Up returns to the
 * screen that opened it.
 */
public class HelpFragment extends Fragment {

	/**
	 * Sets an empty argument bundle, so getArguments() returns a bundle rather than null.
	 */
	public static HelpFragment newInstance() {
		HelpFragment f = new HelpFragment();
		f.setArguments(new Bundle());

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment is not offered menu items, and the Up arrow would never reach
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a MainActivity, or the casts below throw ClassCastException; the
		// toolbar used as the action bar comes from this fragment's own layout.
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);

		((MainActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
		((MainActivity) getActivity()).getSupportActionBar().setTitle("About");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) rootView.findViewById(R.id.help_text)).setText(
				"Use this app to report anything unsafe or hazardous that you find at your facility, such as "
				+ "spills, damaged equipment or trip hazards, so that it can be made safe.\n\n"
				+ "To make a report, tap Report a Hazard and work through the pages:\n\n"
				+ "1. Location: choose the region, the facility and, where there is one, the location, and "
				+ "describe exactly where the hazard is.\n"
				+ "2. Info: choose the kind of hazard and describe it.\n"
				+ "3. Photos: add photos of the hazard if you can.\n"
				+ "4. Contact: enter your name, phone number and email, so the team can follow up.\n"
				+ "5. Submit: check your report and tap Submit.\n\n"
				+ "Your reports are listed on the home screen with their status: Reported, Reviewed, "
				+ "Awaiting Resolution or Resolved. Tap a report to see its history, or press and hold it to "
				+ "archive it.");

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow enabled in onCreateView. Popping undoes the most
		// recent back-stack transaction, and returning true marks the press as handled; every
		// other item gets the default handling.
		if (item.getItemId() == android.R.id.home) {
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
