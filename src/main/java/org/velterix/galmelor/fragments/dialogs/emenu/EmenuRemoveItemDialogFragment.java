/*
 * Asks the user to confirm removing one cart item in a full-screen dialog. The item and a listener
 * are stored by newInstance. Ok passes the item to the listener's onRemoveItem and dismisses;
 * cancel only dismisses. The listener interface also declares onAddItem, but this class calls only
 * onRemoveItem.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.app.Dialog;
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

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class EmenuRemoveItemDialogFragment extends BistroDialogFragment {

    public interface EmenuCartChangeItemListener {
        void onRemoveItem(CartItem cartItem);

        void onAddItem(CartItem cartItem);
    }

    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.ok) TextView ok;
    @BindView(R.id.title_label) TextView title;
    @BindView(R.id.linear) LinearLayout mainLayout;
    /**
     * Set through newInstance; when it is null, ok just closes the dialog.
     */
    public EmenuCartChangeItemListener listener;
    /**
     * The item handed to onRemoveItem; a null item makes ok skip the callback.
     */
    public CartItem cartItem;


    /**
     * Stores both values on the instance directly instead of in a Bundle.
     */
    public static EmenuRemoveItemDialogFragment newInstance(EmenuCartChangeItemListener listener, CartItem cartItem) {
        EmenuRemoveItemDialogFragment dialogFragment = new EmenuRemoveItemDialogFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setCartItem(cartItem);
        return dialogFragment;
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.ok)
    public void ok() {
        // Both the listener and the item must be present for the removal to be reported; otherwise
        // the dialog closes without effect.
        if (listener != null && this.cartItem != null)
            listener.onRemoveItem(this.cartItem);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be set in onCreate, before the dialog is created, to drop the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_remove_item, container, false);
        ButterKnife.bind(this, view);

        //Transparent, full-size dialog window
        Dialog dialog = getDialog();
        // Without a window the inflated view is returned as is, without layout width or styling.
        if (dialog.getWindow() == null)
            return view;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Rebuilds layout info
        PercentFrameLayout.LayoutParams params = (PercentFrameLayout.LayoutParams) mainLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        // The box takes 80% of the width in portrait and 60% in landscape; requestLayout applies
        // the changed percentage.
        if (PBLDisplayUtils.isPortrait(this.getBistroActivity()))
            info.widthPercent = 0.8f;
        else
            info.widthPercent = 0.6f;
        mainLayout.requestLayout();

        //Background color
        mainLayout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(this.getBistroActivity()));
        //Text styles
        title.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        // Ok gets the call-to-action style and cancel the plain button style, marking removal as
        // the main action.
        ok.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        ok.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
        PBLEmenuDisplayUtils.changeBackgroundCTA(ok, this.getBistroActivity());
        cancel.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(cancel, this.getBistroActivity());
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return view;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismissal when only its view is torn down, as on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public void setListener(EmenuCartChangeItemListener listener) {
        this.listener = listener;
    }
}
