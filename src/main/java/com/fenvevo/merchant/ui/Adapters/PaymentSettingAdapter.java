/*
 * Shows checkout preferences as list rows, with at most one row highlighted as selected. The
 * selection is stored as a list index, found from a preference id in the constructor and in
 * update; it is -1 when no id matches, which highlights nothing. getView colours the title,
 * toggles a selection overlay and loads each reader's remote image sized to that overlay, waiting
 * for layout if the overlay is not yet measured. A feature flag switches colours and drawables
 * between theme attributes and fixed resources.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ThemeUtils;

import java.util.List;

import javax.inject.Inject;

public class PaymentSettingAdapter extends BaseAdapter {

    @Inject ImageLoader mImageLoader;
    private final Context mContext;
    /**
     * Holds an index into mPreferences, not an id, so it must be recomputed whenever the list
     * changes.
     */
    private int mSelectedIndex;
    private List<CheckoutPreference> mPreferences;
    private final LayoutInflater mInflater;
    /**
     * Both colours are resolved once, here in the constructor, while getView checks the feature
     * flag again for every row.
     */
    private final int mDefaultTextColor;
    private final int mSelectedTextColor;

    public PaymentSettingAdapter(Context context, List<CheckoutPreference> preferences, int selectedId) {

        CoreState.Instance().inject(this);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPreferences = preferences;
        // Must follow the assignment of mPreferences, because findItemIndexById reads the list
        // through getCount and getItemId.
        mSelectedIndex = findItemIndexById(selectedId);
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            mDefaultTextColor = ThemeUtils.getColorFromThemeAttribute(R.attr.sumupTextColor, context);
            mSelectedTextColor = ThemeUtils.getColorFromThemeAttribute(R.attr.colorAccent, context);
        } else {
            mDefaultTextColor = context.getResources().getColor(R.color.sumup_dark_grey);
            mSelectedTextColor = context.getResources().getColor(R.color.sumup_highlight);
        }
    }

    @Override
    public int getCount() {

        return mPreferences.size();
    }

    @Override
    public CheckoutPreference getItem(int i) {

        return mPreferences.get(i);
    }

    @Override
    public long getItemId(int i) {

        return mPreferences.get(i).getId();
    }

    public int getSelectedIndex() {

        return mSelectedIndex;
    }

    private boolean isSelected(int position) {

        return position == mSelectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckoutPreference preference = getItem(position);

        // Rows are recycled, so every property below is set on each call; otherwise a reused row
        // would keep the previous row's state.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_payment_preference, parent, false);
        }

        TextView paymentTypeTitle = view.findViewById(R.id.payment_type_name);
        paymentTypeTitle.setText(preference.getTitle());
        paymentTypeTitle.setTextColor(isSelected(position) ? mSelectedTextColor : mDefaultTextColor);

        ImageView readerOverlay = view.findViewById(R.id.selected_reader_overlay);
        ImageView readerImage = view.findViewById(R.id.payment_type_image);
        if (readerImage != null) {
            loadReaderImage(preference, readerImage, readerOverlay);
        }
        readerOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        // A preference counts as configurable when it includes either of the two reader types
        // checked here.
        boolean isConfigurable = preference.includesPinPlusGmx() || preference.includesPinPlusAir();
        View v = view.findViewById(R.id.selected_reader_configurable);
        // Layouts with a configurable marker show it only on the selected configurable row and
        // draw the overlay as a tinted check or a fixed drawable.
        if (v != null) {
            view.findViewById(R.id.selected_reader_configurable).setVisibility(isSelected(position) && isConfigurable
                    ? View.VISIBLE : View.GONE);

            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                DrawableUtils.setColoredDrawableBackground(readerOverlay, R.drawable.generic_rectangle,
                                                           R.attr.colorPrimary);
                readerOverlay.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(),
                                                                           R.drawable.sumup_vector_check_medium, null));
                readerOverlay.setAlpha(0.5f);
            } else {
                readerOverlay.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected_reader));
            }

        } else {
            // Layouts without the marker show a settings cog on the selected configurable row and
            // a checkmark otherwise; the overlay's visibility, set above, hides it on unselected
            // rows.
            Drawable readerCheckmark;
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                readerCheckmark = DrawableUtils.getColoredVectorDrawable(mContext, R.drawable.sumup_vector_check_circle_medium, R.attr.colorAccent);
            } else {
                readerCheckmark = mContext.getResources().getDrawable(R.drawable.ic_checkmark_blue);
            }

            ImageView checkMark = (ImageView) view.findViewById(R.id.selected_reader_overlay);
            checkMark.setImageDrawable(isSelected(position) && isConfigurable
                    ? mContext.getResources().getDrawable(R.drawable.settings_cog) : readerCheckmark);
        }

        return view;
    }

    private int findItemIndexById(int id) {

        // Linear search: with duplicate ids the first match wins, and no match yields -1.
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }

        return -1;
    }

    public void update(List<CheckoutPreference> preferences, int selected) {

        mPreferences = preferences;
        // Re-finding the index by id keeps the same item selected even when its position in the
        // new list differs.
        mSelectedIndex = findItemIndexById(selected);
        notifyDataSetChanged();
    }

    private void displayImage(String imageUri, ImageView imageView, ImageView overlay) {

        // Gives the image the overlay's measured size so both cover the same area, which is why
        // callers wait for a non-zero overlay height.
        imageView.setLayoutParams(new  FrameLayout.LayoutParams(overlay.getWidth(), overlay.getHeight()));
        mImageLoader.displayImage(imageUri, imageView);
    }

    private void loadReaderImage(CheckoutPreference reader, final ImageView imageViewReader, final ImageView imageViewReaderOverlay) {

        // Cancels any pending load for this recycled view and clears it, so an image from a
        // previous row cannot appear.
        mImageLoader.cancelDisplayTask(imageViewReader);
        imageViewReader.setImageDrawable(null);
        if (reader.getImages() == null) {
            return;
        }
        final String imageUri = BitmapUtils.getImageUrlForScreenConfiguration(mContext, reader.getImages());
        // When there is no image URI, or it does not start with http, the image stays empty.
        if (imageUri == null || !imageUri.startsWith("http")) {
            return;
        }
        // A height of 0 means the overlay is not laid out yet. Loading waits for the first global
        // layout, and the listener removes itself so it runs only once.
        if (imageViewReaderOverlay.getHeight() != 0) {
            displayImage(imageUri, imageViewReader, imageViewReaderOverlay);
        } else {
            ViewTreeObserver vto = imageViewReaderOverlay.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    displayImage(imageUri, imageViewReader, imageViewReaderOverlay);
                    imageViewReaderOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }
}
