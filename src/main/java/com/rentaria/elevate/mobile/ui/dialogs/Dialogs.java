/*
 * Builds the app's alert dialogs as static factory methods on top of the showAlert,
 * showSimpleAlert and showAndLogSimpleAlert helpers inherited from BaseMessage. Each method reads
 * most of its text from the activity's string resources. It fills placeholders such as
 * {OP_NUMBER}, {ERROR_CODE}, {CODE}, {DEVICE_NAME} and {OPERATOR} with String.replace, then passes
 * the result to one of those helpers and returns the AlertDialog it gets back; showAgeConfirmation
 * returns nothing. Every method that takes a PageLog forwards it to showAndLogSimpleAlert, and the
 * rest use showAlert or showSimpleAlert. The class keeps no state, so the methods can be called in
 * any order.
 */
package com.rentaria.elevate.mobile.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.playback.tv.FragmentTvPlayer;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.BrowseVodFragment;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;

/**
 * Extends BaseMessage so every method can call its show* helpers unqualified; all members are
 * static, so callers never need an instance.
 */
public class Dialogs extends BaseMessage {

    /**
     * Logout prompt.
     *
     * @param activity will show dialog
     */
    public static AlertDialog showLogOut(Activity activity, DialogInterface.OnClickListener onLogoutClickListener) {
        // The same log-out string is used as the title and as the first button label, with
        // onLogoutClickListener passed right after that label; the cancel label goes into a later
        // slot with a null listener.
        return showAlert(activity,
                activity.getResources().getString(R.string.fragment_settings_section_menu_item_label_log_out),
                activity.getResources().getString(R.string.log_out_message), true,
                activity.getResources().getString(R.string.fragment_settings_section_menu_item_label_log_out), onLogoutClickListener, null,
                null, activity.getResources().getString(R.string.cancel), null, null);
    }

    /**
     * Generic failure with no code: common_error is the title and error_message_generic_title is
     * the body, and it passes false where the network and login errors pass true. pageLog is
     * handed on to showAndLogSimpleAlert.
     */
    public static AlertDialog showCommonError(Activity activity, PageLog pageLog) {
        return showAndLogSimpleAlert(
                activity, pageLog,
                activity.getResources().getString(R.string.common_error),
                activity.getResources().getString(R.string.error_message_generic_title), false,
                activity.getResources().getString(R.string.ok));
    }

    /**
     * Overload for callers that need no reaction to OK; it delegates with a null listener.
     */
    public static AlertDialog showSubscriptionInfoDialog(Activity activity, String operatorNumber) {
        return showSubscriptionInfoDialog(activity, operatorNumber, null);
    }

    public static AlertDialog showSubscriptionInfoDialog(Activity activity, String operatorNumber, DialogInterface.OnClickListener okListener) {
        // String.replace throws NullPointerException on a null replacement, so a missing number
        // becomes "" and {OP_NUMBER} simply vanishes from the text.
        if (operatorNumber == null) {
            operatorNumber = "";
        }

        // replace substitutes every occurrence, so with operatorNumber "123" each {OP_NUMBER} in
        // the resource text becomes "123".
        String dialogMessage = activity.getResources().getString(R.string.error_message_subscription_message_not_subscribed)
                .replace("{OP_NUMBER}", operatorNumber);

        // Only the OK label and okListener are filled in, and every other label and listener slot
        // is null, so this dialog has a single button.
        return showAlert(activity, activity.getResources().getString(R.string.error_message_title_subscription), dialogMessage, true,
                activity.getResources().getString(R.string.ok), okListener, null, null, null, null, null);
    }

    /**
     * Fixed text with no placeholders and one OK button, and no listener to run.
     */
    public static AlertDialog showContentBlocked(Activity activity) {
        return showSimpleAlert(activity,
                activity.getResources().getString(R.string.epg_surface_cell_title_blocked),
                activity.getResources().getString(R.string.blocked_content_message_only), true,
                activity.getResources().getString(R.string.ok));
    }

    /**
     * Variant that shows a numeric code: with errorCide 503, the {CODE} in
     * error_message_generic_title_ios becomes "503". The title and the false flag match the
     * code-less overload.
     */
    public static AlertDialog showCommonError(Activity activity, int errorCide, PageLog pageLog) {
        String errorTitle = activity.getResources().getString(R.string.common_error);
        String errorContent = activity.getResources().getString(R.string.error_message_generic_title_ios).replace("{CODE}", String.valueOf(errorCide));

        return showAndLogSimpleAlert(activity, pageLog, errorTitle, errorContent, false, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showRemoveDevice(Activity activity, String deviceName, DialogInterface.OnClickListener onClickListener) {

        // deviceName has no null default here, so it must be non-null: replace would throw before
        // any dialog is shown.
        String deviceDescription = activity.getResources().getString(R.string.RemoveDeviceConfirmation);
        deviceDescription = deviceDescription.replace("{DEVICE_NAME}", deviceName);

        // The Remove label is paired with the caller's onClickListener, and the cancel label has a
        // null listener.
        return showAlert(activity, activity.getResources().getString(R.string.title_remove_device),
                deviceDescription, true, activity.getResources().getString(R.string.remove),
                onClickListener, null, null, activity.getResources().getString(R.string.cancel), null, null);
    }

    /**
     * Title and body are both fixed resources; unlike showCommonError this passes true, and
     * pageLog still goes to the logging helper.
     */
    public static AlertDialog showNetworkError(Activity activity, PageLog pageLog) {
        String title = activity.getResources().getString(R.string.network_error_title);
        String body = activity.getResources().getString(R.string.network_error_body);

        return showAndLogSimpleAlert(activity, pageLog, title, body, true, activity.getResources().getString(R.string.ok));
    }

    /**
     * Not logged; the OK button carries the caller's onClickListener.
     */
    public static AlertDialog showNetworkChanged(Activity activity, DialogInterface.OnClickListener onClickListener) {
        String title = activity.getResources().getString(R.string.error_network_connection_changed);
        String body = activity.getResources().getString(R.string.error_network_connection_features);

        return showAlert(activity, title, body, true, activity.getResources().getString(R.string.ok), onClickListener,
                null, null, null, null, null);
    }

    /**
     * Passes a null title, so the dialog shows only the mirroring message; activity.getString
     * reads the same resource as getResources().getString.
     */
    public static AlertDialog showMirroringNotAllowed(Activity activity) {
        return showSimpleAlert(activity, null, activity.getString(R.string.screen_mirroring_is_not_allowed), true, activity.getResources().getString(R.string.ok));
    }

    /**
     * Same null-to-empty rule for {OP_NUMBER} as the other operator-number dialogs, done inline
     * here.
     */
    public static AlertDialog showForgotPassword(Activity activity, String operatorNumber) {
        return showSimpleAlert(activity, activity.getString(R.string.error_message_forgot_password),
                activity.getString(R.string.error_message_forgot_password_message).replace("{OP_NUMBER}",
                        operatorNumber != null ? operatorNumber : ""), true, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showWrongUsernameOrPassword(Activity activity, int errorCode, String operatorNumber, PageLog pageLog) {
        // Two separate replace passes; the placeholders differ, so their order does not matter.
        // For example, errorCode 401 with a null operatorNumber removes {OP_NUMBER} and turns
        // {ERROR_CODE} into "401".
        String dialogMessage = activity.getString(R.string.login_wrong_username_password);
        dialogMessage = dialogMessage.replace("{OP_NUMBER}", operatorNumber != null ? operatorNumber : "");
        dialogMessage = dialogMessage.replace("{ERROR_CODE}", String.valueOf(errorCode));

        return showAndLogSimpleAlert(activity, pageLog, activity.getString(R.string.login_error_title),
                dialogMessage, true, activity.getResources().getString(R.string.ok));
    }

    /**
     * The only dialog here whose title comes from the caller instead of a resource; dialogTitle is
     * passed through as given.
     */
    public static AlertDialog showUnableToProcess(Activity activity, int errorCode, String dialogTitle, String operatorNumber, PageLog pageLog) {
        // Defaulted to "" so that the replace on the next step cannot throw.
        if (operatorNumber == null) {
            operatorNumber = "";
        }

        String dialogMessage = activity.getString(R.string.error_unable_to_process).replace("{OP_NUMBER}", operatorNumber);
        dialogMessage = dialogMessage.replace("{ERROR_CODE}", String.valueOf(errorCode));

        return showAndLogSimpleAlert(activity, pageLog, dialogTitle, dialogMessage, true, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showDeviceNameError(Activity activity, int errorCode, PageLog pageLog) {
        // Only {ERROR_CODE} is filled; the text has no operator-number substitution.
        String dialogMessage = activity.getString(R.string.DeviceNameErrorBody);
        dialogMessage = dialogMessage.replace("{ERROR_CODE}", String.valueOf(errorCode));

        return showAndLogSimpleAlert(activity, pageLog, activity.getString(R.string.DeviceNameError), dialogMessage, true, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showForgotPin(Activity activity, String operatorNumber) {

        // Null guard kept before building the message, so the replace below always receives a
        // string.
        if (operatorNumber == null) {
            operatorNumber = "";
        }
        String dialogMessage = activity.getResources().getString(R.string.forgot_pin_message).replace("{OP_NUMBER}", operatorNumber);

        return showSimpleAlert(activity, activity.getResources().getString(R.string.second_level_settings_item_forgot_pin),
                dialogMessage, true, activity.getResources().getString(R.string.ok));
    }

    /**
     * tvFragment must be a FragmentTvPlayer. The cast happens inside the OK callback, so a wrong
     * type fails only when the user taps OK, not when the dialog is created.
     */
    public static AlertDialog showLiveTvIsPausedToLong(Activity activity, Fragment tvFragment) {
        return showSimpleAlert(activity, activity.getResources().getString(R.string.dialog_playback_resumed_title),
                activity.getResources().getString(R.string.dialog_playback_resumed_body), true, activity.getResources().getString(R.string.ok),
                (dialog, which) -> {
                    // Stores the tap time as the paused timestamp in the BookMarkUtils singleton,
                    // obtained with the application object from App.get().
                    BookMarkUtils
                            .getInstance(App.get()).getBookMark().updatePausedTimestamp(System.currentTimeMillis());
                    FragmentTvPlayer fragmentTvPlayer = ((FragmentTvPlayer) tvFragment);
                    // Clears pause-after-open on the player adapter before the live call below
                    // runs.
                    fragmentTvPlayer.getPlayerAdapter().setPauseAfterOpen(false);
                    // A Handler created with no arguments uses the looper of the thread running
                    // this callback. onWatchTvLiveClicked therefore runs 1000 ms later, after the
                    // dismiss on the next line has already closed the dialog.
                    new Handler().postDelayed(fragmentTvPlayer::onWatchTvLiveClicked, 1000);
                    dialog.dismiss();
                });
    }

    /**
     * Passes false and a single OK button that runs the caller's onClick.
     */
    public static AlertDialog showCatchUpTvIsNotAvailable(Activity activity, DialogInterface.OnClickListener onClick) {
        return showSimpleAlert(activity, activity.getResources().getString(R.string.dialog_cutv_title),
                activity.getResources().getString(R.string.dialog_cutv_body), false, activity.getResources().getString(R.string.ok), onClick);
    }

    /**
     * Same shape as showCatchUpTvIsNotAvailable but with the restart-TV texts; it accepts a
     * FragmentActivity, which is still an Activity for the helper.
     */
    public static AlertDialog showRestartTvIsNotAvailable(FragmentActivity activity, DialogInterface.OnClickListener onClick) {
        return showSimpleAlert(activity, activity.getResources().getString(R.string.dialog_restart_tv_title),
                activity.getResources().getString(R.string.dialog_restart_body), false, activity.getResources().getString(R.string.ok), onClick);
    }

    /**
     * Delete is paired with the caller's onClick, and the cancel slot gets a listener that only
     * closes the dialog.
     */
    public static AlertDialog showDeleteRecordingAlert(Activity activity, DialogInterface.OnClickListener onClick) {
        return showAlert(activity, activity.getResources().getString(R.string.delete_recording_title),
                activity.getResources().getString(R.string.delete_recording_message), true,
                activity.getResources().getString(R.string.delete), onClick, null, null,
                activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Negative-button handler: it dismisses and does nothing else, so cancelling
                    // never reaches the caller.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null);
    }

    /**
     * Same layout as showDeleteRecordingAlert, with the delete-all texts and the delete_all label.
     */
    public static AlertDialog showDeleteAllRecordingsAlert(Activity activity, DialogInterface.OnClickListener onClick) {
        return showAlert(activity, activity.getResources().getString(R.string.delete_all_recordings_title),
                activity.getResources().getString(R.string.delete_all_recordings_warning_message), true,
                activity.getResources().getString(R.string.delete_all), onClick, null, null,
                activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Same dismiss-only cancel handler as in showDeleteRecordingAlert.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null);
    }

    /**
     * The positive label is cancel_episode and runs onClick; the negative label dont_cancel only
     * dismisses.
     */
    public static AlertDialog showCancelScheduleRecordingAlert(Activity activity, DialogInterface.OnClickListener onClick) {
        return showAlert(activity, activity.getResources().getString(R.string.cancel_schedule_recording_title),
                activity.getResources().getString(R.string.cancel_schedule_recording_message), true,
                activity.getResources().getString(R.string.cancel_episode), onClick, null, null,
                activity.getResources().getString(R.string.dont_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null);
    }

    /**
     * Series counterpart of the scheduled-recording cancel dialog, with the same dismiss-only
     * dont_cancel button.
     */
    public static AlertDialog showCancelSeriesAlert(Activity activity, DialogInterface.OnClickListener onClick) {
        return showAlert(activity, activity.getResources().getString(R.string.cancel_series_title),
                activity.getResources().getString(R.string.cancel_series_message), true,
                activity.getResources().getString(R.string.cancel_series_action), onClick, null, null,
                activity.getResources().getString(R.string.dont_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null);
    }

    /**
     * Chooses the message from the server code; the title is always common_error and the flag is
     * false.
     */
    public static AlertDialog showCreateRecordingError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        // 403 and 409 get their own texts, and any other code, including 0 or negative, falls to
        // dvr_error_generic. All three fill {CODE}: 409 gives dvr_error_create_recording_409 with
        // "409", and 502 gives the generic text with "502".
        switch (errorCode) {
            case 403:
                errorMessage = activity.getResources().getString(R.string.dvr_error_create_recording_403).replace("{CODE}", String.valueOf(errorCode));
                break;
            case 409:
                errorMessage = activity.getResources().getString(R.string.dvr_error_create_recording_409).replace("{CODE}", String.valueOf(errorCode));
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    /**
     * Same mapping as showCreateRecordingError but with the series-specific 403 and 409 texts;
     * other codes share dvr_error_generic.
     */
    public static AlertDialog showCreateSeriesRecordingError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        switch (errorCode) {
            case 403:
                errorMessage = activity.getResources().getString(R.string.dvr_error_create_series_recording_403).replace("{CODE}", String.valueOf(errorCode));
                break;
            case 409:
                errorMessage = activity.getResources().getString(R.string.dvr_error_create_series_recording_409).replace("{CODE}", String.valueOf(errorCode));
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showCancelSeriesRecordingError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        // Code 200 maps to a fixed text without {CODE} filling, and every other code gets the
        // generic text with the code inserted.
        switch (errorCode) {
            case 200:
                errorMessage = activity.getResources().getString(R.string.dvr_error_cancel_series_200);
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showDeleteRecordingError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        // 404 and 500 have their own texts and both fill {CODE}; for example, 500 shows
        // dvr_error_delete_recording_500 with "500". Anything else uses the generic text.
        switch (errorCode) {
            case 404:
                errorMessage = activity.getResources().getString(R.string.dvr_error_delete_recording_404).replace("{CODE}", String.valueOf(errorCode));
                break;
            case 500:
                errorMessage = activity.getResources().getString(R.string.dvr_error_delete_recording_500).replace("{CODE}", String.valueOf(errorCode));
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showDeleteRecordingsError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        // 200 uses a fixed text, while 400 and 404 share one text that receives the actual code
        // (400 shows "400"). Other codes fall to the generic text.
        switch (errorCode) {
            case 200:
                errorMessage = activity.getResources().getString(R.string.dvr_error_delete_recordings_200);
                break;
            case 400:
            case 404:
                errorMessage = activity.getResources().getString(R.string.dvr_error_delete_recordings_4xx).replace("{CODE}", String.valueOf(errorCode));
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    public static AlertDialog showUpdateRecordingsError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        // Both special cases, 200 and 404, use fixed texts with no code; only the default branch
        // inserts errorCode into {CODE}.
        switch (errorCode) {
            case 200:
                errorMessage = activity.getResources().getString(R.string.dvr_error_update_recording_200);
                break;
            case 404:
                errorMessage = activity.getResources().getString(R.string.dvr_error_update_recording_404);
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    /**
     * Uses the same codes and the same resource strings as showUpdateRecordingsError, so both show
     * identical messages for a given code.
     */
    public static AlertDialog showUpdateSeriesRecordingError(Activity activity, int errorCode, PageLog pageLog) {
        String errorButtonTitle = activity.getResources().getString(R.string.common_error);
        String errorMessage;

        switch (errorCode) {
            case 200:
                errorMessage = activity.getResources().getString(R.string.dvr_error_update_recording_200);
                break;
            case 404:
                errorMessage = activity.getResources().getString(R.string.dvr_error_update_recording_404);
                break;
            default:
                errorMessage = activity.getResources().getString(R.string.dvr_error_generic).replace("{CODE}", String.valueOf(errorCode));
                break;
        }

        return showAndLogSimpleAlert(activity, pageLog, errorButtonTitle, errorMessage, false, activity.getResources().getString(R.string.ok));
    }

    /**
     * The message is a fixed quota text under a common_warning title; nothing is substituted into
     * it.
     */
    public static AlertDialog showCreateRecordingQuotaWarning(Activity activity, int errorCode, PageLog pageLog) {
        String warningButtonTitle = activity.getResources().getString(R.string.common_warning);
        String warningMessage = activity.getResources().getString(R.string.dvr_warning_quota_create_recording);

        return showAndLogSimpleAlert(activity, pageLog, warningButtonTitle, warningMessage, false, activity.getResources().getString(R.string.ok));
    }

    /**
     * Series variant of the quota warning, also fixed text under common_warning.
     */
    public static AlertDialog showCreateSeriesQuotaWarning(Activity activity, int errorCode, PageLog pageLog) {
        String warningButtonTitle = activity.getResources().getString(R.string.common_warning);
        String warningMessage = activity.getResources().getString(R.string.dvr_warning_quota_create_series);

        return showAndLogSimpleAlert(activity, pageLog, warningButtonTitle, warningMessage, false, activity.getResources().getString(R.string.ok));
    }

    /**
     * Passes false and gives a single update button that runs onClickListener, with no cancel
     * label.
     */
    public static AlertDialog showMimimumAppVersionError(Activity activity, DialogInterface.OnClickListener onClickListener) {
        String title = activity.getResources().getString(R.string.app_update_required);
        String body = activity.getResources().getString(R.string.app_version_minimum_error);

        return showAlert(activity, title, body, false, activity.getResources().getString(R.string.app_update), onClickListener, null, null, null,
                null, null);
    }

    /**
     * Same title slot and update button as the minimum-version dialog, plus a cancel button that
     * only dismisses.
     */
    public static AlertDialog showRecommendedAppVersionError(Activity activity, DialogInterface.OnClickListener onClickListener) {
        String title = activity.getResources().getString(R.string.app_update_recommended);
        String body = activity.getResources().getString(R.string.app_version_recommended_error);

        return showAlert(activity, title, body, false, activity.getResources().getString(R.string.app_update), onClickListener, null, null,
                activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null);
    }

    /**
     * Unlike the other operator-number dialogs, this one fills three placeholders and gives each a
     * non-empty default when null, except operatorNumber.
     */
    public static AlertDialog showSVODSubscriptionInfoDialog(Activity activity, String operatorNumber, String movieTitle, String operator, DialogInterface.OnClickListener onSettingsPressed) {
        if (operatorNumber == null) {
            operatorNumber = "";
        }

        if (operator == null) {
            operator = "us";
        }

        if (movieTitle == null) {
            movieTitle = "this content";
        }

        // Each replace runs on the previous result. With movieTitle and operator null,
        // {SVOD_CONTENT_NAME} becomes "this content" and {OPERATOR} becomes "us". A title that
        // itself contains "{OPERATOR}" would be substituted by the last step too.
        String dialogMessage = activity.getResources().getString(R.string.error_message_subscription_svod_message)
                .replace("{OP_NUMBER}", operatorNumber)
                .replace("{SVOD_CONTENT_NAME}", movieTitle)
                .replace("{OPERATOR}", operator);

        // The OK button runs onSettingsPressed; no other button is set.
        return showAlert(activity, activity.getResources().getString(R.string.error_message_title_subscription), dialogMessage, true,
                activity.getResources().getString(R.string.ok), onSettingsPressed, null, null, null, null, null);
    }

    /**
     * Returns nothing and keeps no reference to the dialog. Confirm calls
     * vodFragment.showCurrentTabContent, while cancel has a null listener, so the tab content is
     * shown only after confirming.
     */
    public static void showAgeConfirmation(final Activity activity, final BrowseVodFragment vodFragment) {
        showAlert(activity, activity.getResources().getString(R.string.vod_confirm_age_title),
                activity.getResources().getString(R.string.vod_confirm_age_message), true,
                activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        vodFragment.showCurrentTabContent();
                    }
                }, null, null, activity.getResources().getString(R.string.cancel), null, null);
    }

    /**
     * Informational dialog with one OK button that runs the caller's listener.
     */
    public static AlertDialog showTVODHowToRentInfoDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        return showAlert(activity,
                activity.getResources().getString(R.string.how_to_rent),
                activity.getResources().getString(R.string.how_to_rent_info), true,
                activity.getResources().getString(R.string.ok), onClickListener, null, null, null, null, null);
    }

    /**
     * The confirm button runs onOkClickListener; the cancel label has a null listener, so the
     * caller learns only about confirmation.
     */
    public static AlertDialog showRecordingExpiredWarningDialog(Activity activity, DialogInterface.OnClickListener onOkClickListener) {
        return showAlert(activity,
                activity.getResources().getString(R.string.dvr_recording_expired_warning_dialog_title),
                activity.getResources().getString(R.string.dvr_recording_expired_warning_dialog_message), true,
                activity.getResources().getString(R.string.dvr_recording_expired_warning_dialog_confirm_button),
                onOkClickListener, null, null,
                activity.getResources().getString(R.string.dvr_recording_expired_warning_dialog_cancel_button),
                null, null);
    }
}
