/*
 * Runs two use cases built on BaseUseCase over PublishSubjects and pushes a result and a
 * completion through each. It stops one of them before the main looper runs, then checks that only
 * the other's subscriber received anything. The execute helper polls until the subscription
 * exists, because a PublishSubject drops values emitted while it has no observers.
 */
package com.rentaria.elevate.mobile.core.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/** A use case stopped before its result reaches the main thread delivers nothing. */
@RunWith(RobolectricTestRunner.class)
public class BaseUseCaseTest {

    @Test
    public void stoppedUseCaseDeliversNothing() throws InterruptedException {
        PublishSubject<String> keptSource = PublishSubject.create();
        PublishSubject<String> stoppedSource = PublishSubject.create();
        List<String> kept = new ArrayList<>();
        List<String> stopped = new ArrayList<>();
        execute(keptSource, kept);
        UseCase<String> stoppedUseCase = execute(stoppedSource, stopped);

        // Both results are on their way to the main thread when one use case stops.
        for (PublishSubject<String> source : Arrays.asList(keptSource, stoppedSource)) {
            source.onNext("result");
            source.onCompleted();
        }
        // Both results sit queued for the main looper, which has not run yet, so the use case
        // still reports itself as running.
        assertTrue(stoppedUseCase.isRunning());
        stoppedUseCase.stop();
        // Running the queued main-thread work delivers the kept use case's result and completion.
        // The stopped use case's queued items must be dropped.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("result", "completed"), kept);
        assertEquals(Collections.emptyList(), stopped);
        assertFalse(stoppedUseCase.isRunning());
    }

    /** Executes a use case on source and waits until its io thread has subscribed to it. */
    private static UseCase<String> execute(final PublishSubject<String> source, final List<String> received)
            throws InterruptedException {
        UseCase<String> useCase = new BaseUseCase<Object, String>(null) {
            @Override
            protected Observable<String> buildUseCaseObservable(Object parameter) {
                return source;
            }
        };
        useCase.execute(new BaseSubscriber<String>(null) {
            @Override
            public void onNext(String s) {
                received.add(s);
            }

            @Override
            public void onCompleted() {
                received.add("completed");
            }

            @Override
            public void onError(Throwable e) {
                received.add("error");
            }
        });
        // Checks every 5 ms, up to 1000 times (about five seconds), until the subject has an
        // observer. Without this wait, the test's onNext could run before the subscription and the
        // result would be lost.
        for (int i = 0; !source.hasObservers(); i++) {
            if (i == 1000) {
                throw new AssertionError("the use case never subscribed");
            }
            Thread.sleep(5);
        }
        return useCase;
    }
}
