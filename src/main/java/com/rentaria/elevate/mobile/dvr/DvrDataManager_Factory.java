/*
 * Builds DvrDataManager instances for Dagger from five providers: the DVR web service, the
 * MussDataManager, a MiscInteractor, the user session data and the TVDBHelper. The constructor
 * only stores the providers, and nothing is resolved until get() asks each one for a value and
 * passes the values in a fixed order to newInstance. create is a static equivalent of the
 * constructor, and newInstance builds the manager from values that are already resolved.
 */
package com.rentaria.elevate.mobile.dvr;

import com.rentaria.elevate.mobile.api.DvrService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.epg.misc.TVDBHelper;
import com.rentaria.elevate.mobile.muss.MussDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DvrDataManager_Factory implements Factory<DvrDataManager> {
  private final Provider<DvrService> serviceProvider;

  private final Provider<MussDataManager> mussDataManagerProvider;

  private final Provider<MiscInteractor> miscInteractorProvider;

  private final Provider<UserSessionData> userSessionProvider;

  private final Provider<TVDBHelper> dbHelperProvider;

  public DvrDataManager_Factory(
      Provider<DvrService> serviceProvider,
      Provider<MussDataManager> mussDataManagerProvider,
      Provider<MiscInteractor> miscInteractorProvider,
      Provider<UserSessionData> userSessionProvider,
      Provider<TVDBHelper> dbHelperProvider) {
    this.serviceProvider = serviceProvider;
    this.mussDataManagerProvider = mussDataManagerProvider;
    this.miscInteractorProvider = miscInteractorProvider;
    this.userSessionProvider = userSessionProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public DvrDataManager get() {
    // Every call queries all five providers again, so whether two DvrDataManager instances share a
    // dependency depends on how each provider is scoped.
    return newInstance(serviceProvider.get(), mussDataManagerProvider.get(), miscInteractorProvider.get(), userSessionProvider.get(), dbHelperProvider.get());
  }

  public static DvrDataManager_Factory create(
      Provider<DvrService> serviceProvider,
      Provider<MussDataManager> mussDataManagerProvider,
      Provider<MiscInteractor> miscInteractorProvider,
      Provider<UserSessionData> userSessionProvider,
      Provider<TVDBHelper> dbHelperProvider) {
    return new DvrDataManager_Factory(serviceProvider, mussDataManagerProvider, miscInteractorProvider, userSessionProvider, dbHelperProvider);
  }

  /**
   * Passes the values through unchanged; unlike the module-method factories, it performs no null
   * check.
   */
  public static DvrDataManager newInstance(DvrService service, MussDataManager mussDataManager, MiscInteractor miscInteractor, UserSessionData userSession, TVDBHelper dbHelper) {
    return new DvrDataManager(service, mussDataManager, miscInteractor, userSession, dbHelper);
  }
}
