/*
 * Shows the emenu search layout as a plain fragment, with no binding, listeners or data set up.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

public class EmenuSettingsFragment extends BistroFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned as inflated, with nothing bound to it.
        View view = inflater.inflate(R.layout.fragment_emenu_search, container, false);

        return view;
    }
}
