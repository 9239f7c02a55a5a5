/*
 * Wraps AlertDialog.Builder for the dialogs of Dialogs. showAlert does the building and showing,
 * showSimpleAlert narrows it to one button, and showAndLogSimpleAlert first reports the alert
 * through UiLog.logAlert and then delegates.
 */
package com.rentaria.elevate.mobile.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;

/**
 * Builds and shows the alert dialogs of Dialogs. A button whose text is null is left out. The
 * dialog is returned even when the activity is finishing, but then it is not shown.
 */
public class BaseMessage {

    protected static AlertDialog showAlert(Activity activity, String title, String message, boolean cancelable,
                                           String positiveText, DialogInterface.OnClickListener positiveListener,
                                           String neutralText, DialogInterface.OnClickListener neutralListener,
                                           String negativeText, DialogInterface.OnClickListener negativeListener,
                                           DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        // The listener is attached only together with its text; a button with a null listener
        // still closes the dialog when pressed, because AlertDialog dismisses after a button
        // click.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        AlertDialog dialog = builder.create();
        // Showing a dialog over an activity that is going away can fail, so in that case the
        // dialog is only created; callers can tell from isShowing().
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * One button that just closes the dialog.
     */
    protected static AlertDialog showSimpleAlert(Activity activity, String title, String message, boolean cancelable,
                                                 String buttonText) {
        return showSimpleAlert(activity, title, message, cancelable, buttonText, null);
    }

    protected static AlertDialog showSimpleAlert(Activity activity, String title, String message, boolean cancelable,
                                                 String buttonText, DialogInterface.OnClickListener listener) {
        // The single button takes the positive slot; the neutral and negative texts are null, so
        // those buttons are left out, and no cancel listener is set.
        return showAlert(activity, title, message, cancelable, buttonText, listener, null, null, null, null, null);
    }

    /**
     * Like showSimpleAlert, and reports the alert under the page of pageLog.
     */
    protected static AlertDialog showAndLogSimpleAlert(Activity activity, PageLog pageLog, String title, String message,
                                                       boolean cancelable, String buttonText) {
        // Reported before the dialog is built, so the alert is logged even when the activity is
        // finishing and nothing is shown; a null pageLog gives a null page, which logAlert leaves
        // out.
        UiLog.logAlert(pageLog != null ? pageLog.getPage() : null, title, message);
        return showSimpleAlert(activity, title, message, cancelable, buttonText);
    }
}
