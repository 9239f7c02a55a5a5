/*
 * Drives a BasePresenter subclass through three phases: before attach, while attached and after
 * detach. In each phase it calls the view and fails a request, and a RecordingView records what
 * arrives. Without an attached view, getView answers defaults (0, false) and records nothing. The
 * presenter's base error handler turns an IOException into the view's connection-lost message only
 * while a view is attached.
 */
package com.rentaria.elevate.mobile.core.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rentaria.elevate.mobile.core.Navigator;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/** A presenter's calls and request errors reach its view only while that view is attached. */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    interface ScreenView extends View {
        void showLoading();

        int itemCount();
    }

    static class ScreenPresenter extends BasePresenter<ScreenView> {
        ScreenPresenter() {
            super(ScreenView.class);
        }

        /**
         * Sends the error through a BaseSubscriber built on the presenter's own error handler, the
         * path a failing request takes.
         */
        void fail(Throwable error) {
            Observable.error(error).subscribe(new BaseSubscriber<>(getBaseErrorHandler()));
        }
    }

    @Test
    public void onlyTheAttachedViewIsReached() {
        ScreenPresenter presenter = new ScreenPresenter();
        RecordingView view = new RecordingView();

        // Before attach and after detach, calls and errors go nowhere and answer defaults.
        presenter.getView().showLoading();
        // With no view attached, itemCount answers 0 and go answers false. RecordingView would
        // answer 1 and true, so these asserts show that the call did not reach it.
        assertEquals(0, presenter.getView().itemCount());
        assertFalse(presenter.getView().go("navigation://app.com/home"));
        presenter.fail(new IOException("lost"));

        presenter.attachView(view);
        presenter.getView().showLoading();
        presenter.fail(new IOException("lost"));
        presenter.detachView();
        presenter.getView().showLoading();
        presenter.fail(new IllegalStateException());

        // Exactly two entries: the attached showLoading, and the attached IOException as
        // connection lost. Nothing from before attach or after detach appears, including the go
        // call and the IllegalStateException.
        assertEquals(Arrays.asList("loading", "connection lost"), view.calls);
    }

    static class RecordingView implements ScreenView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void showLoading() {
            calls.add("loading");
        }

        /**
         * Returns 1 rather than the default 0, so a call that reached this view would fail the
         * assert on the detached itemCount.
         */
        @Override
        public int itemCount() {
            return 1;
        }

        @Override
        public boolean go(String link, Object... params) {
            calls.add("go " + link);
            return true;
        }

        @Override
        public void setNavigator(Navigator navigator) {
        }

        @Override
        public void showConnectionLostErrorMessage() {
            calls.add("connection lost");
        }

        @Override
        public void showGeneralErrorMessage(int errorCode) {
            calls.add("general " + errorCode);
        }
    }
}
