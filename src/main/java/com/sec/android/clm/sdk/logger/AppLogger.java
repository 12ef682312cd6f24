package com.sec.android.clm.sdk.logger;

import android.util.Log;

/**
 * A Log wrapper used to enable/disable the logs through a global variable.
 *
 */
public class AppLogger {

    private AppLogger () {
    }

    /**
     * Public and mutable, so any caller can switch all logging on or off at runtime. It starts
     * false, so nothing is logged until it is set.
     */
    public static boolean   logstatus = false;

    /**
     * CLM tag to be set for Log.
     */

    public static String TAG = "CLM";

    /**
     * Logs the entry in Log.w () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void warn ( String message ) {

        if ( logstatus )
            Log.w ( TAG, message );
    }

    /**
     * Logs the entry in Log.w () if logstatus is set true.
     *
     * @param message Message to be logged.
     * @param e       throwable to be logged
     */
    public static void warn ( String message, Throwable e ) {

        if ( logstatus )
            Log.w ( TAG, message, e );
    }

    /**
     * Logs the entry in Log.w () if logstatus is set true.
     *
     * @param e throwable to be logged
     */
    public static void warn ( Throwable e ) {

        if ( logstatus )
            Log.w ( TAG, e );
    }

    /**
     * Logs the entry in Log.v () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void verbose ( String message ) {
        if ( logstatus )
            Log.v ( TAG, message );
    }

    /**
     * Logs the entry in Log.d () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void debug ( String message ) {
        if ( logstatus )
            Log.d ( TAG, message );
    }

    /**
     * Logs the entry in Log.i () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void info ( String message ) {
        if ( logstatus )
            Log.i ( TAG, message );
    }

    /**
     * Logs the entry in Log.i () if logstatus is set true.
     *
     * @param message Message to be logged.
     * @param e       Throwable to be logged
     */
    public static void info ( String message, Throwable e ) {
        if ( logstatus )
            Log.i ( TAG, message, e );
    }

    /**
     * Logs the entry in Log.e () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void error ( String message ) {
        if ( logstatus )
            Log.e ( TAG, message );
    }

    /**
     * Logs the entry in Log.e () if logstatus is set true.
     *
     * @param t throwable to be logged
     */
    public static void error ( Throwable t ) {
        // Passes a null message, so only the throwable is logged under the tag.
        if ( logstatus )
            Log.e ( TAG, null, t );
    }

    /**
     * Logs the entry in Log.e () if logstatus is set true.
     *
     * @param message Message to be logged.
     * @param t       throwable to be logged
     */
    public static void error ( String message, Throwable t ) {
        if ( logstatus )
            Log.e ( TAG, message, t );
    }

    /**
     * Short form of error(String); it uses the shared TAG.
     */
    public static void e ( String message ) {
        if ( logstatus )
            Log.e ( TAG, message );
    }

    /**
     * Short form of warn(String); it uses the shared TAG.
     */
    public static void w ( String message ) {
        if ( logstatus )
            Log.w ( TAG, message );
    }

    /**
     * Short form of info(String); it uses the shared TAG.
     */
    public static void i ( String message ) {
        if ( logstatus )
            Log.i ( TAG, message );
    }

    /**
     * Short form of verbose(String); it uses the shared TAG.
     */
    public static void v ( String message ) {
        if ( logstatus )
            Log.v ( TAG, message );
    }

    /**
     * Logs the entry in Log.e () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void e ( String tag, String message ) {
        // The caller's tag replaces TAG, so these overloads can log under another tag while still
        // obeying logstatus.
        if ( logstatus )
            Log.e ( tag, message );
    }

    /**
     * Logs the entry in Log.d () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void d ( String tag, String message ) {
        if ( logstatus )
            Log.d ( tag, message );
    }

    /**
     * Logs the entry in Log.w () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void w ( String tag, String message ) {
        if ( logstatus )
            Log.w ( tag, message );
    }

    /**
     * Logs the entry in Log.i () if logstatus is set true.
     *
     * @param message Message to be logged.
     */
    public static void i ( String tag, String message ) {
        if ( logstatus )
            Log.i ( tag, message );
    }

    /**
     * Logs the verbose in Log if logstatus is set true.
     *
     * @param tag     string to identify caller
     * @param message string string to build log message
     */
    public static void v ( String tag, String message ) {
        if ( logstatus )
            Log.v ( tag, message );
    }

    /**
     * Unlike the Throwable overload there is no null check, so a null argument throws
     * NullPointerException when logging is on.
     */
    public static void printStacktrace ( Exception e ) {
        if ( logstatus )
            e.printStackTrace ();
    }

    public static void printStacktrace ( Throwable throwable ) {
        // Null is ignored, and logstatus is tested second, so a null throwable is skipped whether
        // or not logging is enabled.
        if ( ( throwable != null ) && logstatus )
            throwable.printStackTrace ();
    }
}
