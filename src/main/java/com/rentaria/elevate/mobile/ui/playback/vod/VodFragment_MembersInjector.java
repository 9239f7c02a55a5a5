/*
 * Fills the four injected fields of a VodFragment from providers. The constructor, or create,
 * stores one Provider per dependency, and injectMembers calls get on each in turn and hands the
 * value to a static setter that writes the fragment's field directly. The static setters can also
 * be called on their own to set a single field, and they work only because those fields are
 * visible from this package.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VodFragment_MembersInjector implements MembersInjector<VodFragment> {
  /**
   * Providers are held rather than values, so each injectMembers call asks them again; whether
   * that yields a new object or a shared one depends on how each provider was bound.
   */
  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<VodDataManager> mVodDataManagerProvider;

  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  public VodFragment_MembersInjector(Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mVodDataManagerProvider = mVodDataManagerProvider;
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
  }

  public static MembersInjector<VodFragment> create(
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider) {
    // Same as calling the constructor; nothing is checked here, so a null provider only fails when
    // injectMembers later calls get on it.
    return new VodFragment_MembersInjector(mOperatorContactProvider,
        mUserManagementInteractorProvider, mVodDataManagerProvider, mAnalyticsDataManagerProvider);
  }

  @Override
  public void injectMembers(VodFragment instance) {
    // Fields are set in declaration order, each get just before its own assignment, so a provider
    // that throws leaves the later fields unset.
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    injectMVodDataManager(instance, mVodDataManagerProvider.get());
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
  }

  public static void injectMOperatorContact(VodFragment instance,
      OperatorContact mOperatorContact) {
    // Writes the field directly, replacing any value the fragment already held; a null is stored
    // as given.
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMUserManagementInteractor(VodFragment instance,
      UserManagementInteractor mUserManagementInteractor) {
    instance.mUserManagementInteractor = mUserManagementInteractor;
  }

  public static void injectMVodDataManager(VodFragment instance, VodDataManager mVodDataManager) {
    instance.mVodDataManager = mVodDataManager;
  }

  public static void injectMAnalyticsDataManager(VodFragment instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }
}
