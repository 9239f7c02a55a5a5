/*
 * Supplies VodDataManager instances for Dagger from four providers. get builds a new object on
 * each call. The service and device-management interactor go to the constructor. The
 * user-management interactor and account authenticator are then set through
 * VodDataManager_MembersInjector. create is a static shortcut for the constructor, and newInstance
 * performs only the constructor step.
 */
package com.rentaria.elevate.mobile.vod;

import com.rentaria.elevate.mobile.api.VodService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodDataManager_Factory implements Factory<VodDataManager> {
  /**
   * Each provider's get is called once per call of this factory's get, so any reuse of instances
   * depends on the providers.
   */
  private final Provider<VodService> serviceProvider;

  private final Provider<DeviceManagementInteractor> deviceManagementInteractorProvider;

  private final Provider<UserManagementInteractor> mUserManagementInteractorProvider;

  private final Provider<AccountAuthenticator> mAccountAuthenticatorProvider;

  public VodDataManager_Factory(Provider<VodService> serviceProvider,
      Provider<DeviceManagementInteractor> deviceManagementInteractorProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AccountAuthenticator> mAccountAuthenticatorProvider) {
    this.serviceProvider = serviceProvider;
    this.deviceManagementInteractorProvider = deviceManagementInteractorProvider;
    this.mUserManagementInteractorProvider = mUserManagementInteractorProvider;
    this.mAccountAuthenticatorProvider = mAccountAuthenticatorProvider;
  }

  @Override
  public VodDataManager get() {
    // Constructor injection happens first, so the two member-injected fields are still unset while
    // VodDataManager's constructor runs.
    VodDataManager instance = newInstance(serviceProvider.get(), deviceManagementInteractorProvider.get());
    VodDataManager_MembersInjector.injectMUserManagementInteractor(instance, mUserManagementInteractorProvider.get());
    VodDataManager_MembersInjector.injectMAccountAuthenticator(instance, mAccountAuthenticatorProvider.get());
    return instance;
  }

  public static VodDataManager_Factory create(Provider<VodService> serviceProvider,
      Provider<DeviceManagementInteractor> deviceManagementInteractorProvider,
      Provider<UserManagementInteractor> mUserManagementInteractorProvider,
      Provider<AccountAuthenticator> mAccountAuthenticatorProvider) {
    return new VodDataManager_Factory(serviceProvider, deviceManagementInteractorProvider, mUserManagementInteractorProvider, mAccountAuthenticatorProvider);
  }

  public static VodDataManager newInstance(VodService service,
      DeviceManagementInteractor deviceManagementInteractor) {
    // Skips member injection, so callers using this directly must set the user-management
    // interactor and authenticator themselves.
    return new VodDataManager(service, deviceManagementInteractor);
  }
}
