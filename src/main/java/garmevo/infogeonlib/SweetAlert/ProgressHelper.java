/*
 * Keeps a spinner color and a spinner view apart so that either can arrive first, and tints the
 * spinner once both are present.
 */
package garmevo.infogeonlib.SweetAlert;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

/**
 * The spinner of a progress-type SweetAlertDialog.
 */
public class ProgressHelper {

    private ProgressBar progressBar;
    /**
     * The value 0 means no color has been chosen, so a color whose int value is 0 can never be
     * applied.
     */
    private int barColor = 0;

    void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        applyBarColor();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        applyBarColor();
    }

    /**
     * Runs after each of the two setters, so the tint lands whichever call comes second. SRC_IN
     * replaces the drawable's color but keeps its alpha shape.
     */
    private void applyBarColor() {
        if (progressBar != null && barColor != 0 && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
