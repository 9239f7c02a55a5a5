/*
 * Presenter tied to RecordingsView by passing its class to BasePresenter; it adds no behaviour of
 * its own.
 */
package com.rentaria.elevate.mobile.ui.dvr.presenter;

import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.ui.dvr.view.RecordingsView;

public class RecordingsPresenter extends BasePresenter<RecordingsView> {
    public RecordingsPresenter() {
        super(RecordingsView.class);
    }
}
