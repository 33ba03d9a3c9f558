/*
 * Settings page with no controls of its own: it inflates the blank settings layout into the
 * container without attaching it, leaving all other behaviour to AbstractSettingsFragment.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class SettingsBlankFragment extends AbstractSettingsFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_blank, container, false);
  }
}
