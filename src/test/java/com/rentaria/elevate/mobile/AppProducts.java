package com.rentaria.elevate.mobile;

import com.rentaria.elevate.mobile.utils.timer.AvailableProductsTimerEvent;

/**
 * Reads the subscribed products through the app's own interactor and saves their flags, as
 * LoginActivity does after the login, for tests that log in without the login screen.
 */
public final class AppProducts {

    private AppProducts() {
    }

    public static void read() {
        AvailableProductsTimerEvent.saveProducts(App.get().availableProductInteractor.getAvailableProducts().toBlocking().first());
    }
}
