/*
 * Works with either of two sets of child ids. getIcon and getTitleLabel look up the primary id and
 * fall back to the alternative one when it is absent, and the setters write through them. The
 * lookups are repeated on every call rather than stored.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velterix.galmelor.R;

public class FiltersGroupButton extends LinearLayout {

	public FiltersGroupButton(Context context) {
		super(context);
	}

	public FiltersGroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FiltersGroupButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageView getIcon() {
		if (findViewById(R.id.icon_view) != null) {
			return (ImageView) findViewById(R.id.icon_view);
		} else {
			return (ImageView) findViewById(R.id.additional_icon_view);
		}
	}

	public TextView getTitleLabel() {
		if (findViewById(R.id.title_label) != null) {
			return (TextView) findViewById(R.id.title_label);
		} else {
			return (TextView) findViewById(R.id.additional_title_label);
		}
	}

	public void setIcon(int resource) {
		getIcon().setImageResource(resource);
	}

	public void setTitle(String title) {
		getTitleLabel().setText(title);

	}

}
