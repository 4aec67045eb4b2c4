/*
 * Report-form page for choosing where a hazard is, drilling down from region to facility to an
 * optional further location, plus a free-text description. The displayed list holds the chosen
 * path first, followed by the children of the last chosen entry, and the adapter's
 * selectedLocations holds the indexes 0 to n-1 of the path entries. onListItemClicked either
 * extends the path or cuts it back to a tapped entry, then validateForm checks the path depth and
 * copies the path names, the region's key and the description into the Report singleton.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.adapters.LocationsAdapter;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.HazardLocation;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.views.PageDeselectedListener;

import java.util.ArrayList;

public class LocationFragment extends ValidatingFragment implements LocationsAdapter.ListCallbacks, PageDeselectedListener {
	private LocationsAdapter _locationsAdapter;
	/**
	 * Working copy of the top-level locations; onListItemClicked rewrites it in place as the path
	 * changes.
	 */
	private ArrayList<HazardLocation> _locations;
	private String _invalidTitle;
	private String _invalidReason;
	private EditText _locationInput;
	private View _rootView;

	private static final String ARG_PAGE_TITLE = "page_title";

	public static LocationFragment newInstance(String pageTitle) {
		LocationFragment fragment = new LocationFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, pageTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created in onAttach because onCreate, which runs after it, fills it with data.
		_locationsAdapter = new LocationsAdapter(getActivity(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copied into a new list so removals here do not change AppData's list.
		_locations = new ArrayList<HazardLocation>(AppData.getInstance().locations);
		_locationsAdapter.buildData(_locations);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fragment_location, container, false);

		RecyclerView recyclerView = (RecyclerView)_rootView.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(_locationsAdapter);

		_locationInput = (EditText)_rootView.findViewById(R.id.location_input);
		_locationInput.addTextChangedListener(_textWatcher);

		validateForm();
		return _rootView;
	}

	@Override
	public String invalidTitle() {
		return _invalidTitle;
	}

	@Override
	public String invalidMessage() {
		return _invalidReason;
	}

	TextWatcher _textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			validateForm();
		}
	};

	@Override
	public void onListItemClicked(View view, int position) {
		// Tapping an unselected entry extends the path; tapping an entry already on the path cuts
		// the path back.
		if(!_locationsAdapter.selectedLocations.contains(position)) {
			_locationsAdapter.selectedLocations.add(position);

			// Removes every entry not on the path, walking from the end so removals do not shift
			// indexes still to be checked; with [A, B, C] and B tapped, C and A go, leaving [B].
			for (int i = _locations.size()- 1; i >= 0; i--) {
				if (!_locationsAdapter.selectedLocations.contains(i)) {
					_locations.remove(i);
				}
			}

			// The path entries now sit at indexes 0 to n-1, so the selection is renumbered to
			// match.
			_locationsAdapter.selectedLocations.clear();

			for (int i = 0; i < _locations.size(); i++) {
				_locationsAdapter.selectedLocations.add(i);
			}

			// Appends the children of the newest path entry, giving for example [B, B1, B2] as the
			// next choices.
			_locations.addAll(_locations.get(_locationsAdapter.selectedLocations.get(_locationsAdapter.selectedLocations.size() - 1)).children);
		}
		else {
			// Tapping the first path entry returns to the full top-level list with nothing
			// selected.
			if(position == 0) {
				_locations.clear();
				_locations.addAll(AppData.getInstance().locations);
				_locationsAdapter.selectedLocations.clear();
			}
			else {
				// Keeps the path entries before the tapped one and drops it and everything after;
				// with path [B, B2] plus B2's children, tapping B2 at position 1 leaves [B].
				for(int i = _locations.size()-1; i >= 0; i--) {
					if(i >= position) {
						_locations.remove(i);
					}
				}

				for(int i = _locationsAdapter.selectedLocations.size()-1; i >= 0; i--) {
					if(i >= position) {
						_locationsAdapter.selectedLocations.remove(i);
					}
				}

				// Shows the children of the new last path entry again, so [B] becomes [B, B1, B2]
				// and B2 can be chosen anew.
				_locations.addAll(_locations.get(_locationsAdapter.selectedLocations.size() - 1).children);
			}
		}

		validateForm();
		// Notifies after the list and selection are rebuilt so the rows redraw from the new state.
		_locationsAdapter.notifyDataSetChanged();
	}

	public void validateForm() {
		boolean valid = true;

		// Validity depends on path depth: at least a region, then a facility.
		if(_locationsAdapter != null && _locationsAdapter.selectedLocations != null && _locationsAdapter.selectedLocations.size() >= 1) {
			// do nothing
		}
		else {
			_invalidTitle = "Region Required";
			_invalidReason = "You must select a region for the hazard.";
			valid = false;
		}

		if(valid) {
			if(_locationsAdapter.selectedLocations.size() >= 2) {
				// do nothing
			}
			else {
				// With only a region chosen, index 0 is that region.
				String region = _locations.get(0).name;
				_invalidTitle = "Facility Required";
				_invalidReason = "You must select a facility in the " + region + " region for the hazard.";
				valid = false;
			}
		}

		if(valid) {
			HazardLocation facility = _locations.get(1);

			// A third level is required only when the facility has children; a facility with none
			// is valid at depth 2.
			if(_locationsAdapter.selectedLocations.size() >= 3 || facility.children.size() <= 0) {
			   // do nothing
			}
			else {
				_invalidTitle = "Location Required";
				_invalidReason = "You must select a location in the " + facility.name + " for the hazard.";
				valid = false;
			}
		}

		if(valid) {
			// The Report's locations are rebuilt from the path names in order, region first.
			Report.getInstance().locations.clear();

			for(int i = 0; i < _locationsAdapter.selectedLocations.size(); i++) {
				Report.getInstance().locations.add(_locations.get(i).name);
			}

			if(Report.getInstance().locations.size() > 0) {
				// The key comes from the region, the first path entry; InfoFragment reloads its
				// categories when this key changes.
				Report.getInstance().setRiskmanKey(_locations.get(0).riskmanKey);
			}

			// The description is copied whenever the field exists, so clearing the field clears it
			// on the Report.
			if(_locationInput != null && _locationInput.getText() != null) {
				Report.getInstance().locationDescription = _locationInput.getText().toString().trim();
			}
		}

		toggleValidity(valid);
	}

	@Override
	public void pageDeselected() {
		if(_locationInput != null)
			_locationInput.clearFocus();

		if(_rootView != null) {
			InputMethodManager imm = (InputMethodManager) App.CONTEXT.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_rootView.getWindowToken(), 0);
		}
	}
}
