/*
 * Shows a list of StavaWebhook entries in a RecyclerView, one row per entry with its creation time
 * and a status text. translateStatus builds the status text with the application object. The
 * tmLayout flag picks which of two row layouts is inflated.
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

import com.galmelor.poslib.db.beans.StavaWebhook;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class StavaWebhooksAdapter extends RecyclerView.Adapter<StavaWebhooksAdapter.WebhookHolder> {

    /**
     * Declared as a raw List, so each element is cast to StavaWebhook when bound.
     */
    public final List webhooks;
    public final boolean tmLayout;
    public final GalmelorApplication app;
    /**
     * Day-month-year with a 24-hour time in the device's default locale. One formatter is shared
     * by all rows.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.getDefault());

    public StavaWebhooksAdapter(GalmelorApplication app, List<StavaWebhook> webhooks, boolean tmLayout) {
        this.webhooks = webhooks;
        this.tmLayout = tmLayout;
        this.app = app;
    }

    @Override
    public int getItemCount() {
        return webhooks.size();
    }

    @Override
    public void onBindViewHolder(WebhookHolder holder, int position) {
        StavaWebhook webhook = (StavaWebhook) webhooks.get(position);
        holder.date.setText(dateFormat.format(webhook.getCreatedAt()));
        holder.description.setText(webhook.translateStatus(this.app));
    }

    @NonNull
    @Override
    public WebhookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params but not attached, since
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(tmLayout ? R.layout.recycler_deligoo_item_tm :R.layout.recycler_deligoo_item, parent, false);
        return new WebhookHolder(view);
    }

    public static class WebhookHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)        TextView date;
        @BindView(R.id.description) TextView description;

        public WebhookHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
