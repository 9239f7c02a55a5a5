/*
 * Supplies a TimeShiftTVService to Dagger's object graph by asking WebServicesModule to build one
 * from a Retrofit instance. Each get() call takes a Retrofit from its provider and delegates to
 * the static timeShiftTVService helper, which the graph can also call directly.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.TimeShiftTVService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_TimeShiftTVServiceFactory implements Factory<TimeShiftTVService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_TimeShiftTVServiceFactory(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TimeShiftTVService get() {
    return timeShiftTVService(module, retrofitProvider.get());
  }

  public static WebServicesModule_TimeShiftTVServiceFactory create(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_TimeShiftTVServiceFactory(module, retrofitProvider);
  }

  public static TimeShiftTVService timeShiftTVService(WebServicesModule instance, Retrofit retrofit) {
    // Throws a NullPointerException with this message if the module method returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNull(instance.timeShiftTVService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
