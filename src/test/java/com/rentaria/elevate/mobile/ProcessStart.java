package com.rentaria.elevate.mobile;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * What Android does at process start and Robolectric leaves to the first lookup: creating the
 * content providers that the manifest declares (the process lifecycle's among them).
 */
public final class ProcessStart {

    private ProcessStart() {
    }

    public static void createProviders() throws Exception {
        App app = App.get();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
