/*
 * Connects PagerDialogFragment to its inflated layout. The constructor looks up every required
 * view by id, stores display views directly on the fragment's fields, and attaches debounced click
 * listeners that forward to the fragment's save, clear, close and keypad handlers. Two keypads
 * feed separate handlers, numPadClick and numSMSPadClick, and each handler receives the tapped
 * view. unbind reverses the constructor: it nulls the fragment's fields, then detaches every
 * listener through the binding's own view references, and it may run only once per binding.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.BistroTabBar;

public class PagerDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind, so a null value marks a binding that
   * was already unbound and makes a second unbind throw.
   */
  public PagerDialogFragment target;

  /**
   * This and the view fields below are the binding's own handles on every view that got a click
   * listener. unbind detaches listeners through them after the fragment's fields are already null.
   * For close_button and the keypad keys, which have no fragment field, these are the only
   * references kept.
   */
  public View saveSmsView;

  public View saveEmailView;

  public View saveView;

  public View clearSmsView;

  public View clearCameraView;

  public View clearEmailView;

  public View clearView;

  public View closeButtonView;

  public View button1View;

  public View button2View;

  public View button3View;

  public View button4View;

  public View button5View;

  public View button6View;

  public View button7View;

  public View button8View;

  public View button9View;

  public View button0View;

  public View cancelBackView;

  public View buttonSms1View;

  public View buttonSms2View;

  public View buttonSms3View;

  public View buttonSms4View;

  public View buttonSms5View;

  public View buttonSms6View;

  public View buttonSms7View;

  public View buttonSms8View;

  public View buttonSms9View;

  public View buttonSms0View;

  public View cancelBackSmsView;

  /**
   * The dot key appears only among the SMS keypad views; the main numpad bound below has no
   * counterpart.
   */
  public View dotSmsButtonView;

  /**
   * Must run on the main thread because it sets listeners on views. Each lookup searches source by
   * id and throws IllegalStateException when the id is absent, with the quoted description, such
   * as field 'tabBar', in the message. A layout missing any of these ids therefore fails here
   * instead of at a later use.
   */
  @UiThread
  public PagerDialogFragment_ViewBinding(final PagerDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType adds a class check to the lookup, so a view of the wrong type under
    // the id throws here, naming the field, rather than causing a ClassCastException inside the
    // fragment.
    target.inputTextView = Utils.findRequiredViewAsType(source, R.id.edit_pager_number, "field 'inputTextView'", TextView.class);
    target.tabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabBar'", BistroTabBar.class);
    target.flipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper1, "field 'flipper'", ViewFlipper.class);
    target.inputSMSTextView = Utils.findRequiredViewAsType(source, R.id.edit_pager_sms, "field 'inputSMSTextView'", TextView.class);
    // Unlike the other input fields, the email input is bound as EditText, so the layout must hold
    // an EditText or subclass at edit_pager_email, while the other inputs need only a TextView.
    target.inputEmailTextView = Utils.findRequiredViewAsType(source, R.id.edit_pager_email, "field 'inputEmailTextView'", EditText.class);
    target.inputCameraTextView = Utils.findRequiredViewAsType(source, R.id.edit_pager_camera, "field 'inputCameraTextView'", TextView.class);
    target.scannerLayout = Utils.findRequiredViewAsType(source, R.id.scanner_layout, "field 'scannerLayout'", FrameLayout.class);
    target.englishEmail = Utils.findRequiredViewAsType(source, R.id.radio_english_email, "field 'englishEmail'", RadioButton.class);
    target.englishSMS = Utils.findRequiredViewAsType(source, R.id.radio_english_sms, "field 'englishSMS'", RadioButton.class);
    target.polishEmail = Utils.findRequiredViewAsType(source, R.id.radio_polish_email, "field 'polishEmail'", RadioButton.class);
    target.polishSMS = Utils.findRequiredViewAsType(source, R.id.radio_polish_sms, "field 'polishSMS'", RadioButton.class);
    // A view that is both a field and a click target is looked up once with findRequiredView. The
    // same object goes to the fragment field and to the binding's own field, and the description
    // lists both uses for the error message.
    view = Utils.findRequiredView(source, R.id.save_sms, "field 'saveSMS' and method 'saveSMS'");
    target.saveSMS = view;
    saveSmsView = view;
    // The listener calls the final constructor parameter target that it captured, not this.target,
    // so nulling the field in unbind does not stop it; only removing the listener does.
    // ButterKnife's debouncing listener shares one enabled flag across its instances, so after a
    // tap any other debounced tap, on this or another bound view, is dropped until the re-enable
    // posted to the main thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveSMS();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_email, "field 'saveEmail' and method 'saveEmail'");
    target.saveEmail = view;
    saveEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'save'");
    target.save = view;
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_sms, "field 'clearSMS' and method 'clearSMS'");
    // Here the fragment field is typed ImageButton, so the found view goes through castView, which
    // throws if it is some other class; the listener is still attached to the uncast view.
    target.clearSMS = Utils.castView(view, R.id.clear_sms, "field 'clearSMS'", ImageButton.class);
    clearSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clearSMS();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_camera, "field 'clearCamera' and method 'clearCamera'");
    target.clearCamera = Utils.castView(view, R.id.clear_camera, "field 'clearCamera'", ImageButton.class);
    clearCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clearCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_email, "field 'clearEmail' and method 'clearEmail'");
    target.clearEmail = Utils.castView(view, R.id.clear_email, "field 'clearEmail'", ImageButton.class);
    clearEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clearEmail();
      }
    });
    // The button's field is named clear but its click calls clearPager, so the two names change
    // independently.
    view = Utils.findRequiredView(source, R.id.clear, "field 'clear' and method 'clearPager'");
    target.clear = Utils.castView(view, R.id.clear, "field 'clear'", ImageButton.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clearPager();
      }
    });
    // The two keypad containers are bound only as fields; their individual keys are wired
    // separately further down.
    target.numpadSMS = Utils.findRequiredViewAsType(source, R.id.numpad_sms, "field 'numpadSMS'", TableLayout.class);
    target.numpad = Utils.findRequiredViewAsType(source, R.id.numpad, "field 'numpad'", TableLayout.class);
    target.cameraNoTitle = Utils.findRequiredViewAsType(source, R.id.camera_no_title, "field 'cameraNoTitle'", TextView.class);
    target.cameraTitle = Utils.findRequiredViewAsType(source, R.id.camera_title, "field 'cameraTitle'", TextView.class);
    target.searchingLabel = Utils.findRequiredViewAsType(source, R.id.text_searching_by_camera, "field 'searchingLabel'", TextView.class);
    // Despite its name, progressLayout must be a ProgressBar or subclass in the layout, or the
    // type check throws.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBar.class);
    // close_button gets a listener but no fragment field, so closeButtonView is the only reference
    // unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
    // All main-pad keys, button_0 to button_9 and cancel_back, call the same numPadClick and pass
    // the tapped view, so the handler can tell the keys apart only through that argument. For
    // example, tapping button_7 calls numPadClick with the button_7 view.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'numPadClick'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'numPadClick'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3, "method 'numPadClick'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_4, "method 'numPadClick'");
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_5, "method 'numPadClick'");
    button5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_6, "method 'numPadClick'");
    button6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_7, "method 'numPadClick'");
    button7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_8, "method 'numPadClick'");
    button8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_9, "method 'numPadClick'");
    button9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_0, "method 'numPadClick'");
    button0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    // cancel_back shares numPadClick with the digit keys instead of having its own method.
    view = Utils.findRequiredView(source, R.id.cancel_back, "method 'numPadClick'");
    cancelBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numPadClick(clickedView);
      }
    });
    // The SMS keypad mirrors the main one but routes its digits, cancel_back_sms and
    // dot_sms_button to numSMSPadClick, so a tap on an SMS key never reaches numPadClick.
    view = Utils.findRequiredView(source, R.id.button_sms_1, "method 'numSMSPadClick'");
    buttonSms1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_2, "method 'numSMSPadClick'");
    buttonSms2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_3, "method 'numSMSPadClick'");
    buttonSms3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_4, "method 'numSMSPadClick'");
    buttonSms4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_5, "method 'numSMSPadClick'");
    buttonSms5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_6, "method 'numSMSPadClick'");
    buttonSms6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_7, "method 'numSMSPadClick'");
    buttonSms7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_8, "method 'numSMSPadClick'");
    buttonSms8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_9, "method 'numSMSPadClick'");
    buttonSms9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sms_0, "method 'numSMSPadClick'");
    buttonSms0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_back_sms, "method 'numSMSPadClick'");
    cancelBackSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
    // This is the last binding in the constructor. If any earlier lookup threw, this point is
    // never reached, and the fragment keeps whatever fields were set before the failure.
    view = Utils.findRequiredView(source, R.id.dot_sms_button, "method 'numSMSPadClick'");
    dotSmsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.numSMSPadClick(clickedView);
      }
    });
  }

  /**
   * Must be called at most once per binding, and subclasses overriding it must call super. It
   * nulls every fragment field the constructor set, then removes and drops every listener, leaving
   * the views themselves in the layout.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because this.target is cleared two lines down, while the fragment's
    // fields still have to be nulled through it.
    PagerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields the constructor assigned are reset; after this, code in the fragment that
    // reads any of them sees null.
    target.inputTextView = null;
    target.tabBar = null;
    target.flipper = null;
    target.inputSMSTextView = null;
    target.inputEmailTextView = null;
    target.inputCameraTextView = null;
    target.scannerLayout = null;
    target.englishEmail = null;
    target.englishSMS = null;
    target.polishEmail = null;
    target.polishSMS = null;
    target.saveSMS = null;
    target.saveEmail = null;
    target.save = null;
    target.clearSMS = null;
    target.clearCamera = null;
    target.clearEmail = null;
    target.clear = null;
    target.numpadSMS = null;
    target.numpad = null;
    target.cameraNoTitle = null;
    target.cameraTitle = null;
    target.searchingLabel = null;
    target.progressLayout = null;

    // Removing each listener breaks the link from the view to the captured fragment, so a view
    // that outlives this binding no longer calls into the fragment or keeps it reachable. The
    // binding's own field is then dropped as well.
    saveSmsView.setOnClickListener(null);
    saveSmsView = null;
    saveEmailView.setOnClickListener(null);
    saveEmailView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    clearSmsView.setOnClickListener(null);
    clearSmsView = null;
    clearCameraView.setOnClickListener(null);
    clearCameraView = null;
    clearEmailView.setOnClickListener(null);
    clearEmailView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
    button5View.setOnClickListener(null);
    button5View = null;
    button6View.setOnClickListener(null);
    button6View = null;
    button7View.setOnClickListener(null);
    button7View = null;
    button8View.setOnClickListener(null);
    button8View = null;
    button9View.setOnClickListener(null);
    button9View = null;
    button0View.setOnClickListener(null);
    button0View = null;
    cancelBackView.setOnClickListener(null);
    cancelBackView = null;
    buttonSms1View.setOnClickListener(null);
    buttonSms1View = null;
    buttonSms2View.setOnClickListener(null);
    buttonSms2View = null;
    buttonSms3View.setOnClickListener(null);
    buttonSms3View = null;
    buttonSms4View.setOnClickListener(null);
    buttonSms4View = null;
    buttonSms5View.setOnClickListener(null);
    buttonSms5View = null;
    buttonSms6View.setOnClickListener(null);
    buttonSms6View = null;
    buttonSms7View.setOnClickListener(null);
    buttonSms7View = null;
    buttonSms8View.setOnClickListener(null);
    buttonSms8View = null;
    buttonSms9View.setOnClickListener(null);
    buttonSms9View = null;
    buttonSms0View.setOnClickListener(null);
    buttonSms0View = null;
    cancelBackSmsView.setOnClickListener(null);
    cancelBackSmsView = null;
    dotSmsButtonView.setOnClickListener(null);
    dotSmsButtonView = null;
  }
}
