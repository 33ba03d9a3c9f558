/*
 * Connects DeligooAskDialogFragment's views and click handlers once ButterKnife.bind is called
 * with its layout. The constructor fills the four display fields, then looks up eight buttons,
 * keeps each in a field of its own and routes its clicks to the matching fragment method. unbind
 * clears the display fields and detaches and drops every button, so the views no longer hold
 * listeners that refer to the fragment.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeligooAskDialogFragment_ViewBinding implements Unbinder {
    public DeligooAskDialogFragment target;

    /**
     * The buttons are kept only so unbind can remove their listeners; the fragment itself has no
     * field for them.
     */
    public View yesButton;
    public View cancelButton;
    public View pizzaMinusButton;
    public View pizzaPlusButton;
    public View standardMinusButton;
    public View standardPlusButton;
    public View ownMinusButton;
    public View ownPlusButton;

    @UiThread
    public DeligooAskDialogFragment_ViewBinding(DeligooAskDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the inflated layout or belongs to another
        // view type, which ties both layout variants to these ids.
        target.pizzaNoTextView = Utils.findRequiredViewAsType(source, R.id.pizza_no, "field 'pizzaNoTextView'", TextView.class);
        target.standardNoTextView = Utils.findRequiredViewAsType(source, R.id.standard_no, "field 'standardNoTextView'", TextView.class);
        target.ownTextView = Utils.findRequiredViewAsType(source, R.id.own_package, "field 'ownTextView'", TextView.class);
        target.paymentTypeSpinner = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentTypeSpinner'", Spinner.class);
        View view;
        // The third argument only names the method in the error thrown when the button is missing.
        view = Utils.findRequiredView(source, R.id.yes_button, "method 'onConfirmClicked'");
        yesButton = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled in the same main-thread turn, so a fast double tap on confirm reports once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelClicked'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
        // The plus and minus buttons use the same debounce, so rapid taps count at most once per
        // turn of the main thread; the 0 to 10 bounds are checked in the fragment.
        view = Utils.findRequiredView(source, R.id.pizza_minus, "method 'onPizzaMinusClicked'");
        pizzaMinusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPizzaMinusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.pizza_plus, "method 'onPizzaPlusClicked'");
        pizzaPlusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPizzaPlusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.standard_minus, "method 'onStandardMinusClicked'");
        standardMinusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStandardMinusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.standard_plus, "method 'onStandardPlusClicked'");
        standardPlusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStandardPlusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.own_minus, "method 'onOwnMinusClicked'");
        ownMinusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOwnMinusClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.own_plus, "method 'onOwnPlusClicked'");
        ownPlusButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOwnPlusClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeligooAskDialogFragment target = this.target;
        // Guards against a second unbind, which would otherwise fail on the already cleared button
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pizzaNoTextView = null;
        target.standardNoTextView = null;
        target.ownTextView = null;
        target.paymentTypeSpinner = null;

        // The listener is removed before the field is cleared, since the field is the only handle
        // to the button here.
        yesButton.setOnClickListener(null);
        yesButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        pizzaMinusButton.setOnClickListener(null);
        pizzaMinusButton = null;
        pizzaPlusButton.setOnClickListener(null);
        pizzaPlusButton = null;
        standardMinusButton.setOnClickListener(null);
        standardMinusButton = null;
        standardPlusButton.setOnClickListener(null);
        standardPlusButton = null;
        ownMinusButton.setOnClickListener(null);
        ownMinusButton = null;
        // This is the last of the eight buttons; a button added to the constructor needs a
        // matching pair of lines here.
        ownPlusButton.setOnClickListener(null);
        ownPlusButton = null;
    }
}
