/*
 * After each measure pass, sets an optional background image's layout height to one pixel less
 * than this layout's own measured height, so the image follows the layout's height. With no image
 * set, measuring is unchanged.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ChatRelativeLayout extends RelativeLayout {

	public ImageView backgroundImage;

	public ChatRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChatRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (backgroundImage != null) {
			ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
			params.height = getMeasuredHeight() - 1;
			backgroundImage.setLayoutParams(params);
		}
	}

	/**
	 * The image is only resized on later measure passes.
	 */
	public void setBackgroundImageView(ImageView backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
}
