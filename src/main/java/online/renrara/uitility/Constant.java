/*
 * Static values shared across the app. The mutable statics live for the whole process, so tests
 * running in one JVM see what an earlier test set, unless they are reassigned; Host reassigns
 * googleStorageBase before each test.
 */
package online.renrara.uitility;

/**
 * App name and version sent to the API, where the storage JSON with "apiDomain" lies, and the
 * last profile that Launcher loaded.
 */
public class Constant {
    public static final String APPNAME = "renrara";
    public static final String APPVERSION = "1.0";
    // Not final: a test or the start points it at the stand-in server.
    public static String googleStorageBase = "https://storage.googleapis.com/online-renrara/";
    public static final String googleStorageInitial = "initial.json";

    public static String TODO_PROFILE;
    public static String PROFILE_USERNAME;
    public static String PROFILE_PASSWORD;
}
