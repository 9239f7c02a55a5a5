/*
 * Fills the seven @Inject fields of an EpisodeDetailsFragment from Dagger providers. The
 * constructor and create only store the providers. Each injectMembers call asks every provider for
 * a value in a fixed order and writes it straight into the fragment's field through one static
 * setter per field. Because the fields are assigned directly, this class must share the fragment's
 * package and those fields cannot be private. The static setters also let a caller set a single
 * field with a value of its own.
 */
package com.rentaria.elevate.mobile.ui.media.live.view.fragment;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpisodeDetailsFragment_MembersInjector implements MembersInjector<EpisodeDetailsFragment> {
  /**
   * One provider is kept per injected fragment field, and each field's setter below writes only
   * that field.
   */
  private final Provider<ChannelManagementInteractor> mChannelInteractorProvider;

  private final Provider<UserManagementInteractor> mUserInteractorProvider;

  private final Provider<MiscInteractor> mMiscInteractorProvider;

  private final Provider<UserSessionData> mUserSessionProvider;

  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<EpgCache> epgCacheProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  public EpisodeDetailsFragment_MembersInjector(
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<UserManagementInteractor> mUserInteractorProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<EpgCache> epgCacheProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    this.mChannelInteractorProvider = mChannelInteractorProvider;
    this.mUserInteractorProvider = mUserInteractorProvider;
    this.mMiscInteractorProvider = mMiscInteractorProvider;
    this.mUserSessionProvider = mUserSessionProvider;
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.epgCacheProvider = epgCacheProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
  }

  public static MembersInjector<EpisodeDetailsFragment> create(
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<UserManagementInteractor> mUserInteractorProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<EpgCache> epgCacheProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    // Behaves the same as calling the constructor with the same seven providers.
    return new EpisodeDetailsFragment_MembersInjector(mChannelInteractorProvider, mUserInteractorProvider, mMiscInteractorProvider, mUserSessionProvider, mOperatorContactProvider, epgCacheProvider, mDvrDataManagerProvider);
  }

  @Override
  public void injectMembers(EpisodeDetailsFragment instance) {
    // get is called again on every injection, so whether fragments share an instance depends on
    // each provider's binding.
    injectMChannelInteractor(instance, mChannelInteractorProvider.get());
    injectMUserInteractor(instance, mUserInteractorProvider.get());
    injectMMiscInteractor(instance, mMiscInteractorProvider.get());
    injectMUserSession(instance, mUserSessionProvider.get());
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectEpgCache(instance, epgCacheProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
  }

  /**
   * This setter and the ones below assign the field directly without checks, so a null value is
   * stored as given.
   */
  public static void injectMChannelInteractor(EpisodeDetailsFragment instance,
      ChannelManagementInteractor mChannelInteractor) {
    instance.mChannelInteractor = mChannelInteractor;
  }

  public static void injectMUserInteractor(EpisodeDetailsFragment instance,
      UserManagementInteractor mUserInteractor) {
    instance.mUserInteractor = mUserInteractor;
  }

  public static void injectMMiscInteractor(EpisodeDetailsFragment instance,
      MiscInteractor mMiscInteractor) {
    instance.mMiscInteractor = mMiscInteractor;
  }

  public static void injectMUserSession(EpisodeDetailsFragment instance,
      UserSessionData mUserSession) {
    instance.mUserSession = mUserSession;
  }

  public static void injectMOperatorContact(EpisodeDetailsFragment instance,
      OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectEpgCache(EpisodeDetailsFragment instance, EpgCache epgCache) {
    instance.epgCache = epgCache;
  }

  public static void injectMDvrDataManager(EpisodeDetailsFragment instance,
      DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }
}
