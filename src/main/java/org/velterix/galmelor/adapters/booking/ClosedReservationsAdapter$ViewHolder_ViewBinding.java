/*
 * Attaches a ClosedReservationsAdapter.ViewHolder to a reservation row. The constructor finds each
 * label, the avatar and the remove button in the source view and assigns them to the holder, then
 * routes remove clicks to the holder's onRemoveClicked. unbind reverses this once, nulling the
 * holder's view fields and detaching the click listener, and throws if called again.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class ClosedReservationsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public ClosedReservationsAdapter.ViewHolder target;

    /**
     * Kept separately so unbind can remove the click listener after the holder's remove field has
     * been nulled.
     */
    public View removeView;

    @UiThread
    public ClosedReservationsAdapter$ViewHolder_ViewBinding(final ClosedReservationsAdapter.ViewHolder target,
                                                          View source) {
        this.target = target;

        target.alertIcon = Utils.findRequiredViewAsType(source, R.id.alert_icon, "field 'alertIcon'", ImageView.class);
        target.clientLabel = Utils.findRequiredViewAsType(source,
                R.id.client_label,
                "field 'clientLabel'",
                TextView.class);
        target.nameLabel = Utils.findRequiredViewAsType(source,
                R.id.name_label,
                "field 'nameLabel'",
                TextView.class);
        target.startsAtLabel = Utils.findRequiredViewAsType(source,
                R.id.starts_at_label,
                "field 'startsAtLabel'",
                TextView.class);
        target.roomAndTableLabel = Utils.findRequiredViewAsType(source,
                R.id.room_and_table_label,
                "field 'roomAndTableLabel'",
                TextView.class);
        target.peopleCountLabel = Utils.findRequiredViewAsType(source, R.id.people_count_label, "field 'peopleCountLabel'",
                TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircularImageView.class);

        // Fetched as a plain View first because it serves both the remove field cast and the click
        // listener.
        View _removeView = Utils.findRequiredView(source,
                R.id.remove_button,
                "field 'remove' and method 'onRemoveClicked'");

      target.remove = Utils.castView(_removeView, R.id.remove_button, "field 'remove'", ImageButton.class);
        this.removeView = _removeView;
      // The debouncing listener drops clicks that arrive in quick succession, so one tap does not
      // report the same reservation twice.
      _removeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRemoveClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClosedReservationsAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes any later unbind hit the exception above.
        this.target = null;

        target.alertIcon = null;
        target.clientLabel = null;
        target.nameLabel = null;
        target.startsAtLabel = null;
        target.roomAndTableLabel = null;
        target.peopleCountLabel = null;
        target.avatar = null;
        target.remove = null;

        // Dropping the listener releases the anonymous listener's reference to the holder.
        removeView.setOnClickListener(null);
        removeView = null;
    }
}
