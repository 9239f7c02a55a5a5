/*
 * Keeps the player presenter and view, and turns a reported error into the view's generic error
 * display.
 */
package com.caldelio.player.player.base;

public class PlayerErrorHandler<T> {

    private static final String TAG = PlayerErrorHandler.class.getName();

    private final PlayerContract.Presenter<T> mPresenter;
    private final PlayerContract.View mView;
    private String mLastId;
    private long mLastErrorTimestamp;

    private static final int MIN_RETRY_MILLIS = 60000;

    /**
     * Package-private, so only classes in this package create it.
     */
    PlayerErrorHandler(PlayerContract.Presenter<T> presenter, PlayerContract.View view) {
        mPresenter = presenter;
        mView = view;
    }

    /**
     * Handle error.
     */
    void handleError() {
        mView.displayError();
    }
}
