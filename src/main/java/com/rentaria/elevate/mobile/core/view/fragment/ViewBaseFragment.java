package com.rentaria.elevate.mobile.core.view.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.rentaria.elevate.mobile.core.Navigator;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;

/**
 * Base of the fragments that have a presenter. onCreate creates the presenter (onCreatePresenter,
 * while the fragment is attached, so it may use getActivity()), which has this fragment as its
 * view until onDestroy. Links go to the navigator given with setNavigator. Request errors are
 * shown as the common dialogs, logged under the fragment's page.
 */
public abstract class ViewBaseFragment<P extends BasePresenter> extends Fragment implements View, PageLog {

    protected P mPresenter;
    protected Navigator mNavigator;

    protected abstract P onCreatePresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = onCreatePresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void setNavigator(Navigator navigator) {
        mNavigator = navigator;
    }

    /**
     * @return false when no navigator is set or it did not handle the link
     */
    @Override
    public boolean go(String link, Object... params) {
        return mNavigator != null && mNavigator.go(link, params);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        Dialogs.showNetworkError(getActivity(), this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        Dialogs.showCommonError(getActivity(), errorCode, this);
    }

    /**
     * Offers the back press to the fragment first.
     *
     * @return true when the fragment handled it, so the activity does nothing more
     */
    public boolean onBackPressed() {
        return false;
    }
}
