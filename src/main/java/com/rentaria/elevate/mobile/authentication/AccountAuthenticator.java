/*
 * Keeps the signed-in user's name and password in the Android AccountManager under one account
 * type and caches them in memory for other code to read. The constructor and reloadCredentials
 * fill the cache from the first stored account, decrypting the password with AESEncryption.
 * saveAccount writes an encrypted copy and fills the cache, and clearCredentials removes every
 * account of the type and empties the cache. The system-facing callbacks are mostly stubs, but an
 * account removal also clears the cache.
 */
package com.rentaria.elevate.mobile.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.utils.AESEncryption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    private static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an AdvanceTV account";

    /**
     * Reading, saving and removal all use this account type, so they touch only accounts of this
     * type.
     */
    private static final String TYPE = "com.rentaria.elevate.mobile";
    private static final String FULL_ACCESS_AUTH_TYPE = "full_access";

    private static final String KEY_USERNAME = "key_username";

    private String mspUsername;
    private String mspPassword;
    private final Context context;
    private final AESEncryption encryption;

    public AccountAuthenticator(Context context, AESEncryption encryption) {
        super(context);
        this.context = context;
        this.encryption = encryption;
        loadAccount(context);
    }

    public void reloadCredentials() {
        loadAccount(context);
    }

    /**
     * Only the first account is read. With no account, the cached fields keep whatever they
     * already held. If reading or decryption throws, both fields become null, so hasValidUserData
     * reports false.
     */
    private void loadAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(TYPE);
        if (accounts.length > 0) {
            try {
                mspUsername = am.getUserData(accounts[0], KEY_USERNAME);
                mspPassword = encryption.decrypt(am.getPassword(accounts[0]));
            } catch (Exception e) {
                mspUsername = null;
                mspPassword = null;
            }
        }
    }

    /**
     * Returns true only when both values are non-null and non-empty; a user name with an empty
     * decrypted password gives false.
     */
    public boolean hasValidUserData() {
        return (!TextUtils.isEmpty(mspUsername) && !TextUtils.isEmpty(mspPassword));
    }

    public String getUsername() {
        return mspUsername;
    }

    public String getPassword() {
        return mspPassword;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        LOG.d("Add account called");
        return new Bundle();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        LOG.d("getAuthToken called");
        return new Bundle();
    }

    /**
     * "Full access" maps to the fixed label; any other type, such as "x", becomes "x (Label)".
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType) ? AUTHTOKEN_TYPE_FULL_ACCESS_LABEL : (authTokenType
                + " (Label)");
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * Reports none of the requested features as supported, whatever they are.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
    /**
     * Clears the cache before handing the decision to the default implementation, so the in-memory
     * credentials are gone even while the removal is still running.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account accountManager) throws NetworkErrorException{
        LOG.d("Authenticator caught account removal:" + response + " ---account --  " + accountManager);
        mspUsername = null;
        mspPassword = null;
        return super.getAccountRemovalAllowed(response, accountManager);
    }

    /**
     * Waits up to five seconds per removal and returns true only if every awaited result was true.
     * Once one result is false, times out or throws, later futures are not awaited and the result
     * stays false. With no accounts the loop never runs and the method returns true.
     */
    public boolean clearCredentials() {
        List<AccountManagerFuture<Boolean>> futures = removeAccounts();
        boolean result = true;

        for (AccountManagerFuture<Boolean> future : futures) {
            if (result) {
                try {
                    result = future.getResult(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LOG.e(e, "failed to obtain removeAccount() result");
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Starts removal of every account of the type and clears the cache at once, before any removal
     * has finished.
     */
    private List<AccountManagerFuture<Boolean>> removeAccounts() {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(TYPE);

        List<AccountManagerFuture<Boolean>> futures = new ArrayList<>(accounts.length);
        for (Account account : accounts) {
            futures.add(removeAccount(am, account));
        }

        mspUsername = null;
        mspPassword = null;

        return futures;
    }

    private AccountManagerFuture<Boolean> removeAccount(AccountManager am, Account account) {
        // Each removal gets its own HandlerThread, so its callback runs off the caller's looper.
        // The callback quits the thread on both success and failure.
        final HandlerThread handlerThread = new HandlerThread("RemoveAccount");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());

        return am.removeAccount(
                account,
                new AccountManagerCallback<Boolean>() {
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            boolean result = future.getResult();
                            handlerThread.quit();
                            LOG.d("Remove account returned result : " + result);
                        } catch (Exception e) {
                            handlerThread.quit();
                            LOG.e(e, "Remove account failed");
                        }
                    }
                },
                handler);
    }

    /**
     * The password is stored encrypted but cached in plain form. addAccountExplicitly returns
     * false when an account with this fixed name and type already exists; in that case the stored
     * password is not replaced and the cache is left alone. The placeholder token is set either
     * way, and exceptions are logged, not thrown.
     */
    public void saveAccount(String username, String password) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account("Elevate", TYPE);
        try {
            Bundle b = new Bundle();
            b.putString(KEY_USERNAME, username);
            boolean result = am.addAccountExplicitly(account, encryption.encrypt(password), b);
            String dummy = "dummy-token";
            am.setAuthToken(account, FULL_ACCESS_AUTH_TYPE, dummy);

            if (result) {
                mspUsername = username;
                mspPassword = password;
            }
            LOG.d("saveAccount completed: Saved[" + result + "]");
        } catch (Exception e) {
            LOG.e(e, "failed to save account");
        }
    }
}
