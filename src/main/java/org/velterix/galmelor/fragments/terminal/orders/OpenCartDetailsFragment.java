/*
 * Shows the lines of a cart taken from the hosting CartDetailsActivity. onCreateView binds the
 * views, takes the cart from the activity, and gives it to a CartDetailsAdapter in a vertical
 * list. If the cart has a note, it fills the note block with an italic copy cut down to at most
 * three lines and makes the block visible.
 */
package org.velterix.galmelor.fragments.terminal.orders;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Cart;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.adapters.CartDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;

public class OpenCartDetailsFragment extends BistroFragment implements Constants {

    /**
     * Built in onCreateView, so it is null until the view has been created.
     */
    public CartDetailsAdapter adapter;
    @BindView(R.id.current_order_items)
    RecyclerView recyclerView;
    @BindView(R.id.current_order_note)
    TextView noteInput;
    @BindView(R.id.current_order_note_block)
    RelativeLayout noteBlock;

    /**
     * Taken from the host activity in onCreateView and shared with the adapter.
     */
    public Cart cart;

    public OpenCartDetailsFragment() {
    }

    /**
     * Splits on the system line separator and keeps at most three lines, then sets one italic span
     * over the whole result. For example, "a\nb\nc\nd" gives four parts and becomes "a\nb\nc..."
     * in italics. Text with three lines or fewer is only styled.
     */
    private static CharSequence setTextStyleItalic(CharSequence input) {
        CharacterStyle italic = new StyleSpan(Typeface.ITALIC);
        String[] splitResult = input.toString().split(System.getProperty("line.separator"));
        if (splitResult.length > 3) {
            // The "..." goes straight after the third line and is covered by the span, because the
            // span is set on the new length.
            input = splitResult[0] + System.getProperty("line.separator") + splitResult[1] + System.getProperty("line.separator") + splitResult[2] + "...";
        }
        SpannableString string = new SpannableString(input);
        string.setSpan(italic, 0, input.length(), 0);
        return string;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_order_details, container, false);
        // A retained fragment keeps this instance, and so the cart and adapter fields, across
        // configuration changes.
        setRetainInstance(true);

        ButterKnife.bind(this, view);

        recyclerView.setHasFixedSize(true);

        // The host must be a CartDetailsActivity, or this cast throws ClassCastException. The cart
        // must be available before the adapter below is built.
        cart = ((CartDetailsActivity) getBistroActivity()).getCart();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBistroActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CartDetailsAdapter((CartDetailsActivity) getBistroActivity(), cart);
        recyclerView.setAdapter(adapter);

        String note = cart.getNote();

        // An empty but non-null note still shows the block. A null note leaves the block with the
        // visibility set in the layout.
        if (note != null) {
            noteInput.setText(setTextStyleItalic(note));
            noteBlock.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
