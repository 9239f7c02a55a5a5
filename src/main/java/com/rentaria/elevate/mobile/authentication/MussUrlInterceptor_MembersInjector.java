/*
 * Fills the two @Inject fields of MussUrlInterceptor, either from stored providers through
 * injectMembers or from values passed to the static helpers used by MussUrlInterceptor_Factory.
 * The fields are assigned directly, which relies on their package-private access and on this class
 * being in the same package.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.api.AuthService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MussUrlInterceptor_MembersInjector implements MembersInjector<MussUrlInterceptor> {
  private final Provider<AuthService> mAuthServiceProvider;

  private final Provider<AccountAuthenticator> mUserDataProvider;

  public MussUrlInterceptor_MembersInjector(
      Provider<AuthService> mAuthServiceProvider, Provider<AccountAuthenticator> mUserDataProvider) {
    this.mAuthServiceProvider = mAuthServiceProvider;
    this.mUserDataProvider = mUserDataProvider;
  }

  public static MembersInjector<MussUrlInterceptor> create(
      Provider<AuthService> mAuthServiceProvider, Provider<AccountAuthenticator> mUserDataProvider) {
    return new MussUrlInterceptor_MembersInjector(mAuthServiceProvider, mUserDataProvider);
  }

  @Override
  public void injectMembers(MussUrlInterceptor instance) {
    // Each call asks the providers again, so which instances are set depends on the providers'
    // scoping.
    injectMAuthService(instance, mAuthServiceProvider.get());
    injectMUserData(instance, mUserDataProvider.get());
  }

  public static void injectMAuthService(
      MussUrlInterceptor instance, AuthService mAuthService) {
    instance.mAuthService = mAuthService;
  }

  public static void injectMUserData(
      MussUrlInterceptor instance, AccountAuthenticator mUserData) {
    instance.mUserData = mUserData;
  }
}
