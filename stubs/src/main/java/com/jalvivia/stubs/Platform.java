/* Stand-in (see README): what each stand-in host does for the shared runner in Host. */
package com.jalvivia.stubs;

interface Platform {
    /** Loads and enables every plugin jar in the plugins folder. */
    void start() throws Exception;

    /** The host API's player or console type, which Sender implements. */
    Class<?> senderType(boolean console);

    /** Runs a typed command line for a sender; false when nothing handled it. */
    boolean dispatch(Object sender, String commandLine);

    default String papi(Object player, String text) {
        return "papi is only offered by the bukkit host";
    }

    /** Disables the plugins. */
    void stop() throws Exception;
}
