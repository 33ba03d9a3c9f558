package org.velterix.galmelor.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmelor.poslib.enums.ReservationStatus;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.KitchenMainAdapter;
import org.velterix.galmelor.adapters.booking.StatusesSpinnerAdapter;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

/**
 * Rows inflated from res/layout through the adapters' own getView: ButterKnife's required lookups
 * throw when an id is missing or its view has another type than the binding casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    /** The kitchen screen is both the adapter's context and its filter listener. */
    static class FilterHost extends ContextWrapper implements OnMainFiltersAdapterListener {
        FilterHost(Context base) {
            super(base);
        }

        @Override
        public int getSelectedMainFilter() {
            return 1;
        }

        @Override
        public int getSelectedAdditionalFilter() {
            return 0;
        }
    }

    @Test
    public void mainFilterRowsShowTheirTitleAndMarkTheSelectedOne() {
        Context app = RuntimeEnvironment.getApplication();
        KitchenMainAdapter adapter = new KitchenMainAdapter(new FilterHost(app), Arrays.asList("Bar", "Kitchen"));
        FrameLayout parent = new FrameLayout(app);

        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);

        assertEquals("Bar", ((TextView) first.findViewById(R.id.title_label)).getText().toString());
        assertFalse(first.findViewById(R.id.cell_body).isSelected());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.icon_view).getVisibility());
        assertEquals("Kitchen", ((TextView) second.findViewById(R.id.title_label)).getText().toString());
        assertTrue(second.findViewById(R.id.cell_body).isSelected());
        assertEquals(View.VISIBLE, second.findViewById(R.id.icon_view).getVisibility());
        // a recycled row keeps its holder and takes the new item
        assertEquals("Kitchen", ((TextView) adapter.getView(1, first, parent).findViewById(R.id.title_label)).getText().toString());
    }

    @Test
    public void reservationStatusSpinnerShowsLocalizedNamesInBothRows() {
        Context app = RuntimeEnvironment.getApplication();
        StatusesSpinnerAdapter adapter = new StatusesSpinnerAdapter(app, Arrays.asList(ReservationStatus.accepted, ReservationStatus.rejected));
        FrameLayout parent = new FrameLayout(app);

        View closed = adapter.getView(0, null, parent);
        View dropDown = adapter.getDropDownView(1, null, parent);

        assertEquals(app.getString(R.string.booking_status_accepted),
                ((TextView) closed.findViewById(R.id.name_label)).getText().toString());
        assertEquals(app.getString(R.string.cart_reject),
                ((TextView) dropDown.findViewById(R.id.name_label)).getText().toString());
    }

    @Test
    public void reservationStatusSpinnerRecycledRowTakesTheNewStatus() {
        Context app = RuntimeEnvironment.getApplication();
        StatusesSpinnerAdapter adapter = new StatusesSpinnerAdapter(app, Arrays.asList(ReservationStatus.accepted, ReservationStatus.rejected));
        FrameLayout parent = new FrameLayout(app);

        // the spinner measures its rows through one recycled view
        View recycled = adapter.getView(1, adapter.getView(0, null, parent), parent);

        assertEquals(app.getString(R.string.cart_reject),
                ((TextView) recycled.findViewById(R.id.name_label)).getText().toString());
    }
}
