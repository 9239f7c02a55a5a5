/*
 * Builds DvrUrlInterceptor instances for the dependency graph. get() constructs one with the
 * BackdoorConfig from its provider, then sets the AuthService and AccountAuthenticator fields
 * through DvrUrlInterceptor_MembersInjector. Each get() call yields a new instance and asks every
 * provider again.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DvrUrlInterceptor_Factory implements Factory<DvrUrlInterceptor> {
  private final Provider<BackdoorConfig> configParamsProvider;

  private final Provider<AuthService> mAuthServiceProvider;

  private final Provider<AccountAuthenticator> mUserDataProvider;

  public DvrUrlInterceptor_Factory(
      Provider<BackdoorConfig> configParamsProvider,
      Provider<AuthService> mAuthServiceProvider,
      Provider<AccountAuthenticator> mUserDataProvider) {
    this.configParamsProvider = configParamsProvider;
    this.mAuthServiceProvider = mAuthServiceProvider;
    this.mUserDataProvider = mUserDataProvider;
  }

  @Override
  public DvrUrlInterceptor get() {
    // Constructor injection comes first because field injection needs an instance to write into.
    DvrUrlInterceptor instance = newInstance(configParamsProvider.get());
    DvrUrlInterceptor_MembersInjector.injectMAuthService(instance, mAuthServiceProvider.get());
    DvrUrlInterceptor_MembersInjector.injectMUserData(instance, mUserDataProvider.get());
    return instance;
  }

  public static DvrUrlInterceptor_Factory create(
      Provider<BackdoorConfig> configParamsProvider,
      Provider<AuthService> mAuthServiceProvider,
      Provider<AccountAuthenticator> mUserDataProvider) {
    return new DvrUrlInterceptor_Factory(
        configParamsProvider, mAuthServiceProvider, mUserDataProvider);
  }

  /**
   * Leaves mAuthService and mUserData unset; get() fills them in afterwards.
   */
  public static DvrUrlInterceptor newInstance(BackdoorConfig params) {
    return new DvrUrlInterceptor(params);
  }
}
