/*
 * Report-form page collecting hazard category, hazard type and description. The category spinner
 * lists the categories for the Report's current key, and choosing a category refills the type
 * spinner with that category's types. validateForm requires a description and only then copies the
 * selected category, type and trimmed description into the Report singleton. When the page is
 * selected, onPageSelected reloads the categories if the Report's key has changed since the last
 * load, and shows or hides the type field depending on whether the Report has hazard types.
 */
package au.org.talraren.reportit.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.OnPageSelectedListener;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.adapters.CustomSpinnerAdapter;
import au.org.talraren.reportit.android.models.AppData;
import au.org.talraren.reportit.android.models.HazardCategory;
import au.org.talraren.reportit.android.models.HazardType;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.views.PageDeselectedListener;

public class InfoFragment extends ValidatingFragment implements AdapterView.OnItemSelectedListener, PageDeselectedListener, OnPageSelectedListener {
	private String _invalidTitle;
	private String _invalidReason;
	private EditText _descriptionInput;
	private View _rootView;
	/**
	 * Key used for the last category load; onPageSelected compares it with the Report's current
	 * key to decide whether to reload.
	 */
	private String _riskmanKey;

	private static final String ARG_PAGE_TITLE = "page_title";

	private LinearLayout _typeField;
	private View _typeSeparator;

	private CustomSpinnerAdapter _categoryAdapter;
	private Spinner _categorySpinner;
	private CustomSpinnerAdapter _typeAdapter;
	private Spinner _typeSpinner;

	public static InfoFragment newInstance(String pageTitle) {
		InfoFragment fragment = new InfoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, pageTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		_rootView = inflater.inflate(R.layout.fragment_info, container, false);

		_categoryAdapter = new CustomSpinnerAdapter(getActivity());
		_categorySpinner = (Spinner)_rootView.findViewById(R.id.spinner_category);
		_riskmanKey = Report.getInstance().getRiskmanKey();
		_categoryAdapter.buildData(AppData.getInstance().getCategoriesForKey(_riskmanKey));
		_categorySpinner.setAdapter(_categoryAdapter);
		_categorySpinner.setOnItemSelectedListener(this);

		_typeAdapter = new CustomSpinnerAdapter(getActivity());
		// Starts with the types of the first entry in AppData's full category list, which must be
		// non-empty; onItemSelected replaces them when a category is chosen.
		_typeAdapter.buildData(AppData.getInstance().categories.get(0).types);
		_typeSpinner = (Spinner)_rootView.findViewById(R.id.spinner_type);
		_typeSpinner.setAdapter(_typeAdapter);
		_typeSpinner.setOnItemSelectedListener(this);

		_typeField = (LinearLayout)_rootView.findViewById(R.id.type_field);
		_typeSeparator = _rootView.findViewById(R.id.type_separator);

		_descriptionInput = (EditText)_rootView.findViewById(R.id.description_input);
		// Only description edits revalidate through the watcher; spinner changes revalidate
		// through onItemSelected.
		_descriptionInput.addTextChangedListener(_textWatcher);

		validateForm();
		return _rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		App.logInfo("On pause called...");
		// Drops focus from the description when the fragment pauses.
		_descriptionInput.clearFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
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

	public void validateForm() {
		boolean valid = true;

		// Only the description is checked; the spinner selections are copied without checks once
		// it is present.
		if(_descriptionInput == null || _descriptionInput.getText() == null || _descriptionInput.getText().length() <= 0) {
			_invalidTitle = "Description Required";
			_invalidReason = "A description of the hazard needs to be entered before continuing";
			valid = false;
		}
		else {
			// Spinner values reach the Report when validateForm runs, which happens on view
			// creation, description edits and selection changes.
			Report.getInstance().category = (HazardCategory)_categorySpinner.getSelectedItem();
			Report.getInstance().type = (HazardType)_typeSpinner.getSelectedItem();
			// The description is stored trimmed.
			Report.getInstance().hazardDescription = _descriptionInput.getText().toString().trim();
		}

		toggleValidity(valid);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Only a category change needs extra work; a type change falls through to revalidation.
		switch(adapterView.getId()) {
			case R.id.spinner_category: {
				HazardCategory selectedCategory = null;

				// The chosen item is matched by name against AppData's full category list and the
				// types come from the matched object; if two categories share a name, the first
				// wins.
				for(HazardCategory cat : AppData.getInstance().categories) {
					if(cat.name.equals(((HazardCategory)adapterView.getItemAtPosition(position)).name)) {
						selectedCategory = cat;
						break;
					}
				}

				// When no name matches, the type spinner keeps its current list.
				if(selectedCategory != null) {
					_typeAdapter.buildData(selectedCategory.types);
					// The adapter is attached again so the spinner shows the rebuilt type list.
					_typeSpinner.setAdapter(_typeAdapter);
				}

				break;
			}
			case R.id.spinner_type: {
				break;
			}
		}

		// Revalidating copies the new selections into the Report, but only while a description is
		// present.
		validateForm();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public String invalidTitle() {
		return _invalidTitle;
	}

	@Override
	public String invalidMessage() {
		return _invalidReason;
	}

	@Override
	public void pageDeselected() {
		if(_descriptionInput != null)
			_descriptionInput.clearFocus();

		if(_rootView != null) {
			InputMethodManager imm = (InputMethodManager) App.CONTEXT.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_rootView.getWindowToken(), 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Reloads categories only when the Report's key differs from the one last loaded;
		// _riskmanKey is set in onCreateView, so the view must exist before this runs.
		if(_riskmanKey.compareTo(Report.getInstance().getRiskmanKey()) != 0) {
			_riskmanKey = Report.getInstance().getRiskmanKey();
			_categoryAdapter.buildData(AppData.getInstance().getCategoriesForKey(_riskmanKey));
			_categorySpinner.setAdapter(_categoryAdapter);
			_categorySpinner.setOnItemSelectedListener(this);
		}

		// Hiding the type field does not clear the type; validateForm still copies the type
		// spinner's selection.
		if(Report.getInstance().hasHazardTypes()) {
			_typeField.setVisibility(View.VISIBLE);
			_typeSeparator.setVisibility(View.VISIBLE);
		}
		else {
			_typeField.setVisibility(View.GONE);
			_typeSeparator.setVisibility(View.GONE);
		}
	}
}
