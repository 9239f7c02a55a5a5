/*
 * Fills four injected fields of a FragmentTvPlayer from Dagger providers. The instance holds one
 * Provider per field, set once through the constructor or create. injectMembers calls get on each
 * provider in a fixed order: operator contact, user management interactor, DVR data manager,
 * analytics data manager. It passes each result to the matching static inject method, which
 * assigns the field directly. The static methods can also be called alone to set a single field.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentTvPlayer_MembersInjector implements MembersInjector<FragmentTvPlayer> {
  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  public FragmentTvPlayer_MembersInjector(Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
  }

  public static MembersInjector<FragmentTvPlayer> create(
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    // create only wraps the constructor, so callers get the instance typed as the MembersInjector
    // interface.
    return new FragmentTvPlayer_MembersInjector(
        mOperatorContactProvider,
        mUserManagementInteractorProvider,
        mDvrDataManagerProvider,
        mAnalyticsDataManagerProvider);
  }

  @Override
  public void injectMembers(FragmentTvPlayer instance) {
    // get is called once per provider on every injectMembers call; whether the same object comes
    // back each time depends on the provider.
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
  }

  public static void injectMOperatorContact(FragmentTvPlayer instance, OperatorContact mOperatorContact) {
    // The field is written directly, so FragmentTvPlayer must keep it non-private and visible from
    // this package.
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMUserManagementInteractor(FragmentTvPlayer instance, UserManagementInteractor mUserManagementInteractor) {
    instance.mUserManagementInteractor = mUserManagementInteractor;
  }

  public static void injectMDvrDataManager(FragmentTvPlayer instance, DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }

  public static void injectMAnalyticsDataManager(FragmentTvPlayer instance, AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }
}
