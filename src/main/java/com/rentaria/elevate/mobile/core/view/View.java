package com.rentaria.elevate.mobile.core.view;

import com.rentaria.elevate.mobile.core.Navigator;

/**
 * The view side of a BasePresenter. Presenters navigate through it (go) and their
 * BaseErrorHandler shows request errors on it.
 */
public interface View extends Navigator, BaseErrorHandlerView {
}
