/*
 * Lets the user choose nine pickup colors and stores them in config_kds.ini: text, background,
 * header text and header background for both in-progress and completed states, plus a divider.
 * onCreateView reads each stored color, falling back to a fixed default, and paints it into a
 * swatch. Tapping a swatch opens a ColorPickerDialogFragment seeded with the stored value and its
 * storage key. The result comes back through onColorPicked, which repaints that swatch, saves the
 * value and asks the kitchen receiver to refresh pickup views. A restore button opens a
 * confirmation whose approve path writes every default back. Keys and defaults are repeated as
 * literals across several methods and must stay identical.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.interfaces.OnColorPick;
import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.kitchen.KitchenBroadcastReceiver;
import org.velterix.galmelor.fragments.dialogs.ColorPickerDialogFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.utils.PBUtils;

public class PickupColorFragment extends AbstractSettingsFragment implements OnColorPick, OnRemoveOrderConfirmation
{
    /**
     * Swatch fields are filled by ButterKnife.bind in onCreateView and are null before it runs;
     * each shows one stored color as a ColorDrawable.
     */
    @BindView(R.id.background_color_view_completed)
    ImageView backgroundColorViewCompleted;
    @BindView(R.id.background_color_view_in_progress)
    ImageView backgroundColorViewInProgress;
    @BindView(R.id.text_color_view_completed)
    ImageView textColorViewCompleted;
    @BindView(R.id.text_color_view_in_progress)
    ImageView textColorViewInProgress;
    @BindView(R.id.header_color_view_completed)
    ImageView headerColorViewCompleted;
    @BindView(R.id.header_color_view_in_progress)
    ImageView headerColorViewInProgress;
    @BindView(R.id.header_background_view_completed)
    ImageView headerBackgroundViewCompleted;
    @BindView(R.id.header_background_view_in_progress)
    ImageView headerBackgroundViewInProgress;
    @BindView(R.id.divider_color_view)
    ImageView dividerColorView;
    /**
     * Not a swatch; it starts the restore-defaults confirmation.
     */
    @BindView(R.id.button_restore_color_picker)
    View restoreColorPickerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_other_pickup_color, container, false);
        // Binding must come before the setImageDrawable calls below, which dereference the bound
        // fields.
        ButterKnife.bind(this, view);
        // When the key has never been saved, the parsed default on the right is used instead of a
        // stored value.
        textColorViewInProgress.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_text_color_in_progress", Color.parseColor("#4d4d4d"))));
        backgroundColorViewInProgress.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_color_in_progress", Color.parseColor("#f9fcfd"))));
        textColorViewCompleted.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_text_color_completed", Color.parseColor("#18a359"))));
        backgroundColorViewCompleted.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_color_completed", Color.parseColor("#f9fcfd"))));
        // Color.parseColor("#ffffff") yields 0xFFFFFFFF, which as a Java int is -1; that is the
        // fallback when this key is absent.
        headerColorViewInProgress.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_header_color_in_progress", Color.parseColor("#ffffff"))));
        headerBackgroundViewInProgress.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_header_in_progress", Color.parseColor("#5d687e"))));
        headerColorViewCompleted.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_header_color_completed", Color.parseColor("#ffffff"))));
        headerBackgroundViewCompleted.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_header_completed", Color.parseColor("#5d687e"))));
        dividerColorView.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_divider_color", Color.parseColor("#3d4a64"))));
        // Method references adapt each handler to View.OnClickListener; the handlers ignore their
        // View argument.
        textColorViewInProgress.setOnClickListener(this::pickTextColorInProgress);
        backgroundColorViewInProgress.setOnClickListener(this::pickBackgroundColorInProgress);
        textColorViewCompleted.setOnClickListener(this::pickTextColorCompleted);
        backgroundColorViewCompleted.setOnClickListener(this::pickBackgroundColorCompleted);
        headerColorViewInProgress.setOnClickListener(this::pickHeaderColorInProgress);
        headerBackgroundViewInProgress.setOnClickListener(this::pickHeaderBackgroundInProgress);
        headerColorViewCompleted.setOnClickListener(this::pickHeaderColorCompleted);
        headerBackgroundViewCompleted.setOnClickListener(this::pickHeaderBackgroundCompleted);
        dividerColorView.setOnClickListener(this::pickDividerColor);
        restoreColorPickerButton.setOnClickListener(this::restoreDefaultColors);
        return view;
    }

    /**
     * Re-reads the stored value rather than the swatch, so the dialog opens on the saved color;
     * the key and default here must match those in onCreateView and approve.
     */
    private void pickTextColorInProgress(View v)
    {
        showColorPickerDialog("pickup_key_text_color_in_progress", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_text_color_in_progress", Color.parseColor("#4d4d4d")));
    }

    private void pickBackgroundColorInProgress(View v)
    {
        showColorPickerDialog("pickup_key_background_color_in_progress", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_color_in_progress", Color.parseColor("#f9fcfd")));
    }

    private void pickTextColorCompleted(View v)
    {
        showColorPickerDialog("pickup_key_text_color_completed", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_text_color_completed", Color.parseColor("#18a359")));
    }

    private void pickBackgroundColorCompleted(View v)
    {
        showColorPickerDialog("pickup_key_background_color_completed", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_color_completed", Color.parseColor("#f9fcfd")));
    }

    private void pickHeaderColorInProgress(View v)
    {
        showColorPickerDialog("pickup_key_header_color_in_progress", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_header_color_in_progress", Color.parseColor("#ffffff")));
    }

    private void pickHeaderBackgroundInProgress(View v)
    {
        showColorPickerDialog("pickup_key_background_header_in_progress", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_header_in_progress", Color.parseColor("#5d687e")));
    }

    private void pickHeaderColorCompleted(View v)
    {
        showColorPickerDialog("pickup_key_header_color_completed", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_header_color_completed", Color.parseColor("#ffffff")));
    }

    private void pickHeaderBackgroundCompleted(View v)
    {
        showColorPickerDialog("pickup_key_background_header_completed", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_background_header_completed", Color.parseColor("#5d687e")));
    }

    /**
     * Public, unlike the other pickers, but works the same way.
     */
    public final void pickDividerColor(View v)
    {
        showColorPickerDialog("pickup_key_divider_color", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "pickup_key_divider_color", Color.parseColor("#3d4a64")));
    }

    /**
     * Passes this fragment as the OnRemoveOrderConfirmation callback; its approve method performs
     * the reset.
     */
    public final void restoreDefaultColors(View v)
    {
        PBUtils.showRestoreDefaultColorDialog(getBistroActivity(), this);
    }

    /**
     * Packs the current color and the key into the dialog's arguments; the key comes back
     * unchanged in onColorPicked and is the only thing that selects which swatch to update.
     */
    private void showColorPickerDialog(String key, int colorPickerColor)
    {
        Bundle args = new Bundle();
        args.putInt("color_picker_color", colorPickerColor);
        args.putString("color_picker_key", key);

        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        // Picked colors reach onColorPicked because this fragment is registered on the dialog
        // here, separately from the argument Bundle.
        dialog.setListener(this);

        // showDialogFragment is inherited from AbstractSettingsFragment and receives the arguments
        // alongside the dialog.
        showDialogFragment(dialog, args);
    }

    /**
     * Matches by calling equals on each literal, so a null key matches no branch. An unrecognised
     * key changes neither a swatch nor storage, but still triggers the refresh below.
     */
    @Override
    public void onColorPicked(String key, int colorPickerColor)
    {
        if ("pickup_key_text_color_in_progress".equals(key))
        {
            textColorViewInProgress.setImageDrawable(new ColorDrawable(colorPickerColor));
            // String.valueOf stores the signed decimal text of the color; for example, white
            // (0xFFFFFFFF) is written as "-1".
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_text_color_completed".equals(key))
        {
            textColorViewCompleted.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_background_color_in_progress".equals(key))
        {
            backgroundColorViewInProgress.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_background_color_completed".equals(key))
        {
            backgroundColorViewCompleted.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_header_color_in_progress".equals(key))
        {
            headerColorViewInProgress.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_background_header_in_progress".equals(key))
        {
            headerBackgroundViewInProgress.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_header_color_completed".equals(key))
        {
            headerColorViewCompleted.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_background_header_completed".equals(key))
        {
            headerBackgroundViewCompleted.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }
        else if ("pickup_key_divider_color".equals(key))
        {
            dividerColorView.setImageDrawable(new ColorDrawable(colorPickerColor));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(colorPickerColor));
        }

        // The receiver may be null; in that case only the swatch and the stored value change, and
        // no refresh is requested.
        KitchenBroadcastReceiver kitchenBroadcastReceiver = getApp().getKitchenBroadcastReceiver();
        if (kitchenBroadcastReceiver != null)
            kitchenBroadcastReceiver.refreshAllPickup();
    }

    /**
     * Writes the same nine defaults used as fallbacks in onCreateView and the pickers, updating
     * each swatch together with its stored key, then requests a single refresh at the end.
     */
    @Override
    public void approve()
    {
        textColorViewInProgress.setImageDrawable(new ColorDrawable(Color.parseColor("#4d4d4d")));
        // Defaults are written as explicit values rather than by removing keys, so later reads
        // find a saved entry.
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_text_color_in_progress", String.valueOf(Color.parseColor("#4d4d4d")));
        backgroundColorViewInProgress.setImageDrawable(new ColorDrawable(Color.parseColor("#f9fcfd")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_background_color_in_progress", String.valueOf(Color.parseColor("#f9fcfd")));
        textColorViewCompleted.setImageDrawable(new ColorDrawable(Color.parseColor("#18a359")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_text_color_completed", String.valueOf(Color.parseColor("#18a359")));
        backgroundColorViewCompleted.setImageDrawable(new ColorDrawable(Color.parseColor("#f9fcfd")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_background_color_completed", String.valueOf(Color.parseColor("#f9fcfd")));
        headerColorViewInProgress.setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_header_color_in_progress", String.valueOf(Color.parseColor("#ffffff")));
        headerBackgroundViewInProgress.setImageDrawable(new ColorDrawable(Color.parseColor("#5d687e")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_background_header_in_progress", String.valueOf(Color.parseColor("#5d687e")));
        headerColorViewCompleted.setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_header_color_completed", String.valueOf(Color.parseColor("#ffffff")));
        headerBackgroundViewCompleted.setImageDrawable(new ColorDrawable(Color.parseColor("#5d687e")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_background_header_completed", String.valueOf(Color.parseColor("#5d687e")));
        dividerColorView.setImageDrawable(new ColorDrawable(Color.parseColor("#3d4a64")));
        PBLStorageUtils.putKey("config_kds.ini", "pickup_key_divider_color", String.valueOf(Color.parseColor("#3d4a64")));

        KitchenBroadcastReceiver kitchenBroadcastReceiver = getApp().getKitchenBroadcastReceiver();
        if (kitchenBroadcastReceiver != null)
            kitchenBroadcastReceiver.refreshAllPickup();
    }

    /**
     * Declining the restore makes no change to swatches or stored colors.
     */
    @Override
    public void disapprove()
    {

    }
}
