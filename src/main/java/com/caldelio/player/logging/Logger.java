/*
 * Declares the logging operations that LOG forwards to; TimberLogger is the implementation LOG
 * uses unless setInstance installs another.
 */
package com.caldelio.player.logging;

public interface Logger {
    /**
     * Every level has a plain form and a form that also takes a Throwable, so an implementation
     * must supply all twelve methods.
     */
    void v(String msg, Object... args);

    void v(Throwable t, String msg, Object... args);

    void d(String msg, Object... args);

    void d(Throwable t, String msg, Object... args);

    void i(String msg, Object... args);

    void i(Throwable t, String msg, Object... args);

    void w(String msg, Object... args);

    void w(Throwable t, String msg, Object... args);

    void e(String msg, Object... args);

    void e(Throwable t, String msg, Object... args);

    void wtf(String msg, Object... args);

    void wtf(Throwable t, String msg, Object... args);
}
