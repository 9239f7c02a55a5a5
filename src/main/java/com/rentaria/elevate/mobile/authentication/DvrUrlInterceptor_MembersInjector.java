/*
 * Fills the two @Inject fields of DvrUrlInterceptor, either from stored providers through
 * injectMembers or from values passed to the static helpers that DvrUrlInterceptor_Factory calls.
 * The fields are written directly, which works because they are package-private and this class is
 * in the same package.
 */
package com.rentaria.elevate.mobile.authentication;

import com.rentaria.elevate.mobile.api.AuthService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DvrUrlInterceptor_MembersInjector implements MembersInjector<DvrUrlInterceptor> {
  private final Provider<AuthService> mAuthServiceProvider;

  private final Provider<AccountAuthenticator> mUserDataProvider;

  public DvrUrlInterceptor_MembersInjector(
      Provider<AuthService> mAuthServiceProvider, Provider<AccountAuthenticator> mUserDataProvider) {
    this.mAuthServiceProvider = mAuthServiceProvider;
    this.mUserDataProvider = mUserDataProvider;
  }

  public static MembersInjector<DvrUrlInterceptor> create(
      Provider<AuthService> mAuthServiceProvider, Provider<AccountAuthenticator> mUserDataProvider) {
    return new DvrUrlInterceptor_MembersInjector(mAuthServiceProvider, mUserDataProvider);
  }

  @Override
  public void injectMembers(DvrUrlInterceptor instance) {
    // Each call asks the providers again, so the values set depend on the providers' scoping.
    injectMAuthService(instance, mAuthServiceProvider.get());
    injectMUserData(instance, mUserDataProvider.get());
  }

  public static void injectMAuthService(
      DvrUrlInterceptor instance, AuthService mAuthService) {
    instance.mAuthService = mAuthService;
  }

  public static void injectMUserData(
      DvrUrlInterceptor instance, AccountAuthenticator mUserData) {
    instance.mUserData = mUserData;
  }
}
