/*
 * Fills the three @Inject fields of DetailPageViewHolder through Dagger's MembersInjector
 * interface. It keeps one Provider per field and, on each injectMembers() call, asks every
 * provider for a value and assigns it. Assignment goes through the static per-field methods, which
 * write the holder's protected fields directly. Those methods only compile because the injector is
 * declared in the same package as the holder.
 */
package com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder;

import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailPageViewHolder_MembersInjector implements MembersInjector<DetailPageViewHolder> {

    /**
     * Provider for the holder's DVR manager; get() is called again on every injection rather than
     * once at construction.
     */
    private final Provider<DvrDataManager> mDvrDataManagerProvider;

    private final Provider<VodDataManager> mVodDataManagerProvider;

    private final Provider<OperatorContact> mOperatorContactProvider;

    public DetailPageViewHolder_MembersInjector(
            Provider<DvrDataManager> mDvrDataManagerProvider,
            Provider<VodDataManager> mVodDataManagerProvider,
            Provider<OperatorContact> mOperatorContactProvider) {
        this.mDvrDataManagerProvider = mDvrDataManagerProvider;
        this.mVodDataManagerProvider = mVodDataManagerProvider;
        this.mOperatorContactProvider = mOperatorContactProvider;
    }

    public static MembersInjector<DetailPageViewHolder> create(
            Provider<DvrDataManager> mDvrDataManagerProvider,
            Provider<VodDataManager> mVodDataManagerProvider,
            Provider<OperatorContact> mOperatorContactProvider) {
        return new DetailPageViewHolder_MembersInjector(mDvrDataManagerProvider, mVodDataManagerProvider, mOperatorContactProvider);
    }

    @Override
    public void injectMembers(final DetailPageViewHolder instance) {
        // Assigns the fields in the order DVR, VOD and operator contact. Each call asks every
        // provider anew, so whether two holders share an instance depends on the providers' own
        // scoping.
        injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
        injectMVodDataManager(instance, mVodDataManagerProvider.get());
        injectMOperatorContact(instance, mOperatorContactProvider.get());
    }

    /**
     * Overwrites the field with whatever is passed, null included, so it can also be used to set
     * the field by hand outside injectMembers().
     */
    public static void injectMDvrDataManager(final DetailPageViewHolder instance, final DvrDataManager mDvrDataManager) {
        instance.mDvrDataManager = mDvrDataManager;
    }

    public static void injectMVodDataManager(final DetailPageViewHolder instance, final VodDataManager mVodDataManager) {
        instance.mVodDataManager = mVodDataManager;
    }

    public static void injectMOperatorContact(final DetailPageViewHolder instance, final OperatorContact mOperatorContact) {
        instance.mOperatorContact = mOperatorContact;
    }
}
