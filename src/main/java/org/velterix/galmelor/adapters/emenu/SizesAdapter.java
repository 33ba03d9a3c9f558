/*
 * Lists the meal sizes of the cart item being edited, and a tap switches that item to the tapped
 * size. Each row shows the size name and a price with a smaller currency suffix. The row equal to
 * the listener's current meal size gets the check icon and the active background, and the others
 * get the plus icon. After a switch the whole list is redrawn so the mark moves to the new size.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class SizesAdapter extends ArrayAdapter<MealSize> {
    public static final String LOG_TAG = SizesAdapter.class.getSimpleName();
    public final EmenuActivity activity;
    public final LayoutInflater inflater;
    public final OnSizesAdapterListener listener;

    public SizesAdapter(EmenuActivity activity, OnSizesAdapterListener listener) {
        // The listener's size list is read once here and becomes the backing data.
        super(activity, 0, listener.getSizes());

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    public final void onSizeClicked(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Changes the listener's cart item to the tapped size; the redraw then asks
        // getCurrentMealSize which row to mark.
        PBLEmenuUtils.changeSize(listener.getCartItem(), holder.mealSize);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, so the list does not rely on item ids to keep row identity across
        // data changes.
        return false;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MealSize mealSize = getItem(position);
        ViewHolder holder;

        // A recycled view is assumed to carry the ViewHolder tag set in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_emenu_item_size, parent, false);
            holder = new ViewHolder(convertView, mealSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Updated on reuse, so a tap always matches the row shown.
            holder.mealSize = mealSize;
        }

        // A null size returns before any styling and before the click handler is set.
        if (mealSize == null) return convertView;

        holder.sizeName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail), Typeface.NORMAL);
        holder.sizeName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name_detail));
        holder.sizeName.setText(mealSize.getSize());
        holder.sizePrice.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.price_detail), Typeface.NORMAL);
        holder.sizePrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.price_detail));

        SpannableString currencySpannableString = new SpannableString(activity.getApp().getLocationCurrency());
        // The currency text is drawn at 70% of the price text size.
        currencySpannableString.setSpan(new RelativeSizeSpan(0.7f), 0, currencySpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder priceSpannableString = new SpannableStringBuilder();
        // The price gets two decimals in the device locale, then a space and the currency. For
        // example, 4.5 becomes "4.50 " followed by the currency, or "4,50 " in a locale that uses
        // a decimal comma.
        priceSpannableString.append(String.format(Locale.getDefault(), "%.2f ", mealSize.getPrice())).append(currencySpannableString);
        holder.sizePrice.setText(priceSpannableString);

        // The mark follows the listener's current size, not a selection kept in this adapter, so
        // it changes only when the listener's state changes.
        if (mealSize.equals(listener.getCurrentMealSize())) {
            convertView.setBackgroundColor(PBLEmenuDisplayUtils.getActiveMainColor(activity));
            holder.checkView.setImageResource(R.drawable.emenu_selected);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);
        } else {
            convertView.setBackground(ContextCompat.getDrawable(activity, R.drawable.selector_emenu_item));
            activity.createColorsMenuStates(convertView.getBackground());
            holder.checkView.setImageResource(R.drawable.emenu_plus);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
        }

        // The handler is set again on each bind and reads the holder from the view's tag.
        convertView.setOnClickListener(view -> onSizeClicked(view));

        return convertView;
    }

    /**
     * Caches the row's views and the size that a tap switches to.
     */
    public static class ViewHolder {

        @BindView(R.id.size_name)
        TextView sizeName;
        @BindView(R.id.size_price)
        TextView sizePrice;
        @BindView(R.id.check_view)
        ImageView checkView;

        public MealSize mealSize;

        public ViewHolder(View convertView, MealSize mealSize) {
            ButterKnife.bind(this, convertView);
            this.mealSize = mealSize;

        }
    }

    /**
     * Supplies the sizes, plus the cart item whose size is changed and marked.
     */
    public interface OnSizesAdapterListener {

        GalmelorApplication getApp();

        CartItem getCartItem();

        MealSize getCurrentMealSize();

        List<MealSize> getSizes();
    }
}
