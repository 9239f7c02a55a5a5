/*
 * Names the registered device on the portal through the presenter and reports the outcome to the
 * caller. startActivityForResult packs the operator and the device id into extras, and onCreate
 * unpacks them. onCreate then asks the presenter for the operator logo, which comes back through
 * displayOperatorLogo, and wires the save button to the presenter. The presenter answers through
 * the View methods: displayLoading around the request, onDeviceNameSet on success and
 * onGeneralError on a refusal. The presenter is created in onCreate and stopped in onDestroy.
 */
package com.rentaria.elevate.mobile.ui.startup.device.name;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.utils.PageId;

/**
 * Gives the newly registered device its friendly name on the portal. A saved name finishes the
 * screen with RESULT_OK; going back leaves the name the portal chose and finishes with
 * RESULT_CANCELED.
 */
public class DeviceNameActivity extends CommonBaseActivity implements DeviceNameContract.View, PageLog {

    /**
     * Extra keys shared by startActivityForResult, which writes them, and onCreate, which reads
     * them; both sides must use the same key.
     */
    private static final String EXTRA_MSO = "MSO";
    private static final String EXTRA_DEVICE_ID = "DEVICE_ID";

    private DeviceFriendlyNamePresenter mPresenter;
    private ImageView mImageOperatorLogo;
    private EditText mEditDeviceName;
    private Button mButtonSave;
    private ProgressBar mProgressLoading;

    /**
     * The operator travels as JSON, since it is not Parcelable.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Mso mso, String deviceId) {
        Intent intent = new Intent(activity, DeviceNameActivity.class);
        intent.putExtra(EXTRA_MSO, new Gson().toJson(mso));
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);
        mImageOperatorLogo = findViewById(R.id.image_operator_logo);
        mEditDeviceName = findViewById(R.id.edit_device_name);
        mButtonSave = findViewById(R.id.button_save);
        mProgressLoading = findViewById(R.id.progress_loading);

        mPresenter = new DeviceFriendlyNamePresenter(this);
        // Null when the extra is missing or holds JSON null; the logo is then not requested.
        Mso mso = new Gson().fromJson(getIntent().getStringExtra(EXTRA_MSO), Mso.class);
        if (mso != null) {
            mPresenter.prepareMsoLogo(mso);
        }
        String deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // The device id is read once here. The name is trimmed before sending, so "  Den  " is
        // sent as "Den".
        mButtonSave.setOnClickListener(v -> mPresenter.setDeviceName(deviceId, mEditDeviceName.getText().toString().trim()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.stop();
    }

    @Override
    public void displayLoading(boolean show) {
        mProgressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        // The save button is disabled while a request runs, so a second tap cannot send the name
        // twice.
        mButtonSave.setEnabled(!show);
    }

    @Override
    public void displayOperatorLogo(String logoUrl, String msoName) {
        mImageOperatorLogo.setContentDescription(msoName);
        App.get().getImageLoader().fetchImageFromURL(logoUrl).into(mImageOperatorLogo);
    }

    @Override
    public void onDeviceNameSet(String name) {
        // LoginActivity goes on to log in whatever the result, so this result only tells the
        // caller that a name was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onGeneralError(int status) {
        // The presenter clears the loading indicator only on a failed request, not on a refusal.
        displayLoading(false);
        Dialogs.showDeviceNameError(this, status, this);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        Dialogs.showNetworkError(this, this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // Shows the same device name dialog as a refusal, with the error code in place of the
        // portal status.
        Dialogs.showDeviceNameError(this, errorCode, this);
    }

    @Override
    public PageId getPage() {
        return PageId.SignIn_NameDevice;
    }
}
