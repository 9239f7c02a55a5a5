/*
 * Static logging front that forwards every call to one replaceable Logger held in a static field.
 * It starts with a TimberLogger, and setInstance swaps the target for all later calls from
 * anywhere in the process. Each forwarding method checks the field for null first, so setting it
 * to null turns all logging into no-ops instead of throwing.
 */
package com.caldelio.player.logging;

public abstract class LOG {

    /**
     * Shared by every static method below and replaced as a whole by setInstance.
     */
    private static Logger sInstance = new TimberLogger() ;

    /**
     * Passing null silences logging, and passing another Logger, such as a test double, redirects
     * all later calls.
     */
    public static void setInstance(Logger logger) {
        sInstance = logger;
    }

    /**
     * These methods add exactly one frame between the caller and the Logger, which matters because
     * TimberLogger finds its tag at a fixed stack depth that counts this frame.
     */
    public static void v(String msg, Object... args)  {
        if (sInstance != null)
            sInstance.v(msg, args);
    }

    public static void v(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.v(t, msg, args);
    }

    public static void d(String msg, Object... args) {
        if (sInstance != null)
            sInstance.d(msg, args);
    }

    public static void d(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.d(t, msg, args);
    }

    public static void i(String msg, Object... args) {
        if (sInstance != null)
            sInstance.i(msg, args);
    }

    public static void i(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.i(t, msg, args);
    }

    public static void w(String msg, Object... args) {
        if (sInstance != null)
            sInstance.w(msg, args);
    }

    public static void w(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.w(t, msg, args);
    }

    public static void e(String msg, Object... args) {
        if (sInstance != null)
            sInstance.e(msg, args);
    }

    public static void e(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.e(t, msg, args);
    }

    public static void wtf(String msg, Object... args) {
        if (sInstance != null)
            sInstance.wtf(msg, args);
    }

    public static void wtf(Throwable t, String msg, Object... args) {
        if (sInstance != null)
            sInstance.wtf(t, msg, args);
    }

}
