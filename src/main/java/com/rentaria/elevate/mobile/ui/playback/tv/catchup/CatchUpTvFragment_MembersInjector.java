/*
 * Dagger MembersInjector that fills the three @Inject fields of CatchUpTvFragment. It keeps one
 * Provider per field, and injectMembers takes a value from each one and assigns it through the
 * static inject* helpers, in field order. create only wraps the constructor. The static helpers
 * can also set a single field on their own.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CatchUpTvFragment_MembersInjector implements MembersInjector<CatchUpTvFragment> {
  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  public CatchUpTvFragment_MembersInjector(Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
  }

  public static MembersInjector<CatchUpTvFragment> create(
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    return new CatchUpTvFragment_MembersInjector(mOperatorContactProvider, mUserManagementInteractorProvider, mAnalyticsDataManagerProvider);
  }

  @Override
  public void injectMembers(CatchUpTvFragment instance) {
    // get() is called on each injection, so whether fragments share instances depends on how each
    // provider is scoped.
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
  }

  public static void injectMOperatorContact(CatchUpTvFragment instance,
      OperatorContact mOperatorContact) {
    // The helpers write the field directly, which requires the fragment's injected fields to be
    // non-private and visible within this package.
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMUserManagementInteractor(CatchUpTvFragment instance,
      UserManagementInteractor mUserManagementInteractor) {
    instance.mUserManagementInteractor = mUserManagementInteractor;
  }

  public static void injectMAnalyticsDataManager(CatchUpTvFragment instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }
}
