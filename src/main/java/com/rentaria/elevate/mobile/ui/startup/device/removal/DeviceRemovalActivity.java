/*
 * Lets the user free a device slot and tells the caller when one is free. startActivityForResult
 * packs the operator and the registration answer as JSON extras. onCreate unpacks them, asks the
 * presenter for the operator logo and hands it the answer; the presenter then calls
 * displayDeviceList to fill the adapter. A tap on a row opens a confirmation, and only its confirm
 * action shows the loading indicator and asks the presenter to remove the device. deviceRemoved
 * then finishes with RESULT_OK, and LoginActivity answers that by sending its registration again.
 * Leaving by back returns Android's default RESULT_CANCELED, which LoginActivity does not act on.
 */
package com.rentaria.elevate.mobile.ui.startup.device.removal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.Device;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.utils.PageId;

import java.util.List;

/**
 * Lists the account's devices when its device limit is reached. Removing one (after a
 * confirmation) finishes the screen with RESULT_OK, so that the caller registers this device again.
 */
public class DeviceRemovalActivity extends CommonBaseActivity implements DeviceRemovalContract.View, PageLog {

    /**
     * Keys shared between the extras written by startActivityForResult and read by onCreate.
     */
    private static final String EXTRA_MSO = "MSO";
    private static final String EXTRA_RESPONSE = "REGISTER_COAM_RESPONSE";

    private DeviceRemovalPresenter mPresenter;
    private DevicesAdapter mAdapter;
    private ImageView mImageOperatorLogo;
    private ProgressBar mProgressLoading;

    /**
     * The operator and the registration answer travel as JSON, since neither is Parcelable.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Mso mso, RegisterCoamResponse response) {
        Gson gson = new Gson();
        Intent intent = new Intent(activity, DeviceRemovalActivity.class);
        intent.putExtra(EXTRA_MSO, gson.toJson(mso));
        intent.putExtra(EXTRA_RESPONSE, gson.toJson(response));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_removal);
        mImageOperatorLogo = findViewById(R.id.image_operator_logo);
        mProgressLoading = findViewById(R.id.progress_loading);
        RecyclerView list = findViewById(R.id.list_devices);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DevicesAdapter();
        // The adapter hands the clicked row's Device to onRemovePressed.
        mAdapter.setOnItemClickListener(this::onRemovePressed);
        list.setAdapter(mAdapter);

        mPresenter = new DeviceRemovalPresenter(this);
        Gson gson = new Gson();
        // Null when the operator extra is missing or holds JSON null; the logo is then not
        // requested.
        Mso mso = gson.fromJson(getIntent().getStringExtra(EXTRA_MSO), Mso.class);
        if (mso != null) {
            mPresenter.prepareMsoLogo(mso);
        }
        // The device list comes only from the registration answer; this screen does not ask the
        // portal for it.
        mPresenter.handleDeviceList(gson.fromJson(getIntent().getStringExtra(EXTRA_RESPONSE), RegisterCoamResponse.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.stop();
    }

    private void onRemovePressed(Device device) {
        // A device without a friendly name is shown in the confirmation by its device id.
        String name = device.getFriendlyName() != null ? device.getFriendlyName() : device.getDeviceID();
        Dialogs.showRemoveDevice(this, name, (dialog, which) -> {
            // The indicator is shown before the request, and deviceRemoved hides it again through
            // hideLoading.
            mProgressLoading.setVisibility(View.VISIBLE);
            mPresenter.removeDevice(device.getDeviceID());
        });
    }

    @Override
    public void displayDeviceList(List<Device> devices) {
        mAdapter.setData(devices);
    }

    @Override
    public void displayOperatorLogo(String logoUrl, String msoName) {
        mImageOperatorLogo.setContentDescription(msoName);
        App.get().getImageLoader().fetchImageFromURL(logoUrl).into(mImageOperatorLogo);
    }

    @Override
    public void deviceRemoved(String deviceId) {
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void hideLoading() {
        mProgressLoading.setVisibility(View.GONE);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        Dialogs.showNetworkError(this, this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // Errors on this screen use the common error dialog, not the device name one.
        Dialogs.showCommonError(this, errorCode, this);
    }

    @Override
    public PageId getPage() {
        return PageId.SignIn_RemoveDevice;
    }
}
