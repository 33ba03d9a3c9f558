/*
 * Lists the locations from a login result and forwards the user's choice to the hosting activity.
 * The result arrives as a key in the arguments, which is exchanged for the bean in the app's
 * passable store in onCreate. onCreateView then feeds the result's locations to the list, or an
 * empty list when no result is held. A tap calls onLocationSelected on the activity when it
 * implements OnLocationSelectedListener, passing the same result. Logout clears the stored server
 * URL and returns to the login form.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.interfaces.OnLocationSelectedListener;
import com.galmelor.poslib.tasks.LoginResult;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.LinkedList;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.BistroFragment;

@NoArgsConstructor
public class LoginLocationsFragment extends BistroFragment implements Constants {

    @Getter public LoginResult loginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is read from the arguments only on first creation, as the passable store
        // hands it over once. After recreation loginResult stays null and the activity puts a new
        // fragment with a fresh key in place of this one.
        if (savedInstanceState == null && getArguments() != null) {
            loginResult = (LoginResult) getApp().getPassableBean(getArguments().getString("bundle_login_result"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_login_locations, container, false);

        // Locations list
        ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(getBistroActivity(), R.layout.listview_item_location,
                R.id.item_location, loginResult != null ? loginResult.getLocations() : new LinkedList<Location>());
        ListView listLocations = (ListView) fragmentView.findViewById(R.id.list_locations);
        listLocations.setAdapter(adapter);
        // The adapter is passed to the click handler, so the tapped position maps back to the same
        // Location that is displayed.
        listLocations.setOnItemClickListener((parent, selectedItemView, position, id) -> onLocationItemClicked(adapter, parent, selectedItemView, position, id));

        fragmentView.findViewById(R.id.button_logout).setOnClickListener(clickedView -> returnToLogin(clickedView));

        return fragmentView;
    }

    public final void onLocationItemClicked(ArrayAdapter<Location> adapter, AdapterView<?> parent, View view, int position,
                                       long id) {
        Location selectedLocation = adapter.getItem(position);

        // If the activity does not implement the listener, a tap has no effect.
        if (getBistroActivity() instanceof OnLocationSelectedListener) {
            ((OnLocationSelectedListener) getBistroActivity()).onLocationSelected(selectedLocation, this.loginResult);
        }
    }

    /**
     * The URL is removed whatever the build type, unlike the sync screen's logout. A new
     * LoginFragment is then shown before the activity finishes the logout.
     */
    private void returnToLogin(View view) {

        PBLPreferencesUtils.removeURLServer();

        ((LoginActivity) getBistroActivity()).setCurrentDisplayLoginFragment(new LoginFragment());
        ((LoginActivity) getBistroActivity()).switchFragment(((LoginActivity) getBistroActivity())
                .getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
        getBistroActivity().finishLogout();
    }

}
