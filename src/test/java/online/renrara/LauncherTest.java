/*
 * Tests each branch of Launcher's start. A first start finds the API domain through Firebase or
 * the storage JSON, registers, and opens Login. A returning device with an active voucher opens
 * HomePage with a fresh profile, and one with an unknown voucher falls back to Login. Server and
 * storage failures are checked with their messages and the refresh button, and so is the loss of
 * network. Each test prepares the server or prefs first, then waits through Host.until or
 * Host.next.
 */
package online.renrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import online.renrara.activity.HomePage;
import online.renrara.activity.Launcher;
import online.renrara.activity.Login;
import online.renrara.retrofit.ApiUtils;
import online.renrara.uitility.Constant;
import online.renrara.uitility.CustomPreferences;
import online.renrara.uitility.IdPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends Host {

    @Test
    public void firstStartTakesTheFirebaseDomainRegistersAndOpensLogin() throws Exception {
        api.firebaseValue = api.url();
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.until(launcher, () -> !prefs.getAPIDomain().isEmpty());
        Host.next(launcher, Login.class);
        assertEquals("app-1", prefs.getAppId());
        assertEquals("/todo.json", api.server.takeRequest().getPath());
        assertEquals("/device", api.server.takeRequest().getPath());
    }

    @Test
    public void firstStartWithoutFirebaseValueReadsTheStorageJson() throws Exception {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.next(launcher, Login.class);
        // Without a Firebase value the domain comes from the storage JSON, and here it equals the
        // server's own URL.
        assertEquals(api.url(), prefs.getAPIDomain());
        assertEquals("app-1", prefs.getAppId());
    }

    /** As after a first start and Login: device-1 allowed, registered, and its paid voucher redeemed. */
    static void redeem(String profile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new IdPreferences(RuntimeEnvironment.getApplication()).setDeviceIdImei("device-1");
        // Tells the server the voucher is paid and which profile to return for it.
        Host.api.payVoucher("PAID-1", "2099-12-31", profile);
        // Registers and redeems synchronously with execute(), so the server holds the redemption
        // before Launcher starts.
        String appId = ApiUtils.getAPIService(Host.api.url()).getDeviceId("device-1", Constant.APPNAME, Constant.APPVERSION)
                .execute().body().getData().getAppId();
        ApiUtils.getAPIService(Host.api.url()).sendVoucher("PAID-1", "device-1", appId, Constant.APPVERSION).execute();
        CustomPreferences prefs = new CustomPreferences(RuntimeEnvironment.getApplication());
        prefs.setAPIDomain(Host.api.url());
        prefs.setAppId(appId);
        prefs.setNewLaunch(true);
    }

    @Test
    public void activeVoucherRefreshesTheProfileAndOpensHome() throws Exception {
        redeem("{domain:'vpn.one',username:'u1',password:'p1',configSelector:3,config:{caCertificate:'CA'}}");
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.next(launcher, HomePage.class);
        // Launcher stores the refreshed profile in CustomPreferences and also sets the Constant
        // profile statics.
        assertEquals("vpn.one", prefs.getUserDomain());
        assertEquals("CA", prefs.getProfileCACert());
        assertEquals("u1", Constant.PROFILE_USERNAME);
    }

    @Test
    public void voucherTheServerDoesNotKnowClearsNewLaunchAndOpensLogin() throws Exception {
        prefs.setNewLaunch(true);
        prefs.setAPIDomain(api.url());
        new IdPreferences(RuntimeEnvironment.getApplication()).setDeviceIdImei("device-1");
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.next(launcher, Login.class);
        assertFalse(prefs.getNewLaunch());
    }

    @Test
    public void serverFaultShowsRefreshWhichReadsTheDomainAgain() throws Exception {
        // The Firebase value points at a path the server does not serve, so the calls to that
        // domain fail and the refresh button appears.
        api.firebaseValue = api.url() + "gone/";
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        View refresh = launcher.findViewById(R.id.btnRefresh);
        assertEquals(View.GONE, refresh.getVisibility());
        Host.until(launcher, () -> refresh.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops! Something went wrong."));

        // With the storage JSON also missing, refresh reads the domain again and fails with
        // "domain not get", leaving no dialog open.
        Constant.googleStorageBase = api.url() + "gone/";
        refresh.performClick();
        Host.until(launcher, () -> "domain not get".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With storage restored, the next refresh stores the server URL as the domain and reaches
        // Login.
        Constant.googleStorageBase = api.url();
        refresh.performClick();
        Host.next(launcher, Login.class);
        assertEquals(api.url(), prefs.getAPIDomain());
    }

    @Test
    public void storageErrorSaysDomainNotGetOnFirstStartAndOnTheUpdatePath() throws Exception {
        Constant.googleStorageBase = api.url() + "gone/";
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.until(launcher, () -> "domain not get".equals(ShadowToast.getTextOfLatestToast()));

        // A returning device whose profile request finds no server and which has no app id.
        ShadowToast.reset();
        prefs.setNewLaunch(true);
        prefs.setAPIDomain("http://127.0.0.1:1/");
        launcher = Robolectric.setupActivity(Launcher.class);
        // ShadowToast was reset, so this wait needs a new toast from the second Launcher, not the
        // first.
        Host.until(launcher, () -> "domain not get".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noNetworkAsksToConnect() {
        offline();
        Robolectric.setupActivity(Launcher.class);
        // The toast is already there after setupActivity, so the network check runs during
        // start-up without any looper time.
        assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
    }
}
