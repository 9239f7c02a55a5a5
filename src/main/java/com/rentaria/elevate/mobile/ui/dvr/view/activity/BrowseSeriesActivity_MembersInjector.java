/*
 * Injects a DvrDataManager into BrowseSeriesActivity. Each injectMembers call takes one instance
 * from the provider and writes it straight into the activity's mDvrDataManager field.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import com.rentaria.elevate.mobile.dvr.DvrDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowseSeriesActivity_MembersInjector implements MembersInjector<BrowseSeriesActivity> {
  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  public BrowseSeriesActivity_MembersInjector(Provider<DvrDataManager> mDvrDataManagerProvider) {
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
  }

  public static MembersInjector<BrowseSeriesActivity> create(
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    return new BrowseSeriesActivity_MembersInjector(mDvrDataManagerProvider);
  }

  @Override
  public void injectMembers(BrowseSeriesActivity instance) {
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
  }

  /**
   * Static, so a caller that already holds a manager can set the field without a provider. The
   * field must be visible within this package.
   */
  public static void injectMDvrDataManager(BrowseSeriesActivity instance,
      DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }
}
