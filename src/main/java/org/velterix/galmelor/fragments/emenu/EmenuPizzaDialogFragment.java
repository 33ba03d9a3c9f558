/*
 * Full-screen dialog for picking a pizza from a list for a cart item. newInstance stores the pizza
 * list, the cart item and the listener in fields rather than in arguments, so they last only as
 * long as this instance. The PizzaAdapter reads the list and the cart item through this class and
 * reports a pick through setCurrentPizza, which enables the next button. next hands the pick to
 * the listener and closes the dialog, while cancel notifies the listener and closes it.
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
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.PizzaAdapter;

public class EmenuPizzaDialogFragment extends AbstractEmenuDialogFragment
    implements PizzaAdapter.OnPizzasAdapterListener {
  public List pizzas;
  public CartItem cartItem;
  /**
   * Null until the adapter reports a choice; while it is null, the next button is not clickable.
   */
  public Item currentPizza;
  @BindView(R.id.listView)
  ListView listView;
  @BindView(R.id.title_label)
  TextView title;
  @BindView(R.id.next)
  TextView next;
  @BindView(R.id.cancel)
  TextView cancel;
  @BindView(R.id.divider)
  View divider;
  @BindView(R.id.divider2)
  View divider2;
  @BindView(R.id.layout)
  View background;
  public EmenuPizzaListener listener;

  public static EmenuPizzaDialogFragment newInstance(EmenuPizzaListener listener,
                                                     CartItem cartItem, List<Item> pizzas) {
    EmenuPizzaDialogFragment fragment = new EmenuPizzaDialogFragment();
    fragment.setPizzas(pizzas);
    fragment.setCartItem(cartItem);
    fragment.setListener(listener);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_emenu_sizes, container, false);
    ButterKnife.bind(this, rootView);
    // A recreated dialog has lost its data and listener, so it is closed instead of shown.
    if (cartItem == null) {
      dismissAllowingStateLoss();
      return rootView;
    }
    // Without a window, no styling or adapter is applied and the bare inflated view is returned.
    if (getDialog().getWindow() == null) {
      return rootView;
    }
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
    listView.setAdapter(new PizzaAdapter(getBistroActivity(), this));
    title.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
    title.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));
    // The format argument is one more than the number of members already in the cart item, so with
    // 1 member present it is 2.
    title.setText(getString(R.string.emenu_pizza_choose_count, cartItem.getMembers().size() + 1));
    cancel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.button));
    cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(),
        eMenuViewType.button));
    PBLEmenuDisplayUtils.changeBackground(cancel, getBistroActivity());

    // This background and clickability are overwritten below by the currentPizza check, which
    // decides the final state of the button.
    next.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
    next.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
    PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // mutate gives this list its own drawable state, so recoloring does not change other views
    // that share the divider. The cast requires the divider to be a ColorDrawable.
    Drawable listDivider = listView.getDivider();
    if (listDivider != null) {
      ((ColorDrawable) listDivider.mutate()).setColor(
          PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    }
    divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
    if (currentPizza == null) {
      PBLEmenuDisplayUtils.changeBackground(next, getBistroActivity());
      next.setClickable(false);
    } else {
      PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
      next.setClickable(true);
    }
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
   * The button is made clickable only once currentPizza is set, so the listener normally receives
   * a non-null pick before the dialog is dismissed.
   */
  @OnClick(R.id.next)
  public void next() {
    listener.onPizzaSelected(currentPizza);
    dismissAllowingStateLoss();
  }

  /**
   * Tells the listener the choice was abandoned, then closes without passing any pizza.
   */
  @OnClick(R.id.cancel)
  public void close() {
    listener.onCancel();
    dismissAllowingStateLoss();
  }

  @Override
  public List<Item> getPizzas() {
    return pizzas;
  }

  public void setPizzas(List<Item> pizzas) {
    this.pizzas = pizzas;
  }

  @Override
  public CartItem getCartItem() {
    return cartItem;
  }

  public void setCartItem(CartItem cartItem) {
    this.cartItem = cartItem;
  }

  @Override
  public Item getCurrentPizza() {
    return currentPizza;
  }

  /**
   * This is the adapter-interface callback for a choice. It touches next, so the view must be
   * bound when it is called.
   */
  @Override
  public void setCurrentPizza(Item currentPizza) {
    this.currentPizza = currentPizza;
    PBLEmenuDisplayUtils.changeBackgroundCTA(next, getBistroActivity());
    next.setClickable(true);
  }

  public void setListener(EmenuPizzaListener listener) {
    this.listener = listener;
  }

  /**
   * Implemented by the caller of newInstance: onPizzaSelected receives the picked Item, and
   * onCancel signals the cancel button.
   */
  public interface EmenuPizzaListener {

    void onPizzaSelected(Item selectedPizza);

    void onCancel();
  }
}
