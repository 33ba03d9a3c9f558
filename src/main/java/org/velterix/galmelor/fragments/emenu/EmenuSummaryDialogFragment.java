/*
 * Shows a full-screen summary dialog of the cart items just added. An OK button notifies the
 * `EmenuAddCartListener` and closes the dialog. `SummaryAdapter` fills the list by calling back
 * into `getCartItems`, which expands set items into their members. It gets the cart through
 * `getCart`, which forwards to the listener. State comes only through `newInstance` and its
 * setters, and the listener is also the cart's source.
 */
package org.velterix.galmelor.fragments.emenu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.SummaryAdapter;

public class EmenuSummaryDialogFragment extends AbstractEmenuDialogFragment implements SummaryAdapter.OnSummaryAdapterListener {
    /**
     * A raw list of `CartItem` objects; `getCartItems` casts it back to `List<CartItem>`.
     */
    public List cartItems;
    public EmenuAddCartListener listener;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.title_label)
    TextView title;
    @BindView(R.id.ok)
    TextView ok;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.divider2)
    View divider2;
    @BindView(R.id.layout)
    View background;

    public static EmenuSummaryDialogFragment newInstance(EmenuAddCartListener listener, List<CartItem> cartItems) {
        EmenuSummaryDialogFragment emenuSummaryDialogFragment = new EmenuSummaryDialogFragment();
        emenuSummaryDialogFragment.setCartItems(cartItems);
        emenuSummaryDialogFragment.setListener(listener);
        return emenuSummaryDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_summary, container, false);
        ButterKnife.bind(this, view);
        // A dialog recreated by the system has lost its cart items and listener, so it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
            return view;
        }
        // The same window and theme setup as the sizes dialog, with a single CTA button in place
        // of Cancel and Next.
        if(getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
            // The adapter gets this fragment as its listener, which is how it reaches
            // `getCartItems` and `getCart`.
            listView.setAdapter(new SummaryAdapter(getBistroActivity(), this));
            title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            ok.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            ok.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            PBLEmenuDisplayUtils.changeBackgroundCTA(ok, getBistroActivity());
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Drawable dividerShape = listView.getDivider();
            // `mutate()` keeps the recoloured divider from affecting other lists that share the
            // drawable.
            if(dividerShape != null) {
                ((ColorDrawable)dividerShape.mutate()).setColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            }
            divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        }
        return view;
    }

    @OnClick(R.id.ok)
    public void ok() {
        // The listener is notified before the dismiss, while the fragment is still attached.
        listener.onItemAdded();
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds a new list on each call and leaves `cartItems` unchanged. A set is replaced by its
     * members, one level deep, and other items are kept in order. For example, [set S with members
     * A and B, item C] gives [A, B, C], and an empty input gives an empty list.
     */
    @Override
    public List<CartItem> getCartItems() {
        List<CartItem> outputList = new ArrayList<>();
        for(CartItem cartItem : (List<CartItem>)cartItems ) {
            if(cartItem.isSet()) {
                outputList.addAll(cartItem.getMembers());
            } else {
                outputList.add(cartItem);
            }
        }
        return outputList;
    }


    @Override
    public Cart getCart() {
        return listener.getCart();
    }

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public void setListener(EmenuAddCartListener listener) {
        this.listener = listener;
    }

    /**
     * `getCart` supplies the cart that the summary list reads; `onItemAdded` is called when OK is
     * pressed.
     */
    public interface EmenuAddCartListener {
        Cart getCart();
        void onItemAdded();
    }
}
