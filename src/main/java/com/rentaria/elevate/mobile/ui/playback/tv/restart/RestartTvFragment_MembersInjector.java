/*
 * Fills RestartTvFragment's three @Inject fields for Dagger from three Provider instances.
 * injectMembers takes one value from each provider per call and assigns it to the fragment's
 * package-visible field. The static inject methods set each field on its own, and create builds an
 * injector from the providers.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestartTvFragment_MembersInjector implements MembersInjector<RestartTvFragment> {
  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  public RestartTvFragment_MembersInjector(Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
  }

  public static MembersInjector<RestartTvFragment> create(
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    // Static factory; it is equivalent to calling the constructor with the same three providers.
    return new RestartTvFragment_MembersInjector(mOperatorContactProvider, mUserManagementInteractorProvider, mAnalyticsDataManagerProvider);
  }

  @Override
  public void injectMembers(RestartTvFragment instance) {
    // Each call asks the providers again, so whether the fragment shares instances depends on how
    // each provider is scoped.
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
  }

  public static void injectMOperatorContact(RestartTvFragment instance,
      OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMUserManagementInteractor(RestartTvFragment instance,
      UserManagementInteractor mUserManagementInteractor) {
    instance.mUserManagementInteractor = mUserManagementInteractor;
  }

  public static void injectMAnalyticsDataManager(RestartTvFragment instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }
}
