/*
 * Asks a question in a non-cancelable dialog with up to three buttons and forwards the tap to
 * OnEServiceQuestionListener as onYes, onNo or onCancel, dismissing after each. newInstance sets
 * the listener, question and answer type before the view exists. onCreateView binds the views,
 * labels the buttons, shows the question, and applies the answer type through updateButtons.
 * updateQuestion lets the caller swap the text and the button set while the dialog is attached.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnEServiceQuestionListener;

import org.velterix.galmelor.R;

public class EServiceQuestionDialogFragment extends BistroDialogFragment implements Constants {
    public OnEServiceQuestionListener listener;
    public String question;
    /**
     * Holds a digit string that selects which buttons are visible; see updateButtons.
     */
    public String answerType;

    @BindView(R.id.textView1)
    TextView questionTextView;

    @BindView(R.id.button_ok)
    Button buttonYes;

    @BindView(R.id.button_no)
    Button buttonNo;

    @BindView(R.id.button_cancel)
    Button buttonBack;

    public static EServiceQuestionDialogFragment newInstance(OnEServiceQuestionListener listener,
                                                             String question,
                                                             String answerType){
        EServiceQuestionDialogFragment fragment = new EServiceQuestionDialogFragment();
        fragment.setListener(listener);
        fragment.setQuestion(question);
        fragment.setAnswerType(answerType);
        return fragment;
    }

    @OnClick(R.id.button_cancel)
    public void cancelButton() {
        // Cancel, no and yes each notify the listener before dismissing, so the listener must be
        // set before any button can be pressed.
        listener.onCancel();
        dismissAllowingStateLoss();
    }

    /**
     * The answer type acts as a bit set written as a decimal digit: 1 is yes, 2 is no and 4 is
     * cancel, and sums combine them. For example, "6" = 4 + 2 shows cancel and no, and "7" shows
     * all three. Any other value matches no case and leaves each button's visibility as the layout
     * or an earlier call set it.
     */
    public final void updateButtons() {
        switch (answerType) {
            case "1":
                buttonYes.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.GONE);
                buttonNo.setVisibility(View.GONE);
                break;
            case "2":
                buttonYes.setVisibility(View.GONE);
                buttonBack.setVisibility(View.GONE);
                buttonNo.setVisibility(View.VISIBLE);
                break;
            case "3":
                buttonYes.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.GONE);
                buttonNo.setVisibility(View.VISIBLE);
                break;
            case "4":
                buttonYes.setVisibility(View.GONE);
                buttonBack.setVisibility(View.VISIBLE);
                buttonNo.setVisibility(View.GONE);
                break;
            case "5":
                buttonYes.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.VISIBLE);
                buttonNo.setVisibility(View.GONE);
                break;
            case "6":
                buttonYes.setVisibility(View.GONE);
                buttonBack.setVisibility(View.VISIBLE);
                buttonNo.setVisibility(View.VISIBLE);
                break;
            case "7":
                buttonYes.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.VISIBLE);
                buttonNo.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick(R.id.button_no)
    public void noButton(){
        listener.onNo();
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_eservice_question_tm, container, false);
        } else {
             view = inflater.inflate(R.layout.dialog_eservice_question, container, false);

        }

        setCancelable(false);
        ButterKnife.bind(this, view);
        // The labels are set in code, replacing whatever text the layout gives these buttons.
        buttonNo.setText(getString(R.string.no));
        buttonYes.setText(getString(R.string.yes));
        buttonBack.setText(getString(R.string.cancel));
        questionTextView.setText(question);
        setStyle(STYLE_NO_TITLE, 0);
        // A ColorDrawable of 0 is fully transparent, which removes the default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Must come after ButterKnife.bind, because updateButtons changes the bound button views.
        updateButtons();

        return view;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setListener(OnEServiceQuestionListener listener) {
        this.listener = listener;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void updateQuestion(String question, String answetType){
        // When the fragment is not added, the whole call is ignored and neither the question nor
        // the answer type is stored.
        if (isAdded()) {
            this.question = question;
            this.answerType = answetType;
            // The answer type field is updated first because updateButtons reads the field, not
            // the argument.
            updateButtons();
            questionTextView.setText(question);
        }
    }

    @OnClick(R.id.button_ok)
    public void yesButton(){
        listener.onYes();
        dismissAllowingStateLoss();
    }
}
