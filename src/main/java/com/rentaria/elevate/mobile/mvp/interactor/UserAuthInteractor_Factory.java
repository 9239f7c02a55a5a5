/*
 * Dagger factory for UserAuthInteractor. create stores six providers, get reads one value from
 * each and hands them to newInstance, and newInstance calls the constructor. No provider is read
 * until get runs, and each get builds a new interactor. Nothing here caches the result, so the
 * singleton scope on the interactor has to be applied by whatever wraps this factory.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.api.UserManagementService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.internal.Factory;

import java.util.UUID;

import javax.inject.Provider;

public final class UserAuthInteractor_Factory implements Factory<UserAuthInteractor> {
  private final Provider<AuthService> authServiceProvider;

  private final Provider<UserManagementService> userManagementServiceProvider;

  /**
   * Supplies the session that the interactor fills on login and clears on logout.
   */
  private final Provider<UserSessionData> userSessionProvider;

  private final Provider<AccountAuthenticator> authenticatorProvider;

  private final Provider<BackdoorConfig> backdoorConfigProvider;

  /**
   * Supplies the UUID sent as the device id in login and relogin requests.
   */
  private final Provider<UUID> deviceIDProvider;

  /**
   * The constructor only stores the providers and reads none of them, so building the factory
   * creates no dependencies.
   */
  public UserAuthInteractor_Factory(
      Provider<AuthService> authServiceProvider,
      Provider<UserManagementService> userManagementServiceProvider,
      Provider<UserSessionData> userSessionProvider,
      Provider<AccountAuthenticator> authenticatorProvider,
      Provider<BackdoorConfig> backdoorConfigProvider,
      Provider<UUID> deviceIDProvider) {
    this.authServiceProvider = authServiceProvider;
    this.userManagementServiceProvider = userManagementServiceProvider;
    this.userSessionProvider = userSessionProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.backdoorConfigProvider = backdoorConfigProvider;
    this.deviceIDProvider = deviceIDProvider;
  }

  /**
   * Reads each provider on every call, so a provider that is not scoped gives fresh dependencies
   * to each interactor built.
   */
  @Override
  public UserAuthInteractor get() {
    return newInstance(
        authServiceProvider.get(),
        userManagementServiceProvider.get(),
        userSessionProvider.get(),
        authenticatorProvider.get(),
        backdoorConfigProvider.get(),
        deviceIDProvider.get());
  }

  /**
   * Static entry point for the component; it wraps the providers without reading them.
   */
  public static UserAuthInteractor_Factory create(
      Provider<AuthService> authServiceProvider,
      Provider<UserManagementService> userManagementServiceProvider,
      Provider<UserSessionData> userSessionProvider,
      Provider<AccountAuthenticator> authenticatorProvider,
      Provider<BackdoorConfig> backdoorConfigProvider,
      Provider<UUID> deviceIDProvider) {
    return new UserAuthInteractor_Factory(
        authServiceProvider,
        userManagementServiceProvider,
        userSessionProvider,
        authenticatorProvider,
        backdoorConfigProvider,
        deviceIDProvider);
  }

  /**
   * Calls the constructor directly with values already in hand, in its signature order, with the
   * session before the authenticator.
   */
  public static UserAuthInteractor newInstance(
      AuthService authService,
      UserManagementService userManagementService,
      UserSessionData userSession,
      AccountAuthenticator authenticator,
      BackdoorConfig backdoorConfig,
      UUID deviceID) {
    return new UserAuthInteractor(
        authService,
        userManagementService,
        userSession,
        authenticator,
        backdoorConfig,
        deviceID);
  }
}
