/*
 * Shows loyalty card types as a single-choice RecyclerView list, drawing a filled or empty check
 * image on each row in one of two styles chosen by isTm. onBindViewHolder and each holder's click
 * share selectedIndex: binding marks the matching row, and a click moves the index to the tapped
 * position. checkedImage holds the image currently drawn as checked, so a click can empty it
 * before filling the new one. getSelectedCardType reads the current choice back.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.LoyaltyCardType;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardEditFragment;

public class LoyaltyCardTypeAdapter extends RecyclerView.Adapter<LoyaltyCardTypeAdapter.LoyaltyCardTypeHolder> {

    /**
     * Index of the chosen card type, set by the constructor and by every row click.
     * getSelectedCardType indexes the list with it, so it must be in range whenever the list is
     * not empty.
     */
    public int selectedIndex;
    public List cardTypes;
    public LoyaltyCardEditFragment fragment;
    /**
     * Image last drawn as checked, either by binding the selected row or by a click. It stays null
     * until one of those happens.
     */
    public ImageView checkedImage = null;

    public LoyaltyCardTypeAdapter(List<LoyaltyCardType> cardTypes, LoyaltyCardEditFragment fragment, int selectedIndex) {
        this.cardTypes = cardTypes;
        this.fragment = fragment;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    public LoyaltyCardType getSelectedCardType() {
        // An empty list gives null instead of indexing. Otherwise, with three types and
        // selectedIndex 1, this returns the second type.
        return cardTypes.isEmpty() ? null : (LoyaltyCardType) cardTypes.get(selectedIndex);
    }

    @Override
    public void onBindViewHolder(LoyaltyCardTypeHolder holder, int position) {
        holder.name.setText(((LoyaltyCardType) cardTypes.get(position)).getName());
        if (position == selectedIndex) {
            holder.imageCheckBox.setImageResource(fragment.getBistroActivity().isTm() ? R.drawable.circle_tm_check : R.drawable.radiobutton_meals_places_cheched);
            // Keeping the bound image lets a later click uncheck it without rebinding the row.
            checkedImage = holder.imageCheckBox;
        } else {
            holder.imageCheckBox.setImageResource(fragment.getBistroActivity().isTm() ? R.drawable.circle_tm_check_empty : R.drawable.radiobutton_meals_places_uncheched);
        }
    }

    @Override
    public LoyaltyCardTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getBistroActivity()).inflate(fragment.getBistroActivity().isTm() ? R.layout.loyalty_card_type_row_tm : R.layout.loyalty_card_type_row, parent, false);
        return new LoyaltyCardTypeHolder(view, new OnViewClicked() {
            @Override
            public void onClicked(View view) {
                // Empties the previous check before filling the new one, so only one row looks
                // checked. The null test covers the case where nothing has been drawn checked yet.
                if (checkedImage != null) {
                    checkedImage.setImageResource(fragment.getBistroActivity().isTm() ? R.drawable.circle_tm_check_empty : R.drawable.radiobutton_meals_places_uncheched);
                }
                checkedImage = (ImageView) view;
                checkedImage.setImageResource(fragment.getBistroActivity().isTm() ? R.drawable.circle_tm_check : R.drawable.radiobutton_meals_places_cheched);
            }
        });
    }

    public interface OnViewClicked {
        void onClicked(View view);
    }

    public class LoyaltyCardTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.text_card_type_name)
        public TextView name;
        @BindView(R.id.imageView_checkBox)
        public ImageView imageCheckBox;
        public OnViewClicked clickListener;

        public LoyaltyCardTypeHolder(View itemView, OnViewClicked clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is recorded before the listener runs, so getSelectedCardType already
            // reflects the tap. The listener receives the check image found inside the tapped row,
            // not the row itself.
            selectedIndex = getPosition();
            clickListener.onClicked(view.findViewById(R.id.imageView_checkBox));
        }
    }
}
