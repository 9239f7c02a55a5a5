/*
 * Dagger factory that builds AvailableProductInteractor in two stages. The LiveTVService goes
 * through the constructor, then the VodDataManager and DvrDataManager are set on the new object
 * through the members injector. Each get() pulls fresh values from all three providers.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.LiveTVService;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AvailableProductInteractor_Factory implements Factory<AvailableProductInteractor> {
  private final Provider<LiveTVService> serviceProvider;

  private final Provider<VodDataManager> mVodDataManagerProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  public AvailableProductInteractor_Factory(
      Provider<LiveTVService> serviceProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    this.serviceProvider = serviceProvider;
    this.mVodDataManagerProvider = mVodDataManagerProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
  }

  @Override
  public AvailableProductInteractor get() {
    // Members injection has to follow construction because the two managers are fields, not
    // constructor parameters; until these calls run, processing NDVR or media access products
    // would dereference null fields.
    AvailableProductInteractor instance = newInstance(serviceProvider.get());
    AvailableProductInteractor_MembersInjector.injectMVodDataManager(
        instance, mVodDataManagerProvider.get());
    AvailableProductInteractor_MembersInjector.injectMDvrDataManager(
        instance, mDvrDataManagerProvider.get());
    return instance;
  }

  public static AvailableProductInteractor_Factory create(
      Provider<LiveTVService> serviceProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider) {
    return new AvailableProductInteractor_Factory(
        serviceProvider, mVodDataManagerProvider, mDvrDataManagerProvider);
  }

  /**
   * Performs only constructor injection; callers of this method must set the two manager fields
   * themselves.
   */
  public static AvailableProductInteractor newInstance(LiveTVService service) {
    return new AvailableProductInteractor(service);
  }
}
