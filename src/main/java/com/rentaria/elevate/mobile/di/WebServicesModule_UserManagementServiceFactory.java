/*
 * Lets the dependency graph obtain a UserManagementService. get() fetches a Retrofit from the
 * stored provider and hands it to WebServicesModule.userManagementService through the static
 * helper. create is a static alternative to the constructor, and the helper can be called without
 * a factory instance.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.UserManagementService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_UserManagementServiceFactory implements Factory<UserManagementService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_UserManagementServiceFactory(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserManagementService get() {
    return userManagementService(module, retrofitProvider.get());
  }

  public static WebServicesModule_UserManagementServiceFactory create(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_UserManagementServiceFactory(module, retrofitProvider);
  }

  public static UserManagementService userManagementService(WebServicesModule instance, Retrofit retrofit) {
    // A null from the module method fails here with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNull(instance.userManagementService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
