/*
 * Shows the detail page for one item set in the e-menu and lets the guest start ordering it
 * through a set dialog. onCreateView binds the layout and restores the item from saved state or
 * arguments via restoreItem. It then styles the views and calls handleItem to fill in the image,
 * name, category and description. The add button opens EmenuSetDialogFragment, which reports back
 * through the EmenuSetListener callbacks, and a completed set returns to the previous screen. The
 * previous and next arrows hand the current position to an OnItemChangeListener, so
 * setChangeListener and setPosition must be called before the view is created for the arrows to
 * appear.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.interfaces.emenu.OnItemChangeListener;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public class EmenuItemSetDetailsFragment extends AbstractEmenuFragment implements
    EmenuAddIngredientsListener, EmenuSetDialogFragment.EmenuSetListener {

  @BindView(R.id.item_name) TextView textItemName;
  @BindView(R.id.category_name) TextView categoryName;
  @BindView(R.id.item_description) TextView textItemDescription;
  @BindView(R.id.image) ImageView image;
  @BindView(R.id.add_button) TextView textAdd;
  @BindView(R.id.return_arrow) ImageView arrow;
  @BindView(R.id.container) LinearLayout container;
  @BindView(R.id.scroll_view) ScrollView scrollView;
  @BindView(R.id.settings_return) TextView textViewReturn;
  @BindView(R.id.background_image) ImageView background;
  @BindView(R.id.emenu_header) View header;
  @BindView(R.id.prev_text) TextView prevText;
  @BindView(R.id.prev_arrow) ImageView prevArrow;
  @BindView(R.id.next_text) TextView nextText;
  @BindView(R.id.next_arrow) ImageView nextArrow;
  @BindView(R.id.next) LinearLayout next;
  @BindView(R.id.prev) LinearLayout prev;

  /**
   * Cleared only by restoreItem for a cart item that is already synced; onCreateView reads it
   * after restoreItem to decide whether the add button is shown.
   */
  public boolean addEnabled = true;

  /**
   * Cart entry handed to the set dialog: either built fresh from the item with quantity 1, or the
   * cart item passed in the arguments.
   */
  public CartItem cartItem;
  public ItemWithSizeObject itemWithSize;
  public OnItemChangeListener changeListener;
  /**
   * Index of this item in the list of changeListener's fragment; it hides the arrows at both ends
   * and is passed to showPrev and showNext.
   */
  public int position;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_emenu_item_details, container, false);
    ButterKnife.bind(this, view);

    // Saved state wins over the arguments, so a recreated fragment reloads the item it stored in
    // onSaveInstanceState rather than its original arguments.
    restoreItem(savedInstanceState == null ? getArguments() : savedInstanceState);

    prepareViews(textViewReturn, arrow, scrollView, prevArrow, prevText, nextArrow, nextText);

    PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());
    header.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

    textItemDescription.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(),
        eMenuViewType.description));
    textItemDescription.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(),
        eMenuViewType.description));
    textAdd.setTypeface(
        PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.cta));
    textAdd.setTextColor(
        PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.cta));
    textItemName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(),
        eMenuViewType.item_name_detail));
    textItemName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(),
        eMenuViewType.item_name_detail));
    categoryName
        .setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
    categoryName
        .setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));

    PBLEmenuDisplayUtils.changeBackgroundCTA(textAdd, getBistroActivity());

    // The add button needs addEnabled plus either the order option or simple access; otherwise it
    // is made INVISIBLE, which keeps its space in the layout.
    if (addEnabled && (PBLEmenuUtils.checkEmenuOption(EmenuOption.order) ||
        getBistroActivity().isSimpleAccess())) {
      textAdd.setOnClickListener(addClickListener);
    } else {
      textAdd.setVisibility(View.INVISIBLE);
    }

    // The arrow listeners are attached 750 ms after the view is created, so taps on prev or next
    // before then do nothing; they read position and changeListener at click time, not when
    // posted.
    getBistroActivity().getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        prev.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            changeListener.showPrev(position);
          }
        });

        next.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            changeListener.showNext(position);
          }
        });
      }
    }, 750);

    // Runs after restoreItem so it sees the item restored from the bundle.
    handleItem(itemWithSize);

    // The first position has no previous item, so its arrow is hidden.
    // A fragment recreated by the system has lost its change listener, so it offers no arrows.
    if (position == 0 || changeListener == null) {
      prev.setVisibility(View.INVISIBLE);
    } else {
      prev.setVisibility(View.VISIBLE);
    }

    // Evaluated as no listener, or a listener with a fragment whose adapter's last index equals
    // position; with 5 items, position 4 hides next, while a listener without a fragment shows it.
    if (changeListener == null || (changeListener.getFragment() != null) && (position ==
        changeListener.getFragment().getItemsAdapter().getItemCount() - 1)) {
      next.setVisibility(View.INVISIBLE);
    } else {
      next.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Only the item is saved, under the key restoreItem checks first, so on recreation the cart
    // item is rebuilt from the item's first size with quantity 1.
    outState.putSerializable("bundle_main_activity_item", itemWithSize);
    super.onSaveInstanceState(outState);
  }

  private void restoreItem(Bundle savedInstanceState) {
    // The item key takes precedence; the cart item key is checked only when no item was stored.
    if (savedInstanceState.containsKey(
        "bundle_main_activity_item")) {
      itemWithSize = (ItemWithSizeObject) savedInstanceState
          .getSerializable("bundle_main_activity_item");

      // A cart item is built only for an ItemSet; for any other item cartItem stays null.
      if (itemWithSize != null && itemWithSize.getItem() instanceof ItemSet) {
        cartItem = PBLEmenuUtils.createItem((ItemSet) itemWithSize.getItem(),
            itemWithSize.getSizes().get(0), 1);
      }
    } else if (savedInstanceState.containsKey("bundle_cart_item_id")) {
      // This branch reads the cart item from the fragment arguments, whichever bundle was passed
      // in.
      cartItem = (CartItem) getArguments().getSerializable("bundle_cart_item_id");

      if (cartItem != null) {
        // Wraps the cart item's set with no size list.
        itemWithSize = new ItemWithSizeObject(cartItem.getItemSet(), null);

        // A synced cart item disables adding, which later hides the add button.
        if (cartItem.isSynced()) {
          addEnabled = false;
        }
      }
    }
  }

  public ItemWithSizeObject getItem() {
    return itemWithSize;
  }

  @Override
  public int getRadioButtonId() {
    return R.id.menu;
  }

  /**
   * Replaces the current item and fills the views from it; it uses getApp and the bound views, so
   * the view must already be created.
   */
  public void handleItem(final ItemWithSizeObject item) {
    itemWithSize = item;
    PBLDisplayUtils.displayImage(item.getImagePath(), image, ImageType.EMENU_ITEM_BIG,
        getApp());

    double priceItem = item.getSmallestPriceForSet();
    String priceValue = String.format(Locale.getDefault(), "%.2f ", priceItem);

    SpannableString priceValueSpan = new SpannableString(priceValue);
    priceValueSpan.setSpan(new RelativeSizeSpan(1.2f), 0, priceValueSpan.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    String price = getApp().getLocationCurrency();

    SpannableString priceSpan = new SpannableString(price);
    priceSpan.setSpan(new RelativeSizeSpan(0.7f), 0, priceSpan.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    textItemName.setText(item.getName());

    // The category label is set only for an ItemSet with a category; otherwise the label keeps
    // whatever text it already has.
    if(item.getItem() instanceof ItemSet) {
      if (((ItemSet) item.getItem()).getCategory() != null) {
        ((ItemSet) item.getItem()).getCategory().refresh();
        categoryName.setText(((ItemSet) item.getItem()).getCategory().getName());
      }
    }

    // Without a description the text view keeps its layout text.
    if (item.hasDescription()) {
      textItemDescription.setText(item.getDescription());
    }

    // Tapping the image opens it in a dialog, using the path of the item passed to this call.
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createDialogWithItemImage(item.getImagePath());
      }
    });
  }

  /**
   * Opens the set dialog with this fragment as its listener and the current cart item; the cast
   * assumes the current item is an ItemSet.
   */
  public final View.OnClickListener addClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      EmenuSetDialogFragment.newInstance(EmenuItemSetDetailsFragment.this, cartItem,
          (ItemSet) itemWithSize.getItem()).show(getFragmentManager(),
          EmenuSetDialogFragment.class.getSimpleName());
    }
  };

  /**
   * Ingredient additions only trigger refresh, which does nothing.
   */
  @Override
  public void onIngredientsAdded(CartItem cartItem) {
    refresh();
  }

  /**
   * Finishing a set leaves this detail page and goes back to the previous fragment.
   */
  @Override
  public void onSetCompleted(CartItem cartItem) {
    getBistroActivity().returnToPreviousFragment();
  }

  @Override
  public void onCancel() {
    //stub
  }

  /**
   * Must be set before onCreateView; without a listener both arrows stay hidden.
   */
  public void setChangeListener(OnItemChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void refresh() {
    //stub
  }
}
