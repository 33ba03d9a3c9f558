/*
 * Shows delivery-order webhook records as rows of creation time and text. The tmLayout flag, fixed
 * at construction, chooses between two row layouts. onCreateViewHolder inflates the chosen layout
 * and binds its views, and onBindViewHolder fills in the formatted date and the text for each
 * position.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;

public class DeligooWebhooksAdapter extends RecyclerView.Adapter<DeligooWebhooksAdapter.WebhookHolder> {

    /**
     * The caller's list is stored as given, not copied. Any change the caller makes to it must be
     * followed by a notify call on this adapter.
     */
    @NonNull
    public final List<DeligooOrderWebhooks> webhooks;
    @NonNull
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.getDefault());
    public final boolean tmLayout;

    public DeligooWebhooksAdapter(@NonNull List<DeligooOrderWebhooks> webhooks, boolean tmLayout) {
        this.webhooks = webhooks;
        this.tmLayout = tmLayout;
    }

    @Override
    public int getItemCount() {
        return webhooks.size();
    }

    @Override
    public void onBindViewHolder(WebhookHolder holder, int position) {
        DeligooOrderWebhooks deligooOrderWebhook = webhooks.get(position);
        // A null creation date would make format throw.
        holder.date.setText(dateFormat.format(deligooOrderWebhook.getCreatedAt()));
        holder.description.setText(deligooOrderWebhook.getText());
    }

    @NonNull
    @Override
    public WebhookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(tmLayout ? R.layout.recycler_deligoo_item_tm : R.layout.recycler_deligoo_item, parent, false);
        return new WebhookHolder(v);
    }

    public static class WebhookHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.description)
        TextView description;

        public WebhookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
