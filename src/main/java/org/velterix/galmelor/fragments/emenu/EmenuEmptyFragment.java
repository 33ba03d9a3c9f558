/*
 * Inflates a fixed emenu layout and adds no bound views, listeners or state of its own.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

public class EmenuEmptyFragment extends BistroFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_emenu_empty, container, false);
    }
}
