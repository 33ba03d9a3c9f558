/*
 * Tab view with a name label. initialize looks the label up, so it must run after inflation, and
 * then applies the selected state and the text; setText depends on that lookup having happened.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velterix.galmelor.R;

public class BistroTab extends RelativeLayout {
	public TextView nameLabel;

	public BistroTab(Context context) {
		super(context);
	}

	public BistroTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BistroTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initialize(String name, boolean isSelected) {
		nameLabel = (TextView) findViewById(R.id.name_label);
		setSelected(isSelected);
		setText(name);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	public void setText(String name) {
		nameLabel.setText(name);
	}
}
