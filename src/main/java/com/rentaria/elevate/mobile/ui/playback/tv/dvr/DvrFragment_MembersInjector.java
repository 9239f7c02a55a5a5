/*
 * Sets the four injected dependencies of a DvrFragment from providers, as a Dagger
 * MembersInjector. The providers arrive through the constructor or the static create factory, and
 * injectMembers assigns each field through its own static inject method. Because each
 * injectMembers call asks every provider for a value, the provider's scoping decides whether
 * instances are shared between fragments.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DvrFragment_MembersInjector implements MembersInjector<DvrFragment> {
  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  /**
   * Providers are stored and not called here; values are fetched only when injectMembers runs.
   */
  public DvrFragment_MembersInjector(Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
  }

  public static MembersInjector<DvrFragment> create(
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    return new DvrFragment_MembersInjector(
        mOperatorContactProvider,
        mUserManagementInteractorProvider,
        mDvrDataManagerProvider,
        mAnalyticsDataManagerProvider);
  }

  @Override
  public void injectMembers(DvrFragment instance) {
    // Each provider is queried once per call, and the results go straight into the fragment's
    // package-private fields.
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
  }

  /**
   * The static setters assign a single field without any checks, so a null value from a provider
   * leaves that field null.
   */
  public static void injectMOperatorContact(
      DvrFragment instance, OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMUserManagementInteractor(
      DvrFragment instance, UserManagementInteractor mUserManagementInteractor) {
    instance.mUserManagementInteractor = mUserManagementInteractor;
  }

  public static void injectMDvrDataManager(DvrFragment instance, DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }

  public static void injectMAnalyticsDataManager(
      DvrFragment instance, AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }
}
