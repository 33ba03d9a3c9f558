/*
 * Shows a full-screen prompt that counts down once per second and then confirms by itself. A
 * Runnable posted on the host activity's handler lowers the counter, writes it into the title and
 * reposts itself until the counter reaches zero. At zero it triggers the ok button. Ok broadcasts
 * "action_card_removed" and cancel broadcasts "action_card_removed_cancelled"; both then dismiss
 * the dialog.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.percentlayout.widget.PercentLayoutHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class EmenuRemoveCartDialogFragment extends BistroDialogFragment {

    /**
     * Read from preferences when the instance is created; each tick subtracts one before showing
     * it.
     */
    public int countDown = PBLPreferencesUtils.getInActiveEmenuDialogCountDown();
    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.ok) TextView ok;
    @BindView(R.id.title_label) TextView title;
    @BindView(R.id.linear) LinearLayout mainLayout;
    /**
     * Example with a start value of 3: the first run, posted at once from onCreateView, shows 2, a
     * second later 1, then 0 fires ok. A detached or unattached fragment returns without
     * reposting, which ends the loop.
     */
    public final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDetached() || !isAdded() || getBistroActivity() == null)
                return;

            countDown--;

            title.setText(getString(R.string.emenu_remove_cart_title, countDown));
            if (countDown == 0) {
                // Runs the ok click listener as if tapped, so a timeout takes the same
                // broadcast-and-dismiss path as the user.
                ok.callOnClick();
            } else {
                // Reposts itself one second later; this repeats until zero or until the fragment
                // leaves.
                getBistroActivity().getHandler().postDelayed(this, 1000);
            }
        }
    };

    public static EmenuRemoveCartDialogFragment newInstance() {
        return new EmenuRemoveCartDialogFragment();
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // Receivers of this action learn that the prompt was cancelled rather than timed out or
        // confirmed.
        Intent intent = new Intent("action_card_removed_cancelled");
        this.getApp().sendBroadcast(intent);
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.ok)
    public void ok() {
        Intent intent = new Intent("action_card_removed");
        this.getApp().sendBroadcast(intent);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_remove_cart, container, false);
        ButterKnife.bind(this, view);

        //Transparent, full-size dialog window
        Dialog dialog = getDialog();
        // Returning here also skips posting the countdown, so no automatic confirmation happens.
        if (dialog.getWindow() == null)
            return view;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Rebuilds layout info
        PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams) mainLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        // Uses 80% of the width in portrait and 60% in landscape; requestLayout makes the new
        // percentage take effect.
        if (PBLDisplayUtils.isPortrait(this.getBistroActivity()))
            info.widthPercent = 0.8f;
        else
            info.widthPercent = 0.6f;
        mainLayout.requestLayout();

        //Text styles
        title.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setText(getString(R.string.emenu_remove_cart_title, countDown));

        // Starts the countdown; the first tick runs on the handler's next turn, right after the
        // title shows the full count.
        this.getBistroActivity().getHandler().post(countDownRunnable);

        ok.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        ok.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));

        PBLEmenuDisplayUtils.changeBackgroundCTA(ok, this.getBistroActivity());
        cancel.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(cancel, this.getBistroActivity());

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainLayout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(this.getBistroActivity()));

        return view;
    }
}
