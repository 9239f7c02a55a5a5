/*
 * Drives login as a chain of asynchronous steps. The Rx requests started here subscribe on the io
 * scheduler and observe on the main thread. onCreate restores the stored registration and then
 * runs either logIn or loadOperators. logIn leads to storeChannelsAndGoOn,
 * loadUserSettingsAndGoOn, readProductsAndGoOn and openMainScreen, each started when the previous
 * step answers. Registration itself goes through LoginPresenter, which answers in
 * handleRegistrationResponse, and the two follow-up screens come back through onActivityResult.
 * mOperators and the spinner's adapter are filled together, so a spinner position indexes both.
 */
package com.rentaria.elevate.mobile.ui.startup.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.api.portal.MsoService;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.mvp.interactor.AvailableProductInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserAuthInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.ui.startup.actions.GetAvailableProducts;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;
import com.rentaria.elevate.mobile.ui.startup.device.name.DeviceNameActivity;
import com.rentaria.elevate.mobile.ui.startup.device.removal.DeviceRemovalActivity;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.error_handler.LoginErrorHandler;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The launcher. With a registration stored it logs in with it and goes on to the main screen;
 * otherwise the user picks an operator and enters the portal credentials, which register this
 * device (LoginPresenter). When the account's device limit is reached the device removal screen
 * is shown first, and the registration is sent again once a device has been removed. A newly
 * registered device is offered the device name screen before logging in. Logging in
 * stores the channel line-up, with the account's channel settings, before the main screen opens.
 * A refused login says "wrong username or password" only for that status.
 */
public class LoginActivity extends CommonBaseActivity implements LoginContract.View, PageLog {

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_REMOVE_DEVICE = 1;
    private static final int REQUEST_NAME_DEVICE = 2;
    /** The status of a portal or MSP login refused for a wrong username or password. */
    private static final int STATUS_WRONG_CREDENTIALS = 2001;

    /**
     * Filled by the inject call in onCreate, which must run before any of them is used.
     */
    @Inject
    MsoService mMsoService;
    @Inject
    DeviceManagementInteractor mDeviceManagementInteractor;
    @Inject
    UserAuthInteractor mUserAuthInteractor;
    @Inject
    ChannelManagementInteractor mChannelManagementInteractor;
    @Inject
    AvailableProductInteractor mAvailableProductInteractor;
    @Inject
    UserManagementInteractor mUserManagementInteractor;

    private LoginPresenter mPresenter;
    /**
     * Operators in the same order as their names in mOperatorAdapter, so a spinner position
     * indexes this list too.
     */
    private final List<Mso> mOperators = new ArrayList<>();
    private ArrayAdapter<String> mOperatorAdapter;
    private Spinner mSpinnerOperator;
    private EditText mEditUsername;
    private EditText mEditPassword;
    private Button mButtonLogin;
    private ProgressBar mProgressLoading;
    private ImageView mImageOperatorLogo;
    /**
     * The request started last. Each step of the login chain replaces it, and onDestroy
     * unsubscribes whichever one is current at that time.
     */
    private Subscription mSubscription;
    private RequestAndStoreTvChannels mRequestAndStoreTvChannels;
    private GetAvailableProducts mGetAvailableProducts;
    /** The credentials of the new registration, kept while the device name screen is open. */
    private String mPendingUsername;
    /**
     * Null until handleRegistrationResponse stores a new registration's credentials.
     */
    private String mPendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first, since the restore request below already uses an injected
        // interactor.
        App.get().getAppComponent().inject(this);
        setContentView(R.layout.activity_login);
        mPresenter = new LoginPresenter(this);

        mImageOperatorLogo = findViewById(R.id.image_operator_logo);
        mSpinnerOperator = findViewById(R.id.spinner_operator);
        mEditUsername = findViewById(R.id.edit_username);
        mEditPassword = findViewById(R.id.edit_password);
        mButtonLogin = findViewById(R.id.button_login);
        mProgressLoading = findViewById(R.id.progress_loading);

        // Starts empty; loadOperators fills it together with mOperators.
        mOperatorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<>());
        mOperatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerOperator.setAdapter(mOperatorAdapter);
        mSpinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection loads that operator's logo through the presenter, which answers
                // in displayOperatorLogo.
                mPresenter.prepareOperatorLogo(mOperators.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mButtonLogin.setOnClickListener(v -> onLoginPressed());
        findViewById(R.id.button_forgot_password).setOnClickListener(v -> mPresenter.onForgotPasswordPressed());
        // Login stays disabled until a non-empty operator list has arrived.
        setLoginEnabled(false);

        // The indicator covers the read of the stored registration.
        displayLoading(true);
        mSubscription = mDeviceManagementInteractor.restoreRegisterCoamResponse()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RegisterCoamResponse>(new LoginErrorHandler(this)) {
                    @Override
                    public void onNext(RegisterCoamResponse response) {
                        super.onNext(response);
                        // A stored registration logs in with its own credentials and skips the
                        // operator form. Without one, the operators are fetched so the user can
                        // register.
                        if (response != null) {
                            logIn(response.getUsername(), response.getPassword());
                        } else {
                            loadOperators();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's requests; the activity's own requests are stopped below.
        mPresenter.stopLDataLoading();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The use cases exist only once the chain has reached their step, hence the null checks.
        if (mRequestAndStoreTvChannels != null) {
            mRequestAndStoreTvChannels.stop();
        }
        if (mGetAvailableProducts != null) {
            mGetAvailableProducts.stop();
        }
    }

    private void loadOperators() {
        mSubscription = mMsoService.getMsoList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Mso>>(new LoginErrorHandler(this)) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed fetch leaves login disabled, since no operator can be picked.
                        displayLoading(false);
                    }

                    @Override
                    public void onNext(List<Mso> operators) {
                        super.onNext(operators);
                        displayLoading(false);
                        // Both lists are cleared first, so a second fetch, as after a failed
                        // login, replaces the entries: three operators fetched twice still show
                        // three.
                        mOperators.clear();
                        mOperators.addAll(operators);
                        List<String> names = new ArrayList<>();
                        for (Mso mso : operators) {
                            names.add(mso.getName());
                        }
                        mOperatorAdapter.clear();
                        mOperatorAdapter.addAll(names);
                        // An empty list keeps login disabled.
                        setLoginEnabled(!operators.isEmpty());
                    }
                });
    }

    private Mso selectedOperator() {
        // The spinner gives -1 (AdapterView.INVALID_POSITION) with nothing selected; that, and any
        // position past the end of mOperators, gives null.
        int position = mSpinnerOperator.getSelectedItemPosition();
        return position >= 0 && position < mOperators.size() ? mOperators.get(position) : null;
    }

    private void onLoginPressed() {
        Mso mso = selectedOperator();
        // With no operator, the press does nothing.
        if (mso != null) {
            // Username and password go as typed, untrimmed.
            mPresenter.onLoginPressed(DeviceType.PHONE, mso, mEditUsername.getText().toString(),
                    mEditPassword.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device was removed: there is room now, so the registration is sent again.
        if (requestCode == REQUEST_REMOVE_DEVICE && resultCode == RESULT_OK) {
            // The registration is sent again with the operator and credentials still on the form.
            onLoginPressed();
        } else if (requestCode == REQUEST_NAME_DEVICE && mPendingUsername != null) {
            // Named or not, the login goes on.
            logIn(mPendingUsername, mPendingPassword);
        }
    }

    @Override
    public void handleRegistrationResponse(String username, String password, RegisterCoamResponse response) {
        // A non-empty device list in the answer marks the limit case; an empty or absent list
        // means this device was registered.
        if (response.getDevices() != null && !response.getDevices().isEmpty()) {
            // The device limit is reached: this device was not registered.
            displayLoading(false);
            // Login is enabled again, so the user can retry after leaving the removal screen
            // without removing a device.
            setLoginEnabled(true);
            DeviceRemovalActivity.startActivityForResult(this, REQUEST_REMOVE_DEVICE, selectedOperator(), response);
            return;
        }
        // Kept for onActivityResult, which logs in with them once the name screen returns.
        mPendingUsername = username;
        mPendingPassword = password;
        // The device id from the answer is the one the name screen sends along with the new name.
        DeviceNameActivity.startActivityForResult(this, REQUEST_NAME_DEVICE, selectedOperator(), response.getDeviceID());
    }

    /**
     * Opens the MSP session, stores the channel line-up and opens the main screen.
     */
    private void logIn(String username, String password) {
        // The indicator stays on through the whole chain until the main screen opens or a step
        // fails.
        displayLoading(true);
        setLoginEnabled(false);
        // Used both for the stored registration's credentials and for those of a new registration.
        mSubscription = mUserAuthInteractor.login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserSessionData>(new LoginErrorHandler(this)) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LOG.e(e, "login failed");
                        displayLoading(false);
                        // A failed login falls back to the operator form and fetches the operators
                        // again, so the user can enter other credentials.
                        loadOperators();
                    }

                    @Override
                    public void onNext(UserSessionData session) {
                        super.onNext(session);
                        storeChannelsAndGoOn();
                    }
                });
    }

    private void storeChannelsAndGoOn() {
        // A new use case for each run, kept in a field so onDestroy can stop it.
        mRequestAndStoreTvChannels = new RequestAndStoreTvChannels(mChannelManagementInteractor);
        mRequestAndStoreTvChannels.execute(new BaseSubscriber<List<TVChannel>>(new LoginErrorHandler(this)) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                displayLoading(false);
                // With no operators loaded, as when a stored registration was used, the form was
                // never filled, so they are fetched. Otherwise the form is already there and only
                // login is enabled again.
                if (mOperators.isEmpty()) {
                    loadOperators();
                } else {
                    setLoginEnabled(true);
                }
            }

            @Override
            public void onNext(List<TVChannel> channels) {
                super.onNext(channels);
                LOG.d("stored %d channels", channels.size());
                // The settings are written into the channels just stored, so this step follows the
                // store.
                loadUserSettingsAndGoOn();
            }
        });
    }

    /**
     * Loads the account's channel settings (favourite, hidden, order) from its custom user data
     * into the channels just stored, then goes on to the products. Failing that, the channels keep
     * no settings.
     */
    private void loadUserSettingsAndGoOn() {
        // Fetching the custom user data and writing it into the database run as one chain; a
        // failure in either step reaches onError.
        mSubscription = mUserManagementInteractor.getParconStateAndRating()
                .flatMap(response -> App.get().getDbHelper().updateUserSettings(response.getCustomUserData()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>(null) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        readProductsAndGoOn();
                    }

                    @Override
                    public void onNext(Boolean saved) {
                        super.onNext(saved);
                        readProductsAndGoOn();
                    }
                });
    }

    /**
     * Reads the subscribed products, whose flags the screens and the DVR sync read, and opens the
     * main screen. AvailableProductsTimerEvent takes the read as one of its own: it saves the flags
     * and schedules its next read.
     */
    private void readProductsAndGoOn() {
        // Kept in a field so onDestroy can stop it.
        mGetAvailableProducts = new GetAvailableProducts(mAvailableProductInteractor);
        mGetAvailableProducts.execute(new BaseSubscriber<Map<ProductSubType, Boolean>>(null) {
            @Override
            public void onNext(Map<ProductSubType, Boolean> products) {
                super.onNext(products);
                // Only hands the flags on; the main screen opens in onCompleted, after the last
                // value.
                App.get().getAvailableProductsTimerEvent().onProductsRead(products);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The timer event is told of the failure, and the main screen opens without fresh
                // product flags.
                App.get().getAvailableProductsTimerEvent().onReadFailed();
                openMainScreen();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // onError and onCompleted never both arrive for one subscription, so the main
                // screen opens only once.
                openMainScreen();
            }
        });
    }

    private void openMainScreen() {
        // Opens on the home item of the navigation menu.
        MainActivity.startActivity(LoginActivity.this, NavigationMenuItem.ITEM_HOME.position());
        // Finishing removes the login screen, so back from the main screen does not return here.
        finish();
    }

    @Override
    public void displayOperatorLogo(String logoUrl, String msoName) {
        mImageOperatorLogo.setContentDescription(msoName);
        App.get().getImageLoader().fetchImageFromURL(logoUrl).into(mImageOperatorLogo);
    }

    @Override
    public void displayLoading(boolean show) {
        // Unlike the name screen, this leaves the login button alone; setLoginEnabled handles the
        // button separately.
        mProgressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        mButtonLogin.setEnabled(enabled);
    }

    @Override
    public void displayForgotErrorMessage() {
        Dialogs.showForgotPassword(this, null);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        Dialogs.showNetworkError(this, this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        // A 2001 status shows the wrong username or password dialog; any other code, such as 500,
        // gets the common error dialog.
        if (errorCode == STATUS_WRONG_CREDENTIALS) {
            Dialogs.showWrongUsernameOrPassword(this, errorCode, null, this);
        } else {
            Dialogs.showCommonError(this, errorCode, this);
        }
    }

    @Override
    public PageId getPage() {
        // The page id that PageLog reports for this screen.
        return PageId.SignIn_Login;
    }
}
