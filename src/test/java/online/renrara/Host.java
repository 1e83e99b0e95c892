/*
 * Base of the Robolectric tests: each test gets a fresh API server and service. until() is the
 * single loop that advances time, forwards started services and answers permission requests, and
 * next() builds on it to follow a change of screen.
 */
package online.renrara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import online.renrara.core.OpenVpnService;
import online.renrara.stubs.ApiServer;
import online.renrara.uitility.Constant;
import online.renrara.uitility.CustomPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part that a phone does and Robolectric does not: a device id, the user's answer to the
 * permission request, OpenVpnService created for binding and started, the next activity started,
 * and time passing on the main looper. Before each test it also starts the API server stand-in and
 * points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Static so that helpers such as LauncherTest.redeem reach the current test's server;
     * setUpHost replaces it every time.
     */
    public static ApiServer api;
    public static OpenVpnService service;
    /**
     * The last request answered. until compares by identity, so each request gets one answer
     * rather than one per loop round.
     */
    private static ShadowActivity.PermissionsRequest answered;
    /**
     * Opens the same "renrara" file the app uses, so tests set and read the app's stored values
     * directly.
     */
    protected final CustomPreferences prefs = new CustomPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUpHost() throws Exception {
        api = new ApiServer().start();
        Constant.googleStorageBase = api.url();
        // The storage base and the Firebase URL setting both point at the same server, so in
        // LauncherTest the domain read shows up in that server's request log.
        System.setProperty(FirebaseDatabase.URL_SETTING, api.url());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setupService runs onCreate on a real instance. Registering its onBind result makes every
        // bindService for OpenVpnService return this instance's LocalBinder, because the intent
        // has no action.
        service = Robolectric.setupService(OpenVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                service.onBind(new Intent(app, OpenVpnService.class)));
    }

    @After
    public void tearDownHost() throws Exception {
        // Shutting the server down lets the next setUpHost start with a fresh request log.
        api.server.shutdown();
    }

    /** The device loses its network. */
    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Lets time pass until the condition holds, answering the activity's permission request with yes. */
    public static void until(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // Time on the main looper passes about as fast as real time, in which the HTTP calls answer.
        for (int i = 0; i < 1500; i++) {
            // 1500 rounds of 10 ms give the app about 15 seconds of looper time before the
            // AssertionError.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Robolectric records startService without running it, so each start is forwarded
                // to the one service instance, as Android would call onStartCommand.
                service.onStartCommand(started, 0, 1);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Grants READ_PHONE_STATE in the shadow as well, so later permission checks pass,
                // then reports the grant to the activity.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there");
    }

    /** Waits for the activity to start another, and starts that one as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // A one-slot array, because the lambda can only capture effectively final variables and
        // must hand the intent out.
        Intent[] started = new Intent[1];
        until(from, () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            // The permission request is answered by until, not started.
            return started[0] != null && started[0].getComponent() != null;
        });
        Intent intent = started[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the started intent, as the system would for
        // the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
