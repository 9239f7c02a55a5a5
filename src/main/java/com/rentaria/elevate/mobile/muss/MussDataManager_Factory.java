/*
 * Builds MussDataManager instances for Dagger: the factory keeps providers for the service and the
 * user session data and, on each get(), asks both for a current value and passes them to the
 * constructor.
 */
package com.rentaria.elevate.mobile.muss;

import com.rentaria.elevate.mobile.api.MussService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MussDataManager_Factory implements Factory<MussDataManager> {
  private final Provider<MussService> serviceProvider;

  private final Provider<UserSessionData> userSessionProvider;

  public MussDataManager_Factory(
      Provider<MussService> serviceProvider, Provider<UserSessionData> userSessionProvider) {
    this.serviceProvider = serviceProvider;
    this.userSessionProvider = userSessionProvider;
  }

  @Override
  public MussDataManager get() {
    // Each call resolves both providers afresh, so whether the same service or session object is
    // reused depends on how those providers are bound.
    return newInstance(serviceProvider.get(), userSessionProvider.get());
  }

  public static MussDataManager_Factory create(
      Provider<MussService> serviceProvider, Provider<UserSessionData> userSessionProvider) {
    return new MussDataManager_Factory(serviceProvider, userSessionProvider);
  }

  public static MussDataManager newInstance(
      MussService service, UserSessionData userSessionData) {
    return new MussDataManager(service, userSessionData);
  }
}
