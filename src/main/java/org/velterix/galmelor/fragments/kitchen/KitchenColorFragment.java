/*
 * Lets the user choose the display color for four order categories (other, delivery, catering and
 * takeout) and keeps each choice as an integer under its own key in "config_kds.ini". onCreateView
 * fills each swatch from the stored value, or from a hard-coded default when nothing is stored,
 * and wires the clicks. Tapping a swatch opens ColorPickerDialogFragment seeded with that swatch's
 * key and current color. onColorPicked writes the choice to both the swatch and the store, then
 * asks the kitchen broadcast receiver to refresh. The restore button opens a confirmation dialog
 * whose approve rewrites all four defaults. Each default appears in three places (the click
 * handlers, onCreateView and approve), so all three must agree.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnColorPick;
import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.kitchen.KitchenBroadcastReceiver;
import org.velterix.galmelor.fragments.dialogs.ColorPickerDialogFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.utils.PBUtils;

/**
 * OnColorPick routes the picker's result to onColorPicked. OnRemoveOrderConfirmation supplies
 * approve and disapprove for the restore-defaults dialog.
 */
public class KitchenColorFragment extends AbstractSettingsFragment implements OnColorPick, OnRemoveOrderConfirmation, Constants {
    @BindView(R.id.color_label_view_other) ImageView targetColorViewOther;
    @BindView(R.id.color_label_view_delivery) ImageView targetColorViewDelivery;
    @BindView(R.id.color_label_view_catering) ImageView targetColorViewCatering;
    @BindView(R.id.color_label_view_takeout) ImageView targetColorViewTakeout;
    @BindView(R.id.button_restore_color_picker) View restoreColorPickerButton;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView. The bound view fields
     * are only usable between those two calls.
     */
    private Unbinder unbinder;

    private void onOtherColorClick(View onOtherColor) {
        // Passes the value read with the same fallback that onCreateView uses, so the picker opens
        // on the color the swatch is showing.
        showColorPicker("kitchen_key_target_color_other", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "kitchen_key_target_color_other",
                Color.parseColor("#1e7cc2")));
    }

    private void onDeliveryColorClick(View onDeliveryColor) {
        showColorPicker("kitchen_key_target_color_delivery", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "kitchen_key_target_color_delivery",
                Color.parseColor("#0FC6CC")));
    }

    private void onCateringColorClick(View onCateringColor) {
        showColorPicker("kitchen_key_target_color_catering", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "kitchen_key_target_color_catering",
                Color.parseColor("#1e467c")));
    }

    public final void onTakeoutColorClick(View view) {
        showColorPicker("kitchen_key_target_color_takeout", PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "kitchen_key_target_color_takeout",
                Color.parseColor("#DB35E0")));
    }

    private void onRestoreColorClick(View onRestoreColor) {
        // Passes this fragment as the dialog's listener, so the user's answer arrives at approve
        // or disapprove below.
        PBUtils.showRestoreDefaultColorDialog(getBistroActivity(), this);
    }

    @Override
    public void onColorPicked(String key, int color) {
        if ("kitchen_key_target_color_other".equals(key)) {
            targetColorViewOther.setImageDrawable(new ColorDrawable(color));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(color));
        } else if ("kitchen_key_target_color_catering".equals(key)) {
            targetColorViewCatering.setImageDrawable(new ColorDrawable(color));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(color));
        } else if ("kitchen_key_target_color_delivery".equals(key)) {
            targetColorViewDelivery.setImageDrawable(new ColorDrawable(color));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(color));
        }else if ("kitchen_key_target_color_takeout".equals(key)) {
            targetColorViewTakeout.setImageDrawable(new ColorDrawable(color));
            PBLStorageUtils.putKey("config_kds.ini", key, String.valueOf(color));
        }
        // The receiver can be null, and the refresh is then skipped. When it exists it is
        // refreshed on every pick, so kitchen screens pick up the new color.
        KitchenBroadcastReceiver receiver = getApp().getKitchenBroadcastReceiver();
        if (receiver != null) {
            receiver.refreshAllKitchen();
        }
    }

    @Override
    public void disapprove() { }

    @Override
    public void approve() {
        // Writes the same four defaults that onCreateView and the click handlers fall back to, to
        // the swatches and to the store. The receiver is then refreshed the same way as after a
        // single pick.
        targetColorViewOther.setImageDrawable(new ColorDrawable(Color.parseColor("#1e7cc2")));
        PBLStorageUtils.putKey("config_kds.ini", "kitchen_key_target_color_other", String.valueOf(Color.parseColor("#1e7cc2")));
        targetColorViewDelivery.setImageDrawable(new ColorDrawable(Color.parseColor("#0FC6CC")));
        PBLStorageUtils.putKey("config_kds.ini", "kitchen_key_target_color_delivery", String.valueOf(Color.parseColor("#0FC6CC")));
        targetColorViewCatering.setImageDrawable(new ColorDrawable(Color.parseColor("#1e467c")));
        PBLStorageUtils.putKey("config_kds.ini", "kitchen_key_target_color_catering", String.valueOf(Color.parseColor("#1e467c")));
        targetColorViewTakeout.setImageDrawable(new ColorDrawable(Color.parseColor("#DB35E0")));
        PBLStorageUtils.putKey("config_kds.ini", "kitchen_key_target_color_takeout", String.valueOf(Color.parseColor("#DB35E0")));
        final KitchenBroadcastReceiver receiver = getApp().getKitchenBroadcastReceiver();
        if (receiver != null) {
            receiver.refreshAllKitchen();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kitchen_color, container, false);
        // Must run before the swatch fields are touched, because they stay null until bound.
        unbinder = ButterKnife.bind(this, view);
        // Each swatch shows its stored color, or that category's default when the key reads back
        // with nothing stored.
        targetColorViewOther.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini", "kitchen_key_target_color_other",
                Color.parseColor("#1e7cc2"))));
        targetColorViewDelivery.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini",
                "kitchen_key_target_color_delivery", Color.parseColor("#0FC6CC"))));
        targetColorViewCatering.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini",
                "kitchen_key_target_color_catering", Color.parseColor("#1e467c"))));
        targetColorViewTakeout.setImageDrawable(new ColorDrawable(PBLStorageUtils.getIntValueForKeyWithDefault("config_kds.ini",
                "kitchen_key_target_color_takeout", Color.parseColor("#DB35E0"))));
        // Each swatch opens the picker for its own key; the restore button opens the confirmation
        // dialog instead.
        targetColorViewOther.setOnClickListener(v -> onOtherColorClick(v));
        targetColorViewDelivery.setOnClickListener(v -> onDeliveryColorClick(v));
        targetColorViewCatering.setOnClickListener(v -> onCateringColorClick(v));
        targetColorViewTakeout.setOnClickListener(v -> onTakeoutColorClick(v));
        restoreColorPickerButton.setOnClickListener(v -> onRestoreColorClick(v));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding drops the references to the destroyed view tree. Resetting unbinder to null
        // makes a repeat call do nothing, because the binding's unbind throws
        // IllegalStateException when run twice.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public final void showColorPicker(final String colorPickerKey, final int valueForKey) {
        // The dialog receives the starting color under "color_picker_color" and the key under
        // "color_picker_key". Registering this fragment as its listener sends the pick back to
        // onColorPicked.
        Bundle args = new Bundle();
        args.putInt("color_picker_color", valueForKey);
        args.putString("color_picker_key", colorPickerKey);
        ColorPickerDialogFragment colorPicker = new ColorPickerDialogFragment();
        colorPicker.setListener(this);
        showDialogFragment(colorPicker, args);
    }
}
