/*
 * Stand-in for the QuickAction popup of the library com.net.londatiga.android, which no Maven registry
 * serves: a small popup window under an anchor view that lists action items (or any added view),
 * vertically or horizontally, and reports the clicked item. Only the members the app calls.
 */
package com.net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        ViewGroup scroller = orientation == HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(track);
        scroller.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public void addActionItem(final ActionItem action) {
        actionItems.add(action);
        final int pos = actionItems.size() - 1;
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(action.isSelected() ? Color.WHITE : Color.BLACK);
        view.setBackgroundColor(action.isSelected() ? Color.DKGRAY : Color.WHITE);
        view.setText(action.getTitle() != null ? action.getTitle() : "…");
        view.setOnClickListener(v -> {
            if (!action.isOnClickListenerEnabled()) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
            }
            if (!action.isSticky()) {
                dismiss();
            }
        });
        track.addView(view);
    }

    /** Adds any view to the popup, after the items added so far. */
    public void addView(View view) {
        track.addView(view);
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public int getActionItemsCount() {
        return actionItems.size();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
