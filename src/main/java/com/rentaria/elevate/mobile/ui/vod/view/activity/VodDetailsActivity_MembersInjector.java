/*
 * Assigns the two injected fields of VodDetailsActivity from Dagger providers. create only wraps
 * the providers, and injectMembers asks each provider once per call and writes the result straight
 * into the activity's fields. These direct assignments from another class are why both fields must
 * be visible within the package.
 */
package com.rentaria.elevate.mobile.ui.vod.view.activity;

import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VodDetailsActivity_MembersInjector implements MembersInjector<VodDetailsActivity> {
  private final Provider<VodDataManager> mVodDataManagerProvider;

  private final Provider<OperatorContact> mOperatorContactProvider;

  public VodDetailsActivity_MembersInjector(
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    this.mVodDataManagerProvider = mVodDataManagerProvider;
    this.mOperatorContactProvider = mOperatorContactProvider;
  }

  public static MembersInjector<VodDetailsActivity> create(
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<OperatorContact> mOperatorContactProvider) {
    return new VodDetailsActivity_MembersInjector(mVodDataManagerProvider, mOperatorContactProvider);
  }

  @Override
  public void injectMembers(VodDetailsActivity instance) {
    // Every call asks the providers again, so whether the activity gets a shared or a fresh
    // instance is decided by the provider.
    injectMVodDataManager(instance, mVodDataManagerProvider.get());
    injectMOperatorContact(instance, mOperatorContactProvider.get());
  }

  public static void injectMVodDataManager(VodDetailsActivity instance,
      VodDataManager mVodDataManager) {
    instance.mVodDataManager = mVodDataManager;
  }

  public static void injectMOperatorContact(VodDetailsActivity instance,
      OperatorContact mOperatorContact) {
    instance.mOperatorContact = mOperatorContact;
  }
}
