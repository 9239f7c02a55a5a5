/*
 * Copies six dependencies from providers into the matching package-visible fields of a
 * TVGuidePresenter. The constructor and the static create factory store one provider per
 * dependency, in the same argument order. injectMembers then calls get on each provider in a fixed
 * order, starting with the EPG cache. It hands each value to a static setter that assigns the
 * field directly, so every field is set before the presenter uses it.
 */
package com.rentaria.elevate.mobile.ui.live_tv;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TVGuidePresenter_MembersInjector implements MembersInjector<TVGuidePresenter> {
  /**
   * One provider per injected field; get is called again on every injectMembers call, so whether
   * two presenters share an instance depends on how each provider is scoped.
   */
  private final Provider<EpgCache> epgCacheProvider;

  private final Provider<UserManagementInteractor> mUserInteractorProvider;

  private final Provider<UserSessionData> mUserSessionProvider;

  private final Provider<MiscInteractor> mMiscInteractorProvider;

  private final Provider<ChannelManagementInteractor> mChannelInteractorProvider;

  private final Provider<OperatorContact> mOperatorContactProvider;

  /**
   * Argument order must match create and the field order above, because every parameter is a
   * Provider and a swap of same-typed slots would not be caught.
   */
  public TVGuidePresenter_MembersInjector(
      Provider<EpgCache> epgCacheProvider,
      Provider<UserManagementInteractor> mUserInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    this.epgCacheProvider = epgCacheProvider;
    this.mUserInteractorProvider = mUserInteractorProvider;
    this.mUserSessionProvider = mUserSessionProvider;
    this.mMiscInteractorProvider = mMiscInteractorProvider;
    this.mChannelInteractorProvider = mChannelInteractorProvider;
    this.mOperatorContactProvider = mOperatorContactProvider;
  }

  public static MembersInjector<TVGuidePresenter> create(
      Provider<EpgCache> epgCacheProvider,
      Provider<UserManagementInteractor> mUserInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    return new TVGuidePresenter_MembersInjector(
        epgCacheProvider,
        mUserInteractorProvider,
        mUserSessionProvider,
        mMiscInteractorProvider,
        mChannelInteractorProvider,
        mOperatorContactProvider);
  }

  @Override
  public void injectMembers(TVGuidePresenter instance) {
    // Each injected value is fetched and assigned immediately; a provider that throws leaves any
    // later fields unset.
    injectEpgCache(instance, epgCacheProvider.get());
    injectMUserInteractor(instance, mUserInteractorProvider.get());
    injectMUserSession(instance, mUserSessionProvider.get());
    injectMMiscInteractor(instance, mMiscInteractorProvider.get());
    injectMChannelInteractor(instance, mChannelInteractorProvider.get());
    injectMOperatorContact(instance, mOperatorContactProvider.get());
  }

  public static void injectEpgCache(TVGuidePresenter instance, EpgCache epgCache) {
    // Plain field assignment works because the presenter's fields have package access and this
    // class sits in the same package.
    instance.epgCache = epgCache;
  }

  public static void injectMUserInteractor(
      TVGuidePresenter instance, UserManagementInteractor mUserInteractor) {
    instance.mUserInteractor = mUserInteractor;
  }

  public static void injectMUserSession(TVGuidePresenter instance, UserSessionData mUserSession) {
    instance.mUserSession = mUserSession;
  }

  public static void injectMMiscInteractor(
      TVGuidePresenter instance, MiscInteractor mMiscInteractor) {
    instance.mMiscInteractor = mMiscInteractor;
  }

  public static void injectMChannelInteractor(
      TVGuidePresenter instance, ChannelManagementInteractor mChannelInteractor) {
    instance.mChannelInteractor = mChannelInteractor;
  }

  public static void injectMOperatorContact(
      TVGuidePresenter instance, OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }
}
