/*
 * Full-screen dialog listing promotions and recommendations for a cart item, where extra cart
 * items are added or removed through adapter callbacks. newInstance sets the list, the cart item
 * and the listener as fields, and PromotionsAdapter reads the first two through this class. The
 * add and remove callbacks maintain addedCartItems, and the ok button passes that list to the
 * listener and closes the dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.PromotionsAdapter;

public class EmenuPromotionsDialogFragment extends AbstractEmenuDialogFragment
    implements PromotionsAdapter.OnPromotionAdapterListener {
  /**
   * Raw list holding the PromoContainer entries from setPromotions; getPromosAndRecommendations
   * returns it to the adapter unchanged.
   */
  public List promotions;
  public CartItem cartItem;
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
  /**
   * Starts empty for each instance. addCartItem appends, duplicates included, and removeCartItem
   * drops the first entry equal to its argument, doing nothing when none matches.
   */
  public List<CartItem> addedCartItems = new ArrayList<>();

  public EmenuPromotionsListener listener;

  public static EmenuPromotionsDialogFragment newInstance(EmenuPromotionsListener listener,
                                                          CartItem cartItem,
                                                          List<PromoContainer> promotions) {
    EmenuPromotionsDialogFragment fragment = new EmenuPromotionsDialogFragment();
    fragment.setPromotions(promotions);
    fragment.setCartItem(cartItem);
    fragment.setListener(listener);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    // Listener, cart item and promotions are not restored when the system recreates the dialog.
    if (savedInstanceState != null && listener == null) {
      dismissAllowingStateLoss();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_emenu_promotions, container, false);
    ButterKnife.bind(this, rootView);
    // Without a window, no styling or adapter is applied and the bare inflated view is returned.
    if (getDialog().getWindow() == null) {
      return rootView;
    }
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    // The adapter is given this fragment as its listener, so it reads the cart item and promotions
    // and reports additions and removals through the overrides below.
    listView.setAdapter(new PromotionsAdapter(getBistroActivity(), this));
    title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
    title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));
    ok.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
    ok.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
    PBLEmenuDisplayUtils.changeBackgroundCTA(ok, getBistroActivity());
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
    // mutate keeps the recolor on this list's divider only; the cast requires the layout's divider
    // to be a ColorDrawable.
    Drawable listDivider = listView.getDivider();
    if (listDivider != null) {
      ((ColorDrawable) listDivider.mutate()).setColor(
          PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    }
    divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // For a retained instance, clearing the dismiss message keeps destruction of the view, as on
    // rotation, from dismissing the dialog.
    if ((getDialog() != null) && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  /**
   * The listener receives the same list object this fragment fills, empty when nothing was added,
   * before the dialog is dismissed.
   */
  @OnClick(R.id.ok)
  public void ok() {
    listener.onPromotionAdded(addedCartItems);
    dismissAllowingStateLoss();
  }

  @Override
  public List<PromoContainer> getPromosAndRecommendations() {
    return promotions;
  }

  public void setPromotions(List<PromoContainer> promotions) {
    this.promotions = promotions;
  }

  @Override
  public CartItem getCartItem() {
    return cartItem;
  }

  public void setCartItem(CartItem cartItem) {
    this.cartItem = cartItem;
  }

  @Override
  public void addCartItem(CartItem cartItem) {
    addedCartItems.add(cartItem);
  }

  @Override
  public void removeCartItem(CartItem cartItem) {
    addedCartItems.remove(cartItem);
  }

  public void setListener(EmenuPromotionsListener listener) {
    this.listener = listener;
  }

  /**
   * Implemented by the caller of newInstance to receive the items collected in addedCartItems when
   * ok is tapped.
   */
  public interface EmenuPromotionsListener {

    void onPromotionAdded(List<CartItem> addedCartItems);
  }
}
