package org.velterix.galmelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow of the given colour around its content (the e-menu tiles).
 */
public class ShadowLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float shadowRadius;
    private int shadowColor = Color.argb(0x40, 0, 0, 0);

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int padding = (int) Math.ceil(shadowRadius);
        setPadding(padding, padding, padding, padding);
        setWillNotDraw(false);
        // setShadowLayer draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePaint();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        updatePaint();
        invalidate();
    }

    private void updatePaint() {
        shadowPaint.setColor(shadowColor);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, shadowColor);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (bounds.width() > 0 && bounds.height() > 0) {
            canvas.drawRoundRect(bounds, shadowRadius, shadowRadius, shadowPaint);
        }
        super.dispatchDraw(canvas);
    }
}
