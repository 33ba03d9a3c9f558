/*
 * Shows a numeric value between a minus and a plus button and reports every press to the host
 * context, which acts as an OnItemParameterChangeListener, along with the configured parameter
 * type. A press moves the value by one, with a floor of 1 and the ceiling set by setMaxParameter,
 * then redraws the label through updateSequenceLabel. The owner may hand in a CountDownTimer,
 * which is restarted on each press so the owner's timeout counts from the last interaction.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;

import java.text.DecimalFormat;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;

/**
 * This class provides views for changing a parameter of an Order's item.
 */
public class ItemParameterNavigation extends LinearLayout implements Constants {

    /**
     * Taken from the hosting context in initViews and called on every button press.
     */
    private OnItemParameterChangeListener listener;
    /**
     * Starts at 1, the same value reset returns to. setParameter can store any value, because only
     * button presses apply the floor and the ceiling.
     */
    private double parameter = 1;
    private double maxParameter = 999.0;
    private String parameterType;
    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private TextView parameterLabel;
    /**
     * Supplied by the owner through setCountdownTimer. This view only cancels and restarts it and
     * never creates or drops it.
     */
    private CountDownTimer countdownTimer = null;

    private final OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel followed by start rewinds the shared timer to its full length on each press.
            // With no timer set, nothing is timed.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer.start();
            }
            if (v.equals(decreaseButton)) {
                // Steps are whole units, but never below 1: a value of 1.5 goes down to 1.
                if (parameter > 1) {
                    parameter = Math.max(1, parameter - 1);
                }
            } else if (v.equals(increaseButton)) {
                // Adds one only while the value is under the ceiling, so at the default 999
                // further presses leave it unchanged.
                if (parameter < maxParameter) {
                    parameter++;
                }
            }
            // The listener is told even when a bound blocked the change, and it is called before
            // the label is redrawn.
            listener.onParameterChanges(parameterType, parameter);
            updateSequenceLabel(parameter);
        }
    };

    public ItemParameterNavigation(Context context) {
        super(context);
        initViews();
    }

    public ItemParameterNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemParameterNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below search them.
        View.inflate(getContext(), R.layout.item_parameter_navigation, this);
        if (!OnItemParameterChangeListener.class.isAssignableFrom(getContext().getClass())) {
            Log.e(ItemParameterNavigation.class.getSimpleName(), "context should implements OnItemParameterChangeListener listener");
        }

        // The check above only logs. This cast still requires the context itself to implement the
        // listener interface.
        listener = (OnItemParameterChangeListener) getContext();
        decreaseButton = findViewById(R.id.decrease_parameter);
        increaseButton = findViewById(R.id.increase_parameter);
        parameterLabel = findViewById(R.id.parameter_label);

        decreaseButton.setOnClickListener(buttonClickListener);
        increaseButton.setOnClickListener(buttonClickListener);
    }

    public double getParameter() {
        return parameter;
    }

    public void setMaxParameter(double parameter) {
        maxParameter = parameter;
    }

    /**
     * Stores the value without touching the label. Call updateSequenceLabel to show it.
     */
    public void setParameter(double parameter) {
        this.parameter = parameter;
    }

    public void setCountdownTimer(CountDownTimer countdownTimer){
        this.countdownTimer = countdownTimer;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public void reset(){
        parameter = 1;
        updateSequenceLabel(parameter);
    }

    /**
     * Also overwrites the stored value, then prints it with up to two decimals and no trailing
     * zeros: 3.0 shows as "3" and 2.5 as "2.5".
     */
    public void updateSequenceLabel(double val) {
        parameter = val;
        DecimalFormat df = new DecimalFormat("0.##");
        parameterLabel.setText(df.format(parameter));
    }
}
