/*
 * Shared base for e-menu fragments: it opens a full-screen image viewer, carries an optional name
 * filter to loader queries, styles header text and icons from the e-menu theme, and sizes grid
 * cells once the list has been measured. The filter goes from the menuFilter field into a Bundle
 * through getFilterBundle, and getSearchWhere turns that Bundle back into a SQL condition.
 * setRecyclerItemsSize waits for a layout pass so the spacing can be derived from the measured
 * height. It then installs a SpacesItemDecoration and the column count on the grid manager.
 */
package org.velterix.galmelor.fragments.emenu;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBStringUtils;

public abstract class AbstractEmenuFragment extends BistroFragment implements Constants {

    /**
     * Subclasses use these distinct ids so the items loader and the categories loader do not
     * replace each other in one LoaderManager.
     */
    protected static final int LOADER_ID_ITEMS = 1;
    protected static final int LOADER_ID_CATEGORIES = 2;

    /**
     * Current name search text. Null means no filter, so getFilterBundle returns null and
     * getSearchWhere adds nothing.
     */
    protected String menuFilter;

    /**
     * Shows the large e-menu version of the image. A tap on the image dismisses the dialog, and
     * setCancelable also lets Back close it.
     */
    public void createDialogWithItemImage(final String imagePath) {
        final Dialog dialog = new Dialog(getBistroActivity(), R.style.Full_Screen_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fullscreen_image);

        ImageView image = dialog.findViewById(R.id.image);
        PBLDisplayUtils.displayImage(imagePath, image, ImageType.EMENU_ITEM_BIG, getApp());
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public EmenuActivity getBistroActivity() {
        return (EmenuActivity) super.getBistroActivity();
    }

    /**
     * Packs the filter under the same key that getSearchWhere reads, so the two must stay in step.
     */
    public Bundle getFilterBundle() {
        if(menuFilter == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString("bundle_filter_constraint", menuFilter);
        return bundle;
    }

    public String getSearchWhere(Bundle bundle) {
        // A missing bundle, missing key or empty text gives an empty string. Otherwise the text is
        // escaped and wrapped in % wildcards, giving AND (q.name LIKE '%escaped text%' ESCAPE
        // '$'). The result is meant to be appended to a WHERE clause that uses the alias q.
        if (bundle != null && bundle.containsKey("bundle_filter_constraint") && !bundle.getString("bundle_filter_constraint", "").isEmpty()) {
            return "AND" + String.format(" (q.%1$s LIKE '%2$s' ESCAPE '$')", "name", "%" +
                    PBStringUtils.escapeFilterString(bundle.getString("bundle_filter_constraint")) + "%");
        } else return "";
    }

    public abstract int getRadioButtonId();

    /**
     * Text views with the return, next or previous ids get the title colour with the button font,
     * and other text views get the label colour and font. Image views are tinted with the main
     * colour through SRC_ATOP, which needs a drawable already set on each image.
     */
    public void prepareViews(View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (R.id.settings_return == view.getId() || R.id.next_text == view.getId() || R.id.prev_text == view.getId()) {
                    textView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
                    textView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
                } else {
                    textView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
                    textView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
                }
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.getDrawable().setColorFilter(PBLEmenuDisplayUtils.getMainColor(getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setRecyclerItemsSize(final RecyclerView recyclerView, final GridLayoutManager layoutManager) {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so sizing runs once, and the decoration is not
                // stacked again on later layout passes.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Skips sizing if the fragment is no longer added by the time layout completes.
                if (isAdded()) {
                    int newSize = 0;
                    int columns = PBDisplayUtils.calculateNumberOfColumnsInGridEmenu(getApp());
                    // newSize is the number of rows the measured height is split into: 3 for two
                    // columns, and 2 for three or four columns.
                    switch (columns) {
                        case 2:
                            newSize = 3;
                            break;
                        case 3:
                        case 4:
                            newSize = 2;
                            break;
                    }

                    boolean isPortrait = PBLDisplayUtils.isPortrait(getBistroActivity());
                    double multiplicand = isPortrait ? 0.15 : ((AbstractEmenuFragment.this instanceof EmenuItemsFragment) ? 0.03 : 0.08);
                    // The height is divided as an integer before the multiplier is applied. For
                    // example, portrait with two columns and a height of 1000 gives 1000/3=333,
                    // and 333*0.15=49.95, which truncates to 49 px.
                    int spaceBetween = (int) ((recyclerView.getMeasuredHeight() / newSize) * multiplicand);
                    // The decoration takes the orientation and whether this is the items screen,
                    // because those choose the margin formula.
                    recyclerView.addItemDecoration(new SpacesItemDecoration(spaceBetween, isPortrait, AbstractEmenuFragment.this instanceof EmenuItemsFragment));
                    layoutManager.setSpanCount(columns);
                    layoutManager.requestLayout();
                }
            }
        });
    }

    /**
     * Applies the same margins to every cell, derived from one spacing value. The portrait flag
     * and the items flag pick the proportions.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final boolean portrait;
        public final boolean forItems;

        public SpacesItemDecoration(int spacing, boolean portrait, boolean forItems) {
            this.spacing = spacing;
            this.portrait = portrait;
            this.forItems = forItems;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing 60: portrait gives 48 left/right and 30 top/bottom; landscape items
            // give 6 left/right and 240 top/bottom; other landscape lists give 30 on every side.
            outRect.left = portrait ? (int) (spacing * 0.8) : (forItems ? spacing / 10 : spacing / 2);
            outRect.right = portrait ? (int) (spacing * 0.8) : (forItems ? spacing / 10 : spacing / 2);
            outRect.bottom = portrait ? spacing / 2 : (forItems ? spacing * 4 : spacing / 2);
            outRect.top = portrait ? spacing / 2 : (forItems ? spacing * 4 : spacing / 2);
        }
    }
}
