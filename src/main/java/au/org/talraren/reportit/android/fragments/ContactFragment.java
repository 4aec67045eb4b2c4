/*
 * One page of a multi-page report form, collecting the reporter's name, phone and email. Every
 * edit reruns validateForm, which checks the fields in order, copies accepted values into the
 * shared Report singleton and passes the outcome to toggleValidity, while invalidTitle and
 * invalidMessage return the text of the first failing check. Saved values are read from the app's
 * shared preferences when the view is built and written back when the page is deselected, which
 * also drops focus and hides the keyboard.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import au.org.talraren.reportit.android.App;
import au.org.talraren.reportit.android.R;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.views.PageDeselectedListener;

public class ContactFragment extends ValidatingFragment implements PageDeselectedListener {
	private EditText _nameInput;
	private EditText _phoneInput;
	private EditText _emailInput;
	/**
	 * Phone text after character filtering; this is what reaches the Report when it passes.
	 */
	private String _phoneNumber;

	/**
	 * Message of the most recent failing check; left unchanged when the form is valid.
	 */
	private String invalidTitle;
	private String invalidReason;
	private View _rootView;

	private static final String ARG_PAGE_TITLE = "page_title";

	/**
	 * Preference keys shared by the restore in onCreateView and the save in pageDeselected.
	 */
	private String contactNameKey = "contactName";
	private String contactPhoneKey = "contactPhone";
	private String contactEmailKey = "contactEmail";

	public static ContactFragment newInstance(String pageTitle) {
		ContactFragment fragment = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PAGE_TITLE, pageTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		_rootView = inflater.inflate(R.layout.fragment_contact, container, false);

		_nameInput = (EditText)_rootView.findViewById(R.id.name_input);
		// The watcher is attached before the saved values are restored below, so restoring text
		// also reruns validation.
		_nameInput.addTextChangedListener( _textWatcher );

		_phoneInput = (EditText)_rootView.findViewById(R.id.phone_input);
		_phoneInput.addTextChangedListener(_textWatcher);

		_emailInput = (EditText)_rootView.findViewById(R.id.email_input);
		_emailInput.addTextChangedListener(_textWatcher);

		//retrieve stored contact info
		_nameInput.setText(App.getSharedPreferences().getString(contactNameKey, ""));
		_phoneInput.setText(App.getSharedPreferences().getString(contactPhoneKey, ""));
		_emailInput.setText(App.getSharedPreferences().getString(contactEmailKey, ""));

		// Validates explicitly so the page's validity reflects the restored values before the view
		// is returned.
		validateForm();
		return _rootView;
	}

	/**
	 * One watcher serves all three fields; any edit revalidates the whole form.
	 */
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

		// A missing view counts as an empty field, since validation can run whenever the watcher
		// fires.
		if(_nameInput == null || _nameInput.getText() == null || _nameInput.getText().length() <= 0) {
			invalidTitle = "Name Required";
			invalidReason = "Please enter your name to continue";
			valid = false;
		}
		else {
			// The name is written to the Report as soon as it is non-empty, even if a later check
			// fails.
			Report.getInstance().name = _nameInput.getText().toString();
		}

		// Each later block runs only if every earlier one passed, so the stored message always
		// describes the first problem in the order name, phone, email.
		if(valid) {
			if (_phoneInput == null || _phoneInput.getText() == null || _phoneInput.getText().length() <= 0) {
				invalidTitle = "Phone Number Required";
				invalidReason = "Please enter your phone number to continue";
				valid = false;
			} else {
				// Keeps digits, plus signs, parentheses, square brackets and whitespace; for
				// example "0400-123-456" becomes "0400123456".
				_phoneNumber = _phoneInput.getText().toString().trim().replaceAll("[^\\d\\+\\(\\)\\[\\]\\s]", "");

				// Filtered length must be 8 to 15 inclusive, spaces counted; the 10-character
				// example above passes.
				if (_phoneNumber.length() < 8 || _phoneNumber.length() > 15) {
					invalidTitle = "Phone Number Required";
					invalidReason = "Please enter a valid phone number";
					valid = false;
				} else {
					Report.getInstance().phoneNumber = _phoneNumber;
				}
			}
		}

		if(valid) {
			if (_emailInput == null || _emailInput.getText() == null || _emailInput.getText().length() <= 0) {
				invalidTitle = "Email Required";
				invalidReason = "Please enter your email address to continue";
				valid = false;
			} else {
				// The email is stored before the format check, so a malformed address still
				// reaches the Report while the page is marked invalid.
				Report.getInstance().email = _emailInput.getText().toString();

				if (!Patterns.EMAIL_ADDRESS.matcher(_emailInput.getText()).matches()) {
					invalidTitle = "Email Required";
					invalidReason = "Please enter a valid e-mail address";
					valid = false;
				}
			}
		}

		toggleValidity(valid);
	}

	@Override
	public String invalidTitle() {
		return invalidTitle;
	}

	@Override
	public String invalidMessage() {
		return invalidReason;
	}

	@Override
	public void pageDeselected() {
		//save contact info
		SharedPreferences.Editor editor = App.getSharedPreferences().edit();

		if(_nameInput != null)
			editor.putString(contactNameKey, _nameInput.getText().toString());

		if(_phoneInput != null)
			editor.putString(contactPhoneKey, _phoneInput.getText().toString());

		if(_emailInput != null)
			editor.putString(contactEmailKey, _emailInput.getText().toString());

		// commit writes the preferences synchronously.
		editor.commit();

		if(_nameInput != null)
			_nameInput.clearFocus();

		if(_phoneInput != null)
			_phoneInput.clearFocus();

		if(_emailInput != null)
			_emailInput.clearFocus();

		// The keyboard is hidden through the root view's window token, so nothing is done until
		// the view exists.
		if(_rootView != null) {
			InputMethodManager imm = (InputMethodManager) App.CONTEXT.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_rootView.getWindowToken(), 0);
		}
	}
}
