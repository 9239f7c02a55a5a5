/*
 * Dagger members injector that fills DetailsRecordingFragment's injected fields from seven
 * providers. injectMembers fetches one instance from each provider. The first five are handed to
 * the base class injector's static helpers, and the last two are assigned to the fields that
 * DetailsRecordingFragment declares itself. As a result, DvrDataManager and OperatorContact are
 * each fetched twice, from separate providers. The fragment triggers all of this through App's
 * component in onViewCreated.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.fragment;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.fragments.EpgEventDetailsFragment_MembersInjector;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailsRecordingFragment_MembersInjector implements MembersInjector<DetailsRecordingFragment> {
    private final Provider<ChannelManagementInteractor> mChannelInteractorProvider;
    private final Provider<MiscInteractor> mMiscInteractorProvider;
    private final Provider<UserSessionData> mUserSessionProvider;
    private final Provider<DvrDataManager> mDvrDataManagerProvider;
    private final Provider<OperatorContact> mOperatorContactProvider;
    /**
     * These two providers feed only the fragment's own fields. Each is called separately from its
     * first-pair counterpart, so whether both calls return the same instance depends on the
     * binding's scope.
     */
    private final Provider<DvrDataManager> mDvrDataManagerProvider2;
    private final Provider<OperatorContact> mOperatorContactProvider2;

    /**
     * Parameters must keep this order, because create and injectMembers rely on the positions to
     * match providers to fields.
     */
    public DetailsRecordingFragment_MembersInjector(Provider<ChannelManagementInteractor> channelInteractorProvider, Provider<MiscInteractor> miscInteractorProvider, Provider<UserSessionData> userSessionProvider, Provider<DvrDataManager> dvrDataManagerProvider, Provider<OperatorContact> operatorContactProvider, Provider<DvrDataManager> dvrDataManagerProvider2, Provider<OperatorContact> operatorContactProvider2) {
        this.mChannelInteractorProvider = channelInteractorProvider;
        this.mMiscInteractorProvider = miscInteractorProvider;
        this.mUserSessionProvider = userSessionProvider;
        this.mDvrDataManagerProvider = dvrDataManagerProvider;
        this.mOperatorContactProvider = operatorContactProvider;
        this.mDvrDataManagerProvider2 = dvrDataManagerProvider2;
        this.mOperatorContactProvider2 = operatorContactProvider2;
    }

    /**
     * Static factory that only forwards to the constructor with the same provider order.
     */
    public static MembersInjector<DetailsRecordingFragment> create(Provider<ChannelManagementInteractor> channelInteractorProvider, Provider<MiscInteractor> miscInteractorProvider, Provider<UserSessionData> userSessionProvider, Provider<DvrDataManager> dvrDataManagerProvider, Provider<OperatorContact> operatorContactProvider, Provider<DvrDataManager> dvrDataManagerProvider2, Provider<OperatorContact> operatorContactProvider2) {
        return new DetailsRecordingFragment_MembersInjector(channelInteractorProvider, miscInteractorProvider, userSessionProvider, dvrDataManagerProvider, operatorContactProvider, dvrDataManagerProvider2, operatorContactProvider2);
    }

    @Override
    public void injectMembers(DetailsRecordingFragment instance) {
        // The base class helpers run first and the subclass's own fields are set last.
        EpgEventDetailsFragment_MembersInjector.injectMChannelInteractor(instance, this.mChannelInteractorProvider.get());
        EpgEventDetailsFragment_MembersInjector.injectMMiscInteractor(instance, this.mMiscInteractorProvider.get());
        EpgEventDetailsFragment_MembersInjector.injectMUserSession(instance, this.mUserSessionProvider.get());
        EpgEventDetailsFragment_MembersInjector.injectMDvrDataManager(instance, this.mDvrDataManagerProvider.get());
        EpgEventDetailsFragment_MembersInjector.injectMOperatorContact(instance, this.mOperatorContactProvider.get());
        injectMDvrDataManager(instance, this.mDvrDataManagerProvider2.get());
        injectMOperatorContact(instance, this.mOperatorContactProvider2.get());
    }

    /**
     * The static setters assign package-private fields directly, so they work only from this
     * package. They allow a single field to be set without the whole injector.
     */
    public static void injectMDvrDataManager(DetailsRecordingFragment instance, DvrDataManager mDvrDataManager) {
        instance.mDvrDataManager = mDvrDataManager;
    }

    public static void injectMOperatorContact(DetailsRecordingFragment instance, OperatorContact mOperatorContact) {
        instance.mOperatorContact = mOperatorContact;
    }
}
