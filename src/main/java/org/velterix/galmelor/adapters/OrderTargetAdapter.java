/*
 * Fills a spinner with order targets, where a null entry means all targets. getView and
 * getDropDownView each inflate their own layout for a fresh row and keep a holder in the view's
 * tag. bindView then writes the target's text into android.R.id.text1. The drop-down layout is
 * known only after setDropDownViewResource has run, so it must come before the list opens.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrderTargetAdapter extends ArrayAdapter<Target> implements Constants {

    public static final String LOG_TAG = "OrderTargetAdapter";

    public BistroActivity activity;
    public int resource;
    public int dropDownResource;

    /**
     * The context is cast to BistroActivity, so it must be one. ArrayAdapter receives
     * textViewResourceId as its layout, but the view methods here inflate resourceId and
     * dropDownResource instead.
     */
    public OrderTargetAdapter(
            Context context,
            int resourceId,
            int textViewResourceId,
            List<Target> paymentMethods) {
        super(context, textViewResourceId, paymentMethods);
        this.resource = resourceId;
        this.activity = (BistroActivity) context;
    }

    public void bindView(Target paymentMethod, OrderTargetHolder holder) {
        // A null item is the catch-all choice and is labelled with the all-targets string.
        if (paymentMethod == null) {
            holder.text.setText(activity.getString(R.string.all_targets));
            return;
        }

        // Unlike the status adapters, PBLStringUtils is given the activity itself, with the target
        // as the second argument.
        holder.text.setText(PBLStringUtils.getOrderTargetString(activity, paymentMethod));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        OrderTargetHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(resource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            // A reused view carries its holder from initializeHolder, so findViewById runs only
            // once per inflated row.
            holder = (OrderTargetHolder) convertView.getTag();
        }
        bindView(getItem(position), holder);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        OrderTargetHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(dropDownResource, parent, false);
            holder = initializeHolder(convertView);
        } else {
            holder = (OrderTargetHolder) convertView.getTag();
        }

        bindView(getItem(position), holder);
        return convertView;
    }

    public OrderTargetHolder initializeHolder(View view) {
        OrderTargetHolder holder = new OrderTargetHolder();
        // Each layout used here must define a TextView with id android.R.id.text1.
        holder.text = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void setDropDownViewResource(int resId) {
        super.setDropDownViewResource(resId);
        this.dropDownResource = resId;
    }

    public class OrderTargetHolder {
        public TextView text;
    }
}
