/*
 * Builds the main login form and, depending on the build type, chooses which server URL is stored
 * in preferences. The production type shows the demo and login buttons, clears both fields and
 * stores a fixed URL. The dev type fills a spinner from a string array, stores its first entry at
 * once, and stores each later selection while prefilling credentials by position. Field text is
 * carried through the saved-state bundle, and the retained instance keeps the task field.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.tasks.LoginTask;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

@NoArgsConstructor
public class LoginFragment extends BistroFragment implements Constants {

    public View rootView;

    /**
     * As a field of a retained fragment, it is kept across configuration changes.
     */
    @Getter @Setter public LoginTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login_main, container, false);

        // Restored text is applied first, but the production branch below clears both fields
        // anyway.
        if (savedInstanceState != null) {
            ((EditText) rootView.findViewById(R.id.edittext_username)).setText(savedInstanceState.getString("bundle_login_name"));
            ((EditText) rootView.findViewById(R.id.edittext_password)).setText(savedInstanceState.getString("bundle_login_pass"));
        }

        // The forgot-password link is hidden for every build type.
        rootView.findViewById(R.id.text_forgot_password).setVisibility(View.GONE);
        Spinner spinnerServerAdress = (Spinner) rootView.findViewById(R.id.dev_spinner_server);

        // Other build types fall to default and store no URL, so any value already in preferences
        // stays.
        switch (POSlibApp.getBuildType()) {
            case p:
                rootView.findViewById(R.id.button_check_demo_version).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.button_login).setVisibility(View.VISIBLE);
                ((EditText) rootView.findViewById(R.id.edittext_username)).setText("");
                ((EditText) rootView.findViewById(R.id.edittext_password)).setText("");
                saveServerUrl("https://api.service.example");
                break;
            case dev:
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                        R.layout.spinner_item,
                        getResources().getStringArray(R.array.dev_location_server));
                rootView.findViewById(R.id.button_check_demo_version).setVisibility(View.VISIBLE);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_blue_item);
                spinnerServerAdress.setAdapter(adapter);
                // The first entry is stored before any selection, so a URL is set even if the
                // spinner is never touched. The selected listener may store the same entry again
                // when the spinner reports its initial selection.
                saveServerUrl(adapter.getItem(0)
                        .toString());
                spinnerServerAdress.setVisibility(View.VISIBLE);

                spinnerServerAdress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                        // Each position maps to one of four username and password combinations.
                        // Positions 8 and 9 share one, 6 and 7 each have their own, and all other
                        // positions share the fourth.
                        if (position == 8 || position == 9) {
                            ((EditText) rootView.findViewById(R.id.edittext_username)).setText("demo-owner@company.example");
                            ((EditText) rootView.findViewById(R.id.edittext_password)).setText("PASSWORD_PLACEHOLDER_1");
                        } else if (position == 6) {
                            ((EditText) rootView.findViewById(R.id.edittext_username)).setText("tester@company.example");
                            ((EditText) rootView.findViewById(R.id.edittext_password)).setText("PASSWORD_PLACEHOLDER_2");
                        } else if (position == 7) {
                            ((EditText) rootView.findViewById(R.id.edittext_username)).setText("demo-owner@company.example");
                            ((EditText) rootView.findViewById(R.id.edittext_password)).setText("PASSWORD_PLACEHOLDER_2");
                        } else {
                            ((EditText) rootView.findViewById(R.id.edittext_username)).setText("tester@company.example");
                            ((EditText) rootView.findViewById(R.id.edittext_password)).setText("PASSWORD_PLACEHOLDER_1");
                        }

                        // The selected item's text is stored as the server URL exactly as shown.
                        saveServerUrl(parentView.getItemAtPosition(position)
                                .toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bundle_login_name", ((EditText) getView().findViewById(R.id.edittext_username))
                .getText().toString());
        outState.putString("bundle_login_pass", ((EditText) getView().findViewById(R.id.edittext_password))
                .getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * The argument is passed to preferences unchanged as the server URL.
     */
    public final void saveServerUrl(String position) {
        PBLPreferencesUtils.putURLServer(position);
    }

}
