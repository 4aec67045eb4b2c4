/*
 * Base for pager pages that report validity. onAttach links a parent fragment that implements
 * OnValidationChangedListener, and toggleValidity stores the flag and notifies that parent.
 */
package au.org.talraren.reportit.android.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import au.org.talraren.reportit.android.OnValidationChangedListener;

public abstract class ValidatingFragment extends Fragment
{
	public OnValidationChangedListener _listener;
	public boolean _isValid;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// A fragment whose parent is not a listener keeps _listener null, so toggleValidity then
		// only updates the flag.
		if (getParentFragment() instanceof OnValidationChangedListener) {
			_listener = (OnValidationChangedListener) getParentFragment();
		}
	}

	public void toggleValidity(boolean isValid)
	{
		_isValid = isValid;

		if (_listener != null) {
			_listener.onValidationChanged();
		}
	}

	public boolean isValid()
	{
		return _isValid;
	}

	public abstract String invalidTitle();

	public abstract String invalidMessage();
}
