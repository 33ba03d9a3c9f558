/*
 * Runs the e-menu's call-waiter screen. A tap passes a two-minute cooldown check against the last
 * call time stored on the activity, then starts an EmenuCallWaiterAsyncTask for the current table,
 * or for the app's default room when there is no table, and subscribes this fragment for the
 * result. On success the button switches from the CTA style to the plain button style, the call
 * time is saved, and resetButtonTask is posted on the activity's handler to restore the CTA style
 * after the same 120000 ms. onCreateView uses the same window to choose the style, and onDestroy
 * unsubscribes the task and removes the pending reset.
 */
package org.velterix.galmelor.fragments.emenu;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.emenu.OnCallWaiterListener;
import org.velterix.galmelor.tasks.emenu.EmenuCallWaiterAsyncTask;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public class EmenuCallWaiterFragment extends AbstractEmenuFragment implements OnCallWaiterListener {

    @BindView(R.id.btn_call_waiter) Button button;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.background_image) ImageView background;
    @BindView(R.id.image) ImageView imageView;

    /**
     * Replaced on each accepted tap; onDestroy reads it to unsubscribe this fragment, and it stays
     * null if no call was ever started.
     */
    public EmenuCallWaiterAsyncTask callTask;

    /**
     * Task used to reset call waiter button in 2 minutes
     */
    public final Runnable resetButtonTask = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is no longer attached to a BistroActivity, the reset does nothing;
            // the cooldown still ends on its own because it depends only on the stored time.
            if (getBistroActivity() != null) {
                description.setText(getBistroActivity().getString(R.string.emenu_text_call_waiter));
                PBLEmenuDisplayUtils.changeBackgroundCTA(button, getBistroActivity());
                button.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
                button.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
            }
        }
    };

    @OnClick(R.id.btn_call_waiter)
    public void callWaiter() {
        // Cooldown check: if the last call was at t and the tap comes at t+90000 ms, then 90000 is
        // not > 120000 and only the toast appears. At t+121000 ms a new call is made. A gap of
        // exactly 120000 ms is still rejected.
        if (getBistroActivity().getLastCallWaiterDate() == null ||
                (PBLDateUtils.getDate().getTime() - getBistroActivity().getLastCallWaiterDate().getTime()) > 120*1000) {
            // A table takes priority over the default room. If neither exists, the tap passes the
            // cooldown check but does nothing, with no toast and no loader.
            Table table = getBistroActivity().getTable();
            if (table != null) {
                getBistroActivity().showLoadingDialog(getString(R.string.emenu_find_table_loader_title));
                callTask = new EmenuCallWaiterAsyncTask(getApp(), CallWaiterType.call, table);
                // The result comes back through onCallWaiterFailure or onCallWaiterSuccess, and
                // both of them hide the loading dialog shown just above.
                callTask.subscribe(this);
            } else if (getApp().getDefaultRoom() != null) {
                getBistroActivity().showLoadingDialog(getString(R.string.emenu_find_table_loader_title));
                callTask = new EmenuCallWaiterAsyncTask(getApp(), CallWaiterType.call, getApp().getDefaultRoom());
                callTask.subscribe(this);
            }
        } else
            getBistroActivity().showToast(R.string.emenu_cannot_call_waiter_table_time_error, 0);
    }

    @Override
    public void onCallWaiterFailure() {
        getBistroActivity().hideLoadingDialog();
        getBistroActivity().showToast(R.string.emenu_cannot_call_waiter, 2);
    }

    @Override
    public void onCallWaiterSuccess() {
        getBistroActivity().hideLoadingDialog();
        description.setText(getAaActivity().getString(R.string.emenu_text_called_waiter));
        button.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.button));
        button.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(button, getBistroActivity());
        PBLEmenuDisplayUtils.changeBackground(button, getBistroActivity());
        // The time is stored on the activity, not the fragment, so the cooldown also applies to a
        // fragment recreated later; callWaiter() and onCreateView both read it.
        getBistroActivity().setLastCallWaiterDate(PBLDateUtils.getDate());
        // The delay equals the cooldown, so the button returns to the CTA style at about the
        // moment a new call would be accepted.
        getBistroActivity().getHandler().postDelayed(resetButtonTask, 120*1000);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emenu_call_waiter, container, false);
        ButterKnife.bind(this, v);
        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());

        title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));
        description.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.description));
        description.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.description));

        // This is the same 120000 ms window as in callWaiter() but inverted, so a fragment rebuilt
        // during the cooldown shows the called state rather than the CTA.
        if (getBistroActivity().getLastCallWaiterDate() != null &&
                PBLDateUtils.getDate().getTime() - getBistroActivity().getLastCallWaiterDate().getTime() <= 120*1000) {
            button.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.button));
            button.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.button));
            PBLEmenuDisplayUtils.changeBackground(button, getBistroActivity());
            description.setText(getAaActivity().getString(R.string.emenu_text_called_waiter));
        } else {
            button.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
            button.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
            PBLEmenuDisplayUtils.changeBackgroundCTA(button, getBistroActivity());
        }

        // Tints the image's drawable with the extra_text color using MULTIPLY, so it follows the
        // e-menu text color.
        imageView.getDrawable().setColorFilter(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.extra_text), PorterDuff.Mode.MULTIPLY);

        return v;
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from a task that may still be running; callTask is null when no
        // call was started.
        if (callTask != null)
            callTask.unsubscribe();
        super.onDestroy();
        // Removes a reset still waiting on the activity's handler so it does not run for a
        // destroyed fragment.
        getBistroActivity().getHandler().removeCallbacks(resetButtonTask);
    }

    @Override
    public int getRadioButtonId() {
        return R.id.call;
    }

}
