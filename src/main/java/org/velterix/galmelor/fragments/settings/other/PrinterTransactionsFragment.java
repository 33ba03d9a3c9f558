/*
 * Settings screen that shows two printer transaction lists, a main queue and a wait queue. The
 * constructor creates both item lists empty. Each time the view is created, a
 * PrinterTransactionsAdapter is wrapped around each list and attached to its ListView.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.PrinterTransactionsAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class PrinterTransactionsFragment extends AbstractSettingsFragment implements Constants {
  public static final String LOG_TAG = "PrinterTransactionsFragment";
  /**
   * This list is created once in the constructor and handed to mainAdapter, so the same list
   * object backs the main queue view each time the view is rebuilt.
   */
  public List mainQueueItems;
  public List waitQueueItems;
  public boolean loaded;
  public PrinterTransactionsAdapter mainAdapter;
  public PrinterTransactionsAdapter waitAdapter;

  @BindView(R.id.main_queue)
  ListView mainQueue;
  @BindView(R.id.wait_queue)
  ListView waitQueue;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * The lists are created here, not in onCreateView, so they already exist before the first view
   * is built and stay the same objects if it is rebuilt.
   */
  public PrinterTransactionsFragment() {
    mainQueueItems = new ArrayList<>();
    waitQueueItems = new ArrayList<>();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_printer_transactions, container, false);
    ButterKnife.bind(this, v);

    // New adapters are built on every onCreateView but wrap the same two lists, so a rebuilt view
    // shows the items already held.
    mainAdapter = new PrinterTransactionsAdapter(this.getBistroActivity(), 0, mainQueueItems);
    waitAdapter = new PrinterTransactionsAdapter(this.getBistroActivity(), 0, waitQueueItems);
    mainQueue.setAdapter(mainAdapter);
    waitQueue.setAdapter(waitAdapter);

    return v;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }
}
