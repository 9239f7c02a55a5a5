/*
 * Fills the fragment's injected fields as a Dagger MembersInjector. It keeps one Provider per
 * field, and injectMembers takes a value from each one and assigns it directly to the fragment, in
 * a fixed order.
 */
package com.rentaria.elevate.mobile.epg.fragments;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpgEventDetailsFragment_MembersInjector
    implements MembersInjector<EpgEventDetailsFragment> {
  private final Provider<ChannelManagementInteractor> mChannelInteractorProvider;

  private final Provider<MiscInteractor> mMiscInteractorProvider;

  private final Provider<UserSessionData> mUserSessionProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  private final Provider<OperatorContact> mOperatorContactProvider;

  /**
   * Stores the five providers; they are not called until injectMembers runs.
   */
  public EpgEventDetailsFragment_MembersInjector(
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    this.mChannelInteractorProvider = mChannelInteractorProvider;
    this.mMiscInteractorProvider = mMiscInteractorProvider;
    this.mUserSessionProvider = mUserSessionProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
    this.mOperatorContactProvider = mOperatorContactProvider;
  }

  /**
   * Static factory equal to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<EpgEventDetailsFragment> create(
      Provider<ChannelManagementInteractor> mChannelInteractorProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<UserSessionData> mUserSessionProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    return new EpgEventDetailsFragment_MembersInjector(
        mChannelInteractorProvider, mMiscInteractorProvider, mUserSessionProvider, mDvrDataManagerProvider, mOperatorContactProvider);
  }

  /**
   * Each call asks every provider again, so whether the fragment receives a shared or a new
   * instance depends on how that provider is bound.
   */
  @Override
  public void injectMembers(EpgEventDetailsFragment instance) {
    injectMChannelInteractor(instance, mChannelInteractorProvider.get());
    injectMMiscInteractor(instance, mMiscInteractorProvider.get());
    injectMUserSession(instance, mUserSessionProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
    injectMOperatorContact(instance, mOperatorContactProvider.get());
  }

  /**
   * Writes the field directly, so the fragment's injected fields must not be private. Each of
   * these static helpers sets exactly one field.
   */
  public static void injectMChannelInteractor(
      EpgEventDetailsFragment instance, ChannelManagementInteractor mChannelInteractor) {
    instance.mChannelInteractor = mChannelInteractor;
  }

  public static void injectMMiscInteractor(
      EpgEventDetailsFragment instance, MiscInteractor mMiscInteractor) {
    instance.mMiscInteractor = mMiscInteractor;
  }

  public static void injectMUserSession(
      EpgEventDetailsFragment instance, UserSessionData mUserSession) {
    instance.mUserSession = mUserSession;
  }

  public static void injectMDvrDataManager(
      EpgEventDetailsFragment instance, DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }

  public static void injectMOperatorContact(
      EpgEventDetailsFragment instance, OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }
}
