/*
 * Fills five dependency fields of RecordOptionActivity from five providers. The constructor, or
 * create, stores the providers. Each injectMembers call then asks every provider for an instance
 * and assigns it through a static setter, one setter per field. The setters write the activity's
 * fields directly, so those fields must be reachable from this package, and each setter can also
 * be called on its own to set a single field.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordOptionActivity_MembersInjector implements MembersInjector<RecordOptionActivity> {
  /**
   * Providers are held instead of instances, so each injectMembers call fetches values at
   * injection time. Whether the same object comes back each time depends on the provider's scope.
   */
  private final Provider<ChannelManagementInteractor> mChannelManagementInteractorProvider;

  private final Provider<UserSessionData> mUserSessionDataProvider;

  private final Provider<OperatorContact> mOperatorContactProvider;

  private final Provider<MiscInteractor> mMiscInteractorProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  public RecordOptionActivity_MembersInjector(
      Provider<ChannelManagementInteractor> mChannelManagementInteractorProvider,
      Provider<UserSessionData> mUserSessionDataProvider,
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    this.mChannelManagementInteractorProvider = mChannelManagementInteractorProvider;
    this.mUserSessionDataProvider = mUserSessionDataProvider;
    this.mOperatorContactProvider = mOperatorContactProvider;
    this.mMiscInteractorProvider = mMiscInteractorProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
  }

  /**
   * Same as calling the constructor, but returns the injector typed as MembersInjector.
   */
  public static MembersInjector<RecordOptionActivity> create(
      Provider<ChannelManagementInteractor> mChannelManagementInteractorProvider,
      Provider<UserSessionData> mUserSessionDataProvider,
      Provider<OperatorContact> mOperatorContactProvider,
      Provider<MiscInteractor> mMiscInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    return new RecordOptionActivity_MembersInjector(
        mChannelManagementInteractorProvider, mUserSessionDataProvider, mOperatorContactProvider, mMiscInteractorProvider, mDvrDataManagerProvider);
  }

  /**
   * Fields are set in declaration order with one provider get per field. If a provider throws, the
   * fields after it stay unset.
   */
  @Override
  public void injectMembers(RecordOptionActivity instance) {
    injectMChannelManagementInteractor(instance, mChannelManagementInteractorProvider.get());
    injectMUserSessionData(instance, mUserSessionDataProvider.get());
    injectMOperatorContact(instance, mOperatorContactProvider.get());
    injectMMiscInteractor(instance, mMiscInteractorProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
  }

  /**
   * Each static setter assigns one field with no null check, so a null argument is stored as it
   * is.
   */
  public static void injectMChannelManagementInteractor(RecordOptionActivity instance,
      ChannelManagementInteractor mChannelManagementInteractor) {
    instance.mChannelManagementInteractor = mChannelManagementInteractor;
  }

  public static void injectMUserSessionData(RecordOptionActivity instance,
      UserSessionData mUserSessionData) {
    instance.mUserSessionData = mUserSessionData;
  }

  public static void injectMOperatorContact(RecordOptionActivity instance,
      OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }

  public static void injectMMiscInteractor(RecordOptionActivity instance,
      MiscInteractor mMiscInteractor) {
    instance.mMiscInteractor = mMiscInteractor;
  }

  /**
   * Sets only mDvrDataManager, the same field that BrowseSeriesActivity's injector fills on its
   * own activity.
   */
  public static void injectMDvrDataManager(RecordOptionActivity instance,
      DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }
}
