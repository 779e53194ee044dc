/*
 * Configures one dialog, whose type is fixed at construction, through chainable setters that may
 * be called before or after the views exist. onCreate inflates the layout, attaches the spinner to
 * the ProgressHelper, switches between spinner and button, picks the icon for the type, and then
 * replays the stored title and content onto the views. The button click goes to the confirm
 * listener when one is set and otherwise dismisses the dialog.
 */
package garmevo.infogeonlib.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * A message dialog with a type (normal, error, success, warning, custom image, progress), a
 * title, a text and one confirm button; the progress type shows a spinner instead of the button.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * The type is final and is read only in onCreate, so the icon and spinner layout cannot change
     * after construction.
     */
    private final int alertType;
    private String titleText;
    private String contentText;
    private OnSweetClickListener confirmClickListener;
    /**
     * This helper exists from construction, so a bar color set before the dialog is shown is kept
     * and applied once onCreate attaches the spinner.
     */
    private final ProgressHelper progressHelper = new ProgressHelper();

    private TextView iconView, titleView, contentView;
    private Button confirmButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        // The back key can close the dialog but a touch outside cannot; this is the only way to
        // close a PROGRESS_TYPE dialog, which has no button, apart from calling dismiss in code.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView, or it throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        iconView = (TextView) findViewById(R.id.sweet_icon);
        titleView = (TextView) findViewById(R.id.sweet_title);
        contentView = (TextView) findViewById(R.id.sweet_content);
        confirmButton = (Button) findViewById(R.id.sweet_confirm);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.sweet_progress);
        progressHelper.setProgressBar(progressBar);
        confirmButton.setOnClickListener(this);

        // PROGRESS_TYPE shows only the spinner and every other type shows only the button, so the
        // two are never visible together.
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        switch (alertType) {
            case ERROR_TYPE:
                iconView.setText("\u2715");
                iconView.setTextColor(Color.parseColor("#F27474"));
                break;
            case SUCCESS_TYPE:
                iconView.setText("\u2713");
                iconView.setTextColor(Color.parseColor("#A5DC86"));
                break;
            case WARNING_TYPE:
                iconView.setText("!");
                iconView.setTextColor(Color.parseColor("#F8BB86"));
                break;
            // NORMAL_TYPE, CUSTOM_IMAGE_TYPE and any unrecognized int all end here with the icon
            // hidden.
            default:
                iconView.setVisibility(View.GONE);
        }
        // Replays text that was stored before the views existed; null text hides its view.
        setTitleText(titleText);
        setContentText(contentText);
    }

    /**
     * Before onCreate, titleView is null, so the text is only stored for the later replay. After
     * onCreate it updates the view at once, and a null text hides it.
     */
    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(text);
            contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /**
     * When a listener is set the dialog stays open, so the listener must call dismiss itself if it
     * wants the dialog closed.
     */
    @Override
    public void onClick(View v) {
        if (confirmClickListener != null) {
            confirmClickListener.onClick(this);
        } else {
            dismiss();
        }
    }
}
