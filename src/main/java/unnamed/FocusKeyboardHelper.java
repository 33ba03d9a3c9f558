package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.internal.ViewUtils;

public abstract class FocusKeyboardHelper {
	// Hides the keyboard once none of the given fields holds focus, then focuses the first one.
	public static void hideKeyboardOnFocusLoss(final EditText... editTextList) {
		// Empty input does nothing, which also keeps index 0 below from failing.
		if (editTextList.length == 0) {
			return;
		}

		final View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
			// Focus moving between the given fields keeps the keyboard open.
			for (final EditText editText : editTextList) {
				if (editText.hasFocus()) {
					return;
				}
			}

			ViewUtils.hideKeyboard(v);
		};

		for (final EditText editText : editTextList) {
			editText.setOnFocusChangeListener(onFocusChangeListener);
		}

		// Opens the keyboard on the first field right away.
		ViewUtils.requestFocusAndShowKeyboard(editTextList[0]);
	}
}
