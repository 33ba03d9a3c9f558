/*
 * Lists payment method buttons in a RecyclerView. Each ButtonData is bound with an image looked up
 * by its ref in a shared images map, a name, and a click handler that forwards the button to
 * OnPaymentMethodSelectedListener. The row layout is picked by a feature flag when holders are
 * created. Mobile-payment directives outside SDK mode get a fixed title and subtitle instead of
 * the button's name.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.DirectiveUtil;
import com.fenvevo.merchant.util.FeatureUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.ViewHolder> {

    private final List<ButtonData> mButtons;
    private final Map<String, Object> mImages;
    private OnPaymentMethodSelectedListener mListener;

    public PaymentTypeAdapter(List<ButtonData> buttons, Map<String, Object> images, OnPaymentMethodSelectedListener listener) {

        mButtons = buttons;
        mImages = images;
        mListener = listener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // The flag is read per holder creation, so holders made before and after a flag change can
        // use different layouts.
        int layoutResourceId = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ? R.layout.item_choose_payment_type : R.layout.item_choose_payment_type_legacy;
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.bind(mButtons.get(position), mImages, mListener);
    }

    @Override
    public int getItemCount() {

        return mButtons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder injects its own ImageLoader in its constructor.
         */
        @Inject ImageLoader mImageLoader;

        ViewGroup mPaymentTypeLayout;
        ImageView mPaymentTypeImage;
        TextView mPaymentTypeName;

        public ViewHolder(View view) {

            super(view);

            CoreState.Instance().inject(this);

            mPaymentTypeLayout = view.findViewById(R.id.payment_type_layout);
            mPaymentTypeImage = (ImageView) view.findViewById(R.id.payment_type_image);
            mPaymentTypeName = (TextView) view.findViewById(R.id.payment_type_name);
        }

        private void setImage(Context context, Map<String, Object> images, ImageView imageView, ButtonData buttonData) {

            if (images != null) {
                // Each entry for a ref must itself be a Map of image URLs by screen configuration;
                // any other type fails the cast.
                final Map selectedButtonImage = (Map) images.get(buttonData.getRef());
                if (selectedButtonImage != null) {
                    final String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(context, selectedButtonImage);
                    // Only URLs starting with http are loaded. A missing map, missing entry or
                    // other URL falls through to the placeholder.
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        mImageLoader.displayImage(imageUrl, imageView);
                        return;
                    }
                }
            }
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                imageView.setImageDrawable(VectorDrawableCompat.create(imageView.getResources(), R.drawable.sumup_vector_placeholder_payment, null));
            } else {
                imageView.setImageResource(R.drawable.placeholder_payment);
            }
        }

        public void bind(final ButtonData buttonData, Map<String, Object> images, final OnPaymentMethodSelectedListener listener) {

            // The click listener is replaced on each bind, so a recycled holder reports its
            // current button.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onPaymentMethodSelected(buttonData);
                }
            });
            Context context = itemView.getContext();
            setImage(context, images, mPaymentTypeImage, buttonData);

            if (DirectiveUtil.isMobilePaymentDirective(buttonData.getDirective()) && !CoreState.isSDK()) {
                mPaymentTypeName.setText(context.getString(R.string.sumup_payment_option_mobile_payments));
                TextView subtitleView = itemView.findViewById(R.id.payment_type_subtitle);
                subtitleView.setText(R.string.sumup_payment_option_mobile_payments_subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                mPaymentTypeName.setText(buttonData.getName());
                // Hides a subtitle that a recycled holder may still show from an earlier
                // mobile-payment row.
                View subtitleView = itemView.findViewById(R.id.payment_type_subtitle);
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.GONE);
                }
            }

            // Disabled buttons ignore clicks. Under the feature flag they are also dimmed to half
            // opacity, and enabled ones are restored to full opacity.
            itemView.setEnabled(!buttonData.isDisabled());
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                mPaymentTypeLayout.setAlpha(buttonData.isDisabled() ? 0.5f : 1f);
            }
        }
    }

    public interface OnPaymentMethodSelectedListener {

        void onPaymentMethodSelected(ButtonData buttonData);
    }
}
