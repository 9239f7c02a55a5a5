package com.rentaria.elevate.mobile.core.interactor;

import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

/**
 * One request of a screen, run with a subscriber that receives its result on the main thread.
 */
public interface UseCase<T> {

    /**
     * Starts a run. A run still going is not stopped: check isRunning() first.
     */
    void execute(BaseSubscriber<T> subscriber);

    /**
     * Unsubscribes the current run; its subscriber receives nothing more.
     */
    void stop();

    boolean isRunning();

    /**
     * Drops what is left of the last run, so that the next execute() starts afresh.
     */
    void reset();
}
