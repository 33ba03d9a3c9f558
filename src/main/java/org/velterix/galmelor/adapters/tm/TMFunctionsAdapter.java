/*
 * Feeds a RecyclerView with one row per ButtonType. Each row shows the type's text and gray icon,
 * plus a check mark, description or kitchen timer that depends on the activity's current order.
 * onBindViewHolder asks OrderSummaryFragment, CustomizableButtonAdapter and ButtonType what to
 * show for that order, and stores the type on the holder. A tap on the row then passes that stored
 * type to the OnTMFunctions listener.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.adapters.CustomizableButtonAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.interfaces.tm.OnTMFunctions;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.TimeTicker;

public class TMFunctionsAdapter extends RecyclerView.Adapter<TMFunctionsAdapter.FunctionHolder> {
    public List<ButtonType> buttonTypes;
    public final TMMainActivity activity;
    public final OnTMFunctions functionListener;

    public TMFunctionsAdapter(TMMainActivity activity, List<ButtonType> buttonTypes, OnTMFunctions listener) {
        this.buttonTypes = buttonTypes;
        this.activity = activity;
        functionListener = listener;
    }

    public List<ButtonType> getButtonTypes() {
        return buttonTypes;
    }

    @Override
    public int getItemCount() {
        return buttonTypes.size();
    }

    /**
     * Only swaps the reference and calls no notify method, so rows already on screen keep their
     * old content until the adapter is notified.
     */
    public void setButtonTypes(List<ButtonType> buttonTypes) {
        this.buttonTypes = buttonTypes;
    }

    @Override
    public void onBindViewHolder(FunctionHolder holder, int position) {
        ButtonType buttonType = buttonTypes.get(position);
        holder.name.setText(ButtonType.getText(buttonType, activity));
        holder.icon.setImageResource(ButtonType.getGrayIconId(buttonType));
        // The type is kept on the holder so onClick can report it without looking up the position
        // again.
        holder.setButtonType(buttonType);
        // The kitchen-time row follows updateKitchenTicker's boolean. True shows the ticker and
        // check; false hides the ticker and makes the check invisible, so it still takes up space.
        // The description is hidden either way.
        if (buttonType == ButtonType.kitchen_time) {
            if(OrderSummaryFragment.updateKitchenTicker(holder.timeTicker, null, activity.getCurrentOrder(), activity, null, null)){
                holder.timeTicker.setVisibility(View.VISIBLE);
                holder.checked.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.GONE);
            }else{
                holder.timeTicker.setVisibility(View.GONE);
                holder.checked.setVisibility(View.INVISIBLE);
                holder.description.setVisibility(View.GONE);
            }
        } else {
            // Each branch sets every visibility because rows are recycled and would otherwise keep
            // the state of the type they showed before.
            if (CustomizableButtonAdapter.isButtonSelected(buttonType, activity.getCurrentOrder(), activity)) {
                holder.checked.setVisibility(View.VISIBLE);
                String mainText = ButtonType.getTextForSelecetedButtonForTM(activity, buttonType, activity.getCurrentOrder());
                // An empty text hides the description so a recycled row does not show an older one.
                if(!mainText.isEmpty()){
                    holder.description.setText(mainText);
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            } else {
                holder.checked.setVisibility(View.INVISIBLE);
                holder.description.setVisibility(View.GONE);
            }
            // Non-kitchen rows never show the ticker. The mask is applied here with 0 and is not
            // applied on the kitchen-time branch.
            holder.timeTicker.setVisibility(View.GONE);
            PBDisplayUtils.addMaskToMenuItemView(holder.layout, 0);
        }
    }

    @NonNull
    @Override
    public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_tm_function_item, parent, false);
        return new FunctionHolder(view);
    }

    /**
     * Non-static so that onClick can reach the adapter's functionListener.
     */
    public class FunctionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.icon)
        ImageView icon;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.checked)
        ImageView checked;

        @BindView(R.id.time_ticker)
        TimeTicker timeTicker;

        @BindView(R.id.item_parent)
        View layout;


        public ButtonType buttonType;

        public FunctionHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public ButtonType getButtonType() {
            return buttonType;
        }

        @Override
        public void onClick(View v) {
            if (buttonType != null) {
                functionListener.onFunctionClick(buttonType);
            }
        }

        public void setButtonType(ButtonType buttonType) {
            this.buttonType = buttonType;
        }
    }
}
