package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.velterix.galmelor.activities.BistroActivity;

/**
 * Base of the dialogs that change an order of the recent orders (its target or its progress
 * status): a title over a list to pick from. The view that opened the dialog (launchingView, or
 * the status label and row of a delivery) is disabled while a change is sent and shows the result.
 */
public abstract class AbstractRecentOrdersDialogFragment extends BistroDialogFragment {
    public View launchingView;
    public TextView launchingViewDialog;
    public View btnStatusBq;
    public TextView textViewTitleLabel;
    public ListView list;

    public AbstractRecentOrdersDialogFragment(View launchingView) {
        this.launchingView = launchingView;
    }

    public AbstractRecentOrdersDialogFragment(TextView launchingViewDialog, View btnStatusBq, BistroActivity hostActivity) {
        this.launchingViewDialog = launchingViewDialog;
        this.btnStatusBq = btnStatusBq;
        this.hostActivity = hostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textViewTitleLabel = new TextView(inflater.getContext());
        textViewTitleLabel.setPadding(padding, padding, padding, padding);
        textViewTitleLabel.setTextSize(20);
        layout.addView(textViewTitleLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list = new ListView(inflater.getContext());
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
