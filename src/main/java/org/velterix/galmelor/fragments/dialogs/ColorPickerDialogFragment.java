package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmelor.poslib.interfaces.OnColorPick;

import org.velterix.galmelor.R;

/**
 * Picks a colour for a setting from a fixed palette, rows of swatches; the current colour
 * ("color_picker_color") is drawn smaller. The listener gets the setting's key ("color_picker_key") with
 * the colour picked.
 */
public class ColorPickerDialogFragment extends BistroDialogFragment {

    public static final int[] PALETTE = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
            Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN,
            Color.CYAN, 0xFF2196F3, Color.BLUE, 0xFF9C27B0, Color.MAGENTA};
    public static final int COLUMNS = 5;

    public OnColorPick listener;

    public void setListener(OnColorPick listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);
        final String key = getArguments() != null ? getArguments().getString("color_picker_key") : null;
        int current = getArguments() != null ? getArguments().getInt("color_picker_color") : 0;

        LinearLayout colorContainer = view.findViewById(R.id.color_container);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout row = null;
        for (int i = 0; i < PALETTE.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                colorContainer.addView(row);
            }
            final int color = PALETTE[i];
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            if (color == current) {
                swatch.setScaleX(0.8f);
                swatch.setScaleY(0.8f);
            }
            swatch.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onColorPicked(key, color);
                }
            });
            row.addView(swatch);
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
