/*
 * Shares the note, driver and predicted-time handling of the client detail pages hosted by
 * TMClientsActivity, reading and writing that activity's current order. Refreshes fan out through
 * onDeliveryCateringUpdateListenerList: refreshContent calls onNoteRefresh on each listener and
 * then on itself. It runs on resume and whenever an "action_refresh_content" fragment result
 * arrives. The driver spinner shows driversAdapter, which a subclass must build before
 * onDriverInfoRefresh runs. driverSpinnerListener writes the chosen driver into the order, sets
 * driverTask and asks every listener to redraw its driver info.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMNoteDialogFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public abstract class TMClientAbstractDetailsFragment extends BistroFragment implements Constants, PickTimeDialogFragment.OnPickTimeListener,
    OnDeliveryCateringUpdateListener, OnAddNoteListener, TMMainPagerInterface
{
    @BindView(R.id.add_note)
    Button addNote;
    @BindView(R.id.note_container)
    View noteContainer;
    @BindView(R.id.note)
    TextView textNote;
   
    @BindView(R.id.schedule_strict_time)
    Button chooseTimeButton; 
    
    @Nullable
    @BindView(R.id.add_driver_spinner_layout)
    LinearLayout addDriverSpinnerLayout;
    @Nullable
    @BindView(R.id.add_driver_spinner)
    Spinner addDriverSpinner;
    @Nullable
    @BindView(R.id.add_driver_button)
    View addDriverButton;
    @Nullable
    @BindView(R.id.remove_driver_button)
    View removeDriverButton;

    protected DriversSpinnerAdapter driversAdapter;

    /**
     * Marks that the driver or client selection was touched; TMClientCateringDetailsFragment reads
     * it in onDestroyView to decide whether driver changes get recorded.
     */
    protected boolean driverTask = false;
    /**
     * Driver of the order when the subclass finished building its view, used later as the baseline
     * to detect a driver change.
     */
    protected User oldDriver;
    /**
     * setOnDeliveryCateringUpdateListeners replaces this list by reference, so later changes the
     * caller makes to its list are seen here too.
     */
    protected List<OnDeliveryCateringUpdateListener> onDeliveryCateringUpdateListenerList = new ArrayList<OnDeliveryCateringUpdateListener>();


    /**
     * Adding a note goes through the same dialog as editing one.
     */
    @OnClick(R.id.add_note)
    public void onAddNote()
    {
        onEditNote();
    }
    @OnClick(R.id.edit_note)
    public void onEditNote()
    {
        // Shown through the parent fragment manager, the same manager on which onCreate registered
        // the refresh result listener.
        new TMNoteDialogFragment().show(getParentFragmentManager(), TMNoteDialogFragment.class.getSimpleName());
    }

    private void onRefreshContentResult(String requestKey, Bundle bundle) {
        refreshContent();
    }
    @Override
    public void refreshContent()
    {
        // Other pages redraw their note first, then this page, so each note view ends up matching
        // the order's current note.
        for(OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList)
        {
            listener.onNoteRefresh();
        }

        onNoteRefresh();
    }

    @Override
    public void onDriverInfoRefresh()
    {
        // Both views are optional in the layout; without them the page has no driver picker and
        // the method does nothing.
        if(addDriverButton != null && addDriverSpinnerLayout != null)
        {
            // Only an order that already has a driver needs the spinner moved to match it.
            if(getTMActivity().getCurrentOrder().hasDriver())
            {
                if(addDriverSpinner.getAdapter() == null)
                    addDriverSpinner.setAdapter(driversAdapter);
                    
                // Detaching first keeps the programmatic selection below from running
                // driverSpinnerListener, which would set driverTask and rewrite the order's
                // driver.
                addDriverSpinner.setOnItemSelectedListener(null);
                restoreDriverSpinnerSelection();
            }
        }
    }
   
    @Override
    public void onNoteRefresh()
    {
        // A non-null note shows the note box and hides the add button, and a null note does the
        // reverse, so exactly one of the two is visible.
        if(getTMActivity().getCurrentOrder().getOrderNote() != null)
        {
            noteContainer.setVisibility(View.VISIBLE);
            addNote.setVisibility(View.GONE);
            refreshNoteText();
        }
        else
        {
            noteContainer.setVisibility(View.GONE);
            addNote.setVisibility(View.VISIBLE);
        }
        
    }
    
    @Override
    public void onPredictedTimeInfoRefresh()
    {
        Date date;
        // Without a predicted time the button shows the date from PBLDateUtils.getDate(), so it is
        // never left blank.
        if(getTMActivity().getCurrentOrder().getPredictedAt() != null)
            date = getTMActivity().getCurrentOrder().getPredictedAt();
        else
            date = PBLDateUtils.getDate();
        String dateString = PBLStringUtils.getDateTimeString(date);
        chooseTimeButton.setText(dateString);
        
    }
    
    public void restoreDriverSpinnerSelection()
    {
        User driverToFind = getTMActivity().getCurrentOrder().getDriver();
        // Linear search by equals. For example, with the placeholder at index 0 and the order's
        // driver at index 3, the spinner moves to 3; with no match the selection stays as it was.
        for(int i = 0; i < driversAdapter.getCount(); i++)
        {
            User user = driversAdapter.getItem(i);
            if(user.equals(driverToFind))
            {
                addDriverSpinner.setSelection(i);
                break;
            }
        }
        // Re-attach the listener only after the selection change has been dispatched
        addDriverSpinner.post(new Runnable() {
            
            @Override
            public void run() {
                addDriverSpinner.setOnItemSelectedListener(driverSpinnerListener);
            }
        });
    }

    public final void refreshNoteText()
    {
        // Assumes the order has a note; onNoteRefresh calls this only after checking that.
        String noteText = getTMActivity().getCurrentOrder().getOrderNote().getText();
        textNote.setText(noteText);
    }
    
    public TMClientsActivity getTMActivity()
    {
        // Throws ClassCastException under any other activity, and returns null once the fragment
        // is detached.
        return (TMClientsActivity) getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-syncs the notes each time the page comes back to the foreground.
        refreshContent();
    }
    
    @Override
    public void refreshPage(BistroActivity activity)
    {
        // Sets the navigation title, then makes the client list in the details container reload,
        // but only if that container holds one.
        if(activity != null)
            ((TMClientsActivity) activity).getNavigationTitle().setText(getPageName(activity));
        if(getFragmentManager() != null)
        {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container_item_details);
            if(fragment != null && fragment instanceof TMClientListFragment)
            {
                ((TMClientListFragment) fragment).refreshList(true);
            }
        }
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tied to this fragment's lifecycle, so results are delivered only while it is started and
        // the listener is removed when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(
                "action_refresh_content",
                this,
                (requestKey, bundle) -> onRefreshContentResult(requestKey, bundle)
        );
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    public void setOnDeliveryCateringUpdateListeners(List<OnDeliveryCateringUpdateListener> onDeliveryCateringUpdateListeners)
    {
        this.onDeliveryCateringUpdateListenerList = onDeliveryCateringUpdateListeners;
    }
    
    /**
     * Detached and re-attached around programmatic selections, so only user choices reach it.
     */
    protected AdapterView.OnItemSelectedListener driverSpinnerListener = new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            Order order = getTMActivity().getCurrentOrder();
            User user = (User) parent.getAdapter().getItem(position);
            // The placeholder entry means "no driver"
            if(user.getId().toString().equals("88888888-8888-8888-8888-888888888888"))
            {
                // Clearing the driver also clears the time the driver took the order.
                order.setDriver(null);
                order.setDriverTookAt(null);
                removeDriverButton.setVisibility(View.GONE);
                driverTask = true;
            }
            else
            {
                driverTask = true;
                order.setDriver(user);
                removeDriverButton.setVisibility(View.VISIBLE);
            }
            
            // Every registered page redraws its driver section from the updated order.
            for(OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList)
                listener.onDriverInfoRefresh();
        }
    };
}
