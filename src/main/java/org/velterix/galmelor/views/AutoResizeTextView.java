/*
 * Shrinks a text view's font until its text fits the view's padded content area, using a binary
 * search between a minimum size and the size set on the view. Changes to text, size, line limits
 * or the minimum trigger resizeText, which measures the area and asks findBestSize for a size.
 * findBestSize either reuses a size cached by text length or runs binarySearchTextSize with
 * sizeTester. The tester lays the text out with a private copy of the paint and reports whether it
 * fits. Cached sizes are cleared whenever the inputs they depend on change.
 */
package org.velterix.galmelor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {

	public boolean initialized;
	public TextPaint textPaint;
	/**
	 * Upper bound of the search in pixels: the size set on the view, not the size currently
	 * displayed.
	 */
	public float textSize;
	public RectF availableArea;
	public int availableWidth;

	public int maxLines;

	public RectF textBounds = new RectF();
	public float lineSpacingMultiplier = 1.0f;
	public float lineSpacingExtra = 0.0f;

	public float minTextSize = 18f;

	/**
	 * Best sizes keyed by text length; a stored value of 0 reads as absent.
	 */
	public SparseIntArray sizeCache;
	public boolean sizeCacheEnabled = true;

	public interface SizeTester {
		public int testSize(int suggestedSize, RectF availableSpace);
	}

	public final SizeTester sizeTester = new SizeTester() {

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public int testSize(int suggestedSize, RectF availableSpace) {
			TextPaint textPaint = getTextPaint();
			textPaint.setTextSize(suggestedSize);
			String text = getText().toString();

			if (getMaxLines() == 1) {
				getTextBounds().bottom = getTextPaint().getFontSpacing();
				getTextBounds().right = getTextPaint().measureText(text);
			} else {

				// Wraps the text at the available width, so the layout height and the widest line
				// give the text's bounds; going over the line limit counts as not fitting.
				StaticLayout layout = new StaticLayout(text, getTextPaint(), getAvailableWidth(), Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
				if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
					return 1;
				}
				getTextBounds().bottom = layout.getHeight();
				int maxWidth = -1;
				for (int i = 0; i < layout.getLineCount(); i++) {
					if (maxWidth < layout.getLineWidth(i)) {
						maxWidth = (int) layout.getLineWidth(i);
					}
				}
				getTextBounds().right = maxWidth;
			}

			// availableArea keeps its left and top at 0, so the bounds are moved there before the
			// containment test.
			getTextBounds().offsetTo(0, 0);
			if (availableSpace.contains(getTextBounds())) {
				return -1;
			} else {
				return 1;
			}
		}
	};

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		textPaint = new TextPaint(getPaint());
		textSize = getTextSize();
		availableArea = new RectF();
		sizeCache = new SparseIntArray();
		
		// Setters called from the superclass constructor may already have assigned maxLines; 0
		// means none did, and -1 stands for no line limit in sizeTester.
		if (maxLines == 0) {
			// No value was assigned during construction
			maxLines = -1;
		}
		initialized = true;
	}
	
	public void enableSizeCache(boolean enable) {
		sizeCacheEnabled = enable;
		sizeCache.clear();
		resizeText(getText().toString());
	}

	/* Accessors */
	public int getMaxLines() {
		return maxLines;
	}

	public float getmMinTextSize() {
		return minTextSize;
	}

	/**
	 * Searches from start to end - 1. Example with start 18, end 40 and sizes up to 30 fitting: 28
	 * fits, 34 and 31 fail (high becomes 30), 29 and 30 fit, and the loop stops with low 31 and
	 * returns 30.
	 */
	public static int binarySearchTextSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
		int lastBest = start;
		int high = end - 1;
		int low = start;
		while (low <= high) {
			int middle = (low + high) >>> 1;
			int sizeTesterResult = sizeTester.testSize(middle, availableSpace);
			if (sizeTesterResult < 0) {
				lastBest = low;
				low = middle + 1;
			} else if (sizeTesterResult > 0) {
				high = middle - 1;
				lastBest = high;
			} else {
				return middle;
			}
		}
		return lastBest;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cached sizes belong to the old area, so the cache is cleared on every size callback.
		sizeCache.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			autoResize();
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		autoResize();
	}

	@Override
	public void setLineSpacing(float add, float multiplier) {
		super.setLineSpacing(add, multiplier);
		lineSpacingMultiplier = multiplier;
		lineSpacingExtra = add;
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		maxLines = lines;
		// The superclass constructor calls this before init() has created the cache.
		if (initialized) {
			sizeCache.clear();
		}
		autoResize();
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		maxLines = maxlines;
		// The superclass constructor calls this before init() has created the cache.
		if (initialized) {
			sizeCache.clear();
		}
		autoResize();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		sizeCache.clear();
		autoResize();
	}

	@Override
	public void setSingleLine() {
		super.setSingleLine();
		maxLines = 1;
		sizeCache.clear();
		autoResize();
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) {
			maxLines = 1;
		} else {
			maxLines = -1;
		}
		sizeCache.clear();
		autoResize();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		resizeText(getText().toString());
	}

	@Override
	public void setTextSize(float size) {
		// Plain sizes are taken as sp, as in TextView.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}
		// Stores the converted pixel value only as the new upper bound; resizeText applies the
		// size that is actually shown.
		textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
		sizeCache.clear();

		resizeText(getText().toString());
	}

	/**
	 * Resize the text size with default width and height
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public final void resizeText(String text) {

		// Text and setter callbacks arrive during the superclass constructor before init has run;
		// those calls are ignored.
		if (!initialized) {
			return;
		}

		int startSize = (int) minTextSize;
		// A view not yet laid out is measured with unspecified specs, so there is some area to fit
		// the text into.
		if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
			measure(0, 0);
		}
		int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		availableArea.right = availableWidth;
		availableArea.bottom = heightLimit;
		// Calls the superclass setter in pixels, because the override here would overwrite
		// textSize, the search's upper bound, and call resizeText again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findBestSize(startSize, (int) textSize, sizeTester, availableArea));
	}

	public final int findBestSize(int start, int end, SizeTester sizeTester, RectF availableSpace) {
		if (!sizeCacheEnabled) {
			return binarySearchTextSize(start, end, sizeTester, availableSpace);
		}
		String text = getText().toString();
		// The key is the length alone, so two texts of the same length share a cached size until
		// the cache is cleared.
		int key = text == null ? 0 : text.length();
		int size = sizeCache.get(key);
		if (size != 0) {
			return size;
		}
		size = binarySearchTextSize(start, end, sizeTester, availableSpace);
		sizeCache.put(key, size);
		return size;
	}

	public final void autoResize() {
		resizeText(getText().toString());
	}

	// GETTERS ===================================

	protected int getAvailableWidth() {
		return availableWidth;
	}

	protected TextPaint getTextPaint() {
		return textPaint;
	}

	public float getLineSpacingExtra() {
		return lineSpacingExtra;
	}

	public float getLineSpacingMultiplier() {
		return lineSpacingMultiplier;
	}

	protected RectF getTextBounds() {
		return textBounds;
	}



}
