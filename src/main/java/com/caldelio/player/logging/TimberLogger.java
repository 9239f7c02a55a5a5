/*
 * Implements Logger on top of Timber and tags each message with the simple class name of the code
 * that called it. Every level method builds the tag with getTag, which reads a fresh stack trace
 * at a fixed depth. It then passes msg, args and any Throwable to the Timber method of the same
 * name. The depth assumes calls arrive through one extra frame, such as LOG's static methods or
 * logKPI.
 */
package com.caldelio.player.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class TimberLogger implements Logger {

    /**
     * Used as the format string in logKPI, so the message fills the %s: logKPI("startup") logs
     * "[PLAYER_KPI] - [startup]".
     */
    private static final String KPI_DEBUG_TAG = "[PLAYER_KPI] - [%s]";

    /**
     * The index in the stack trace how deep we have to go to get the tag for Timber
     */
    private static final int CALL_STACK_INDEX = 3;

    /**
     * Matches one or more trailing $ plus digits groups, the names Java gives anonymous classes,
     * so "a.b.Foo$1$2" reduces to "a.b.Foo".
     */
    private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

    @Override
    public void v(String msg, Object... args) {
        Timber.tag(getTag()).v(msg, args);
    }

    @Override
    public void v(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).v(t, msg, args);
    }

    @Override
    public void d(String msg, Object... args) {
        Timber.tag(getTag()).d(msg, args);
    }

    @Override
    public void d(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).d(t, msg, args);
    }

    @Override
    public void i(String msg, Object... args) {
        Timber.tag(getTag()).i(msg, args);
    }

    @Override
    public void i(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).i(t, msg, args);
    }

    @Override
    public void w(String msg, Object... args) {
        Timber.tag(getTag()).w(msg, args);
    }

    @Override
    public void w(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).w(t, msg, args);
    }

    @Override
    public void e(String msg, Object... args) {
        Timber.tag(getTag()).e(msg, args);
    }

    @Override
    public void e(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).e(t, msg, args);
    }

    @Override
    public void wtf(String msg, Object... args) {
        Timber.tag(getTag()).wtf(msg, args);
    }

    @Override
    public void wtf(Throwable t, String msg, Object... args) {
        Timber.tag(getTag()).wtf(t, msg, args);
    }

    /**
     * Extract the tag which should be used for the message from the {@code stackTrace}. It is
     * extracted from the calling method's class name.
     */
    private String getTag() {
        // At this point frame 0 is getTag, 1 is the level method here, 2 is the forwarding caller
        // such as a LOG method or logKPI, and 3 is the class whose name becomes the tag. Calling a
        // level method here directly shifts this by one, and the tag then names the caller's
        // caller.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // Throws instead of indexing past the end when the trace has fewer than four frames.
        if (stackTrace.length <= CALL_STACK_INDEX) {
            throw new IllegalStateException(
                    "Synthetic stacktrace didn't have enough elements: are you using proguard?");
        }
        return createStackElementTag(stackTrace[CALL_STACK_INDEX]);
    }

    /**
     * @param element {@link Throwable#getStackTrace()}
     * @return default logger tag.
     */
    protected String createStackElementTag(StackTraceElement element) {
        String tag = element.getClassName();
        Matcher m = ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        // Keeps only the part after the last dot. A name without a dot is returned whole, since
        // lastIndexOf gives -1. Named inner classes keep their $Inner suffix, because only numeric
        // suffixes are stripped.
        return tag.substring(tag.lastIndexOf('.') + 1);
    }

    public void logKPI(String message) {
        e(KPI_DEBUG_TAG, message);
    }
}
