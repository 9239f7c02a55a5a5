/*
 * Adapts WebServicesModule.analyticsService to Dagger's Factory interface. Each get() takes a
 * Retrofit from the provider and calls the module method again, so the factory caches nothing
 * itself. A null result from the module is rejected.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_AnalyticsServiceFactory implements Factory<AnalyticsService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_AnalyticsServiceFactory(
      WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsService get() {
    // The Retrofit is fetched at call time rather than in the constructor, so the provider is not
    // touched until a service is requested.
    return analyticsService(module, retrofitProvider.get());
  }

  public static WebServicesModule_AnalyticsServiceFactory create(
      WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_AnalyticsServiceFactory(module, retrofitProvider);
  }

  public static AnalyticsService analyticsService(WebServicesModule instance, Retrofit retrofit) {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.analyticsService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
