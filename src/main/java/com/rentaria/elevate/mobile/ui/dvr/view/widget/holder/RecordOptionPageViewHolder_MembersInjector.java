/*
 * Supplies the holder's DvrDataManager. The create method wraps a Provider, and each call to
 * injectMembers asks that provider for an instance and writes it into the holder's package-visible
 * field through injectMDvrDataManager. The holder's constructor does no injection, so this step
 * has to run separately after the holder is created.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.widget.holder;

import com.rentaria.elevate.mobile.dvr.DvrDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordOptionPageViewHolder_MembersInjector
    implements MembersInjector<RecordOptionPageViewHolder> {
  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  public RecordOptionPageViewHolder_MembersInjector(Provider<DvrDataManager> mDvrDataManagerProvider) {
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
  }

  public static MembersInjector<RecordOptionPageViewHolder> create(
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    return new RecordOptionPageViewHolder_MembersInjector(mDvrDataManagerProvider);
  }

  @Override
  public void injectMembers(RecordOptionPageViewHolder instance) {
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
  }

  public static void injectMDvrDataManager(
      RecordOptionPageViewHolder instance, DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }
}
