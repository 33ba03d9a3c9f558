/*
 * Lets the e-menu user pick the display language from four rows: Polish, English, Bulgarian and
 * Russian. onCreateView reads the stored language, passing the device locale string to the lookup,
 * highlights the matching row through updateSelection, and attaches one shared click listener to
 * all four rows. A click stores the chosen language code in preferences and calls restartEmenu.
 * restartEmenu finishes the current activity and launches a new EmenuActivity that carries the
 * table, cart, user and order state. Under simple access, a running ComposeOrderActivity or
 * TMMainActivity opens the new activity for result instead of it replacing the task.
 */
package org.velterix.galmelor.fragments.emenu;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.enums.EmenuLanguageType;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;

public class EmenuLanguageFragment extends AbstractEmenuFragment {

    /**
     * Each language has a clickable row view, a check image and a label, and updateSelection
     * restyles these three together.
     */
    @BindView(R.id.russian)
    View russian;
    @BindView(R.id.check_russian)
    ImageView russianImageView;
    @BindView(R.id.text_russian)
    TextView russianTextView;
    @BindView(R.id.bulgarian)
    View bulgarian;
    @BindView(R.id.check_bulgarian)
    ImageView bulgarianImageView;
    @BindView(R.id.text_bulgarian)
    TextView bulgarianTextView;
    @BindView(R.id.polish)
    View polish;
    @BindView(R.id.check_polish)
    ImageView polishImageView;
    @BindView(R.id.text_polish)
    TextView polishTextView;
    @BindView(R.id.english)
    View english;
    @BindView(R.id.check_english)
    ImageView englishImageView;
    @BindView(R.id.text_english)
    TextView englishTextView;
    @BindView(R.id.title_label)
    TextView titleTextView;
    @BindView(R.id.layout)
    RelativeLayout layout;
    /**
     * Four divider lines, all painted with the menu border colour in onCreateView.
     */
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.divider2)
    View divider2;
    @BindView(R.id.divider3)
    View divider3;
    @BindView(R.id.divider4)
    View divider4;

    /**
     * One listener is shared by all four rows; handleLanguageClick tells them apart by view id.
     */
    public final View.OnClickListener clickListener = view -> handleLanguageClick(view);

    public EmenuLanguageFragment() {
    }

    private void handleLanguageClick(View layout) {
        // Maps each row id to its language code, so the polish row stores pl. An id that is not
        // listed stores nothing and does not restart. Every listed row restarts the e-menu, even
        // when its language is already the stored one.
        switch (layout.getId()) {
            case R.id.polish:
                PBLPreferencesUtils.putEmenuLanguage("pl");
                restartEmenu();
                break;
            case R.id.english:
                PBLPreferencesUtils.putEmenuLanguage("en");
                restartEmenu();
                break;
            case R.id.bulgarian:
                PBLPreferencesUtils.putEmenuLanguage("bg");
                restartEmenu();
                break;
            case R.id.russian:
                PBLPreferencesUtils.putEmenuLanguage("ru");
                restartEmenu();
                break;
        }
    }

    /**
     * Highlights the row for the given language and resets the other three, so exactly one row
     * looks selected afterwards; a type with no case here leaves every row unchanged.
     */
    public final void updateSelection(EmenuLanguageType type) {
        switch (type) {
            case ENGLISH:
                markSelected(english, englishTextView, englishImageView);
                markUnselected(bulgarian, bulgarianTextView, bulgarianImageView);
                markUnselected(polish, polishTextView, polishImageView);
                markUnselected(russian, russianTextView, russianImageView);

                break;
            case POLISH:
                markUnselected(english, englishTextView, englishImageView);
                markUnselected(bulgarian, bulgarianTextView, bulgarianImageView);
                markSelected(polish, polishTextView, polishImageView);
                markUnselected(russian, russianTextView, russianImageView);

                break;
            case RUSSIAN:
                markUnselected(english, englishTextView, englishImageView);
                markUnselected(bulgarian, bulgarianTextView, bulgarianImageView);
                markUnselected(polish, polishTextView, polishImageView);
                markSelected(russian, russianTextView, russianImageView);
                break;
            case BULGARIAN:
                markUnselected(english, englishTextView, englishImageView);
                markSelected(bulgarian, bulgarianTextView, bulgarianImageView);
                markUnselected(polish, polishTextView, polishImageView);
                markUnselected(russian, russianTextView, russianImageView);
                break;
        }
    }

    /**
     * Selected style: highlight background, and a check icon on the oval call-to-action background
     * tinted with the call-to-action text colour. The label typeface and colour are the same as in
     * markUnselected, so only the background and icon differ.
     */
    public final void markSelected(View layout, TextView textView, ImageView imageView) {
        layout.setBackgroundColor(PBLEmenuDisplayUtils.getRecordSelected(getBistroActivity()));
        textView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label), Typeface.NORMAL);
        textView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
        imageView.setImageResource(R.drawable.emenu_selected);
        imageView.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(getBistroActivity()));
        imageView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(getBistroActivity()), PorterDuff.Mode.SRC_IN);
    }

    public final void restartEmenu() {
        // finish only requests that the activity close; it still exists for the rest of this
        // method, so the getters below can still read its table, waiter-call date, cart, user and
        // access mode.
        getBistroActivity().finish();
        Intent intent = new Intent(getActivity(), EmenuActivity.class);
        intent.putExtra("bundle_object1", getBistroActivity().getTable());
        intent.putExtra("bundle_object2", getBistroActivity().getLastCallWaiterDate());
        intent.putExtra("bundle_cart_id", getBistroActivity().getCart());
        intent.putExtra("user", getBistroActivity().getEmenuUser());
        intent.putExtra("bundle_emenu_simple_access", getBistroActivity().isSimpleAccess());
        // prepareCurrentOrderToPass adds the current order to the same intent before it is
        // launched.
        getBistroActivity().prepareCurrentOrderToPass(intent);
        if (getBistroActivity().isSimpleAccess()) {

            // Under simple access, the relaunch goes through an open ComposeOrderActivity if one
            // is found, otherwise through TMMainActivity; both callbacks given to
            // openActivityForResult pass the result data to that activity's
            // handleEmenuSimpleAccess.
            BaseLibActivity currentBistroActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
            if (currentBistroActivity instanceof ComposeOrderActivity) {
                ComposeOrderActivity bistroActivity = (ComposeOrderActivity) currentBistroActivity;
                currentBistroActivity.openActivityForResult(intent, EmenuActivity.class, resultData -> bistroActivity.handleEmenuSimpleAccess(resultData), resultData -> bistroActivity.handleEmenuSimpleAccess(resultData));
            } else {
                currentBistroActivity = getApp().getBistroActivity(TMMainActivity.class);
                if (currentBistroActivity instanceof TMMainActivity) {
                    TMMainActivity bistroActivity = (TMMainActivity) currentBistroActivity;
                    currentBistroActivity.openActivityForResult(intent, EmenuActivity.class, resultData -> bistroActivity.handleEmenuSimpleAccess(resultData), resultData -> bistroActivity.handleEmenuSimpleAccess(resultData));
                } else {
                    // When neither host activity is found, or outside simple access, EmenuActivity
                    // starts as the root of a new task and the existing task is cleared.
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        } else {
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Unselected style: translucent background and a plus icon on the circle button background,
     * tinted with the button background colour.
     */
    public final void markUnselected(View layout, TextView textView, ImageView imageView) {
        layout.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
        textView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label), Typeface.NORMAL);
        textView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.label));
        imageView.setImageResource(R.drawable.emenu_plus);
        imageView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(getBistroActivity()));
        imageView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(getBistroActivity()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the stored e-menu language with the device locale string passed to the lookup; pl,
        // bg and ru select their own rows, and any other value, en included, selects English.
        View view = inflater.inflate(R.layout.fragment_emenu_language, container, false);
        ButterKnife.bind(this, view);
        switch (PBLPreferencesUtils.getEmenuLanguage(PBLUtils.getLocaleString(getBistroActivity()))) {
            case "pl":
                updateSelection(EmenuLanguageType.POLISH);
                break;
            case "bg":
                updateSelection(EmenuLanguageType.BULGARIAN);
                break;
            case "ru":
                updateSelection(EmenuLanguageType.RUSSIAN);
                break;
            default:
                updateSelection(EmenuLanguageType.ENGLISH);
        }
        russian.setOnClickListener(clickListener);
        bulgarian.setOnClickListener(clickListener);
        english.setOnClickListener(clickListener);
        polish.setOnClickListener(clickListener);

        // Theme colours from the e-menu display settings: page background, title font and colour,
        // and the colour of all four dividers.
        layout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        titleTextView.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        titleTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

        divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        divider3.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        divider4.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        return view;
    }

    @Override
    public int getRadioButtonId() {
        return R.id.lang;
    }

}
