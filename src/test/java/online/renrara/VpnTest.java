/*
 * Checks HomePage's connect button from the stored profile to the tunnel state. The @Before method
 * stores a profile that passes TunnelEngine's server and user checks. Each test then adds or
 * blanks the fields a config type needs, presses btn_connect and reads Host.service's state. State
 * 5 is TunnelEngine.CONNECTED; 6 is what the screen shows as Disconnected. TunnelEngine reports
 * its steps on its own thread, so results are awaited with Host.until.
 */
package online.renrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import online.renrara.activity.HomePage;
import online.renrara.activity.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

public class VpnTest extends Host {

    @Before
    public void storeProfile() {
        prefs.setUserDomain("vpn.one");
        prefs.setUserName("u1");
        prefs.setUserPassword("p1");
    }

    /** HomePage once its profile fragment shows. */
    private static HomePage home() throws InterruptedException {
        HomePage home = Robolectric.setupActivity(HomePage.class);
        // The button belongs to a fragment that appears after setup, so findViewById gives null
        // until then.
        Host.until(home, () -> home.findViewById(R.id.btn_connect) != null);
        return home;
    }

    private static String text(HomePage home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsWithTheStoredProfileAndDisconnects() throws Exception {
        // Type 3 needs a CA certificate, so setting one lets TunnelEngine run through to
        // connected.
        prefs.setProfileType(3);
        prefs.setProfileCACert("CA");
        HomePage home = home();
        assertEquals("Server: vpn.one", text(home, R.id.txt_server));
        assertEquals("User: u1", text(home, R.id.txt_user));
        assertEquals("Disconnected", text(home, R.id.txt_state));

        // Android asks the user to allow the app's VPN; the user allows it.
        Intent consent = new Intent("android.net.vpn.CONFIRM");
        // While a prepare result is set, the app must start that intent to get the user's consent,
        // as the next assertion checks.
        ShadowVpnService.setPrepareResult(consent);
        home.findViewById(R.id.btn_connect).performClick();
        assertEquals(consent.getAction(), shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        ShadowVpnService.setPrepareResult(null);
        // Robolectric does not deliver the consent result, so the test clears the prepare result
        // and hands RESULT_OK to the fragment in frameLayout itself.
        home.getFragmentManager().findFragmentById(R.id.frameLayout).onActivityResult(1, HomePage.RESULT_OK, null);
        Host.until(home, () -> Host.service.getConnectionState() == 5);
        assertEquals("Connected", text(home, R.id.txt_state));

        home.findViewById(R.id.btn_connect).performClick();
        // Nothing is awaited here, because the second click sets state 6 at once.
        assertEquals(6, Host.service.getConnectionState());
        assertEquals("Disconnected", text(home, R.id.txt_state));
    }

    @Test
    public void failedConnectionShowsTheDialogWhoseReconnectConnects() throws Exception {
        prefs.setProfileType(2);
        // Type 2 needs both a certificate and its key. With only the certificate, TunnelEngine
        // fails at its authenticating step with the message checked below.
        prefs.setProfilePrivateCert("CERT");
        HomePage home = home();
        home.findViewById(R.id.btn_connect).performClick();
        Host.until(home, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(6, Host.service.getConnectionState());
        assertEquals("The profile lacks the certificate or its key.",
                ((TextView) dialog.findViewById(R.id.txt_center)).getText().toString());

        Host.service.startActiveDialog(home);
        // A second call while the dialog is up creates no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // The key is added before Reconnect, so the retry picks up the completed profile and
        // connects.
        prefs.setProfilePrivateKey("KEY");
        dialog.findViewById(R.id.btnReconnect).performClick();
        assertFalse(dialog.isShowing());
        Host.until(home, () -> Host.service.getConnectionState() == 5);
    }

    @Test
    public void cancelClosesTheDialog() throws Exception {
        // A blank password fails TunnelEngine's user name or password check.
        prefs.setUserPassword("");
        HomePage home = home();
        home.findViewById(R.id.btn_connect).performClick();
        Host.until(home, () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Host.service.startActiveDialog(home);
        // After Cancel, calling startActiveDialog again does not bring the dialog back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launcherWithALiveTunnelGoesStraightHome() throws Exception {
        LauncherTest.redeem("{domain:'vpn.one',username:'u1',password:'p1'}");
        // The tunnel is brought up before Launcher starts, so Launcher finds a live connection.
        Host.service.startVPN();
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Host.until(launcher, () -> Host.service.getConnectionState() == 5);
        // With the tunnel live, Launcher goes straight to HomePage instead of Login.
        Host.next(launcher, HomePage.class);
        assertTrue(launcher.isFinishing());
        // No profile request: the Firebase value, and redeem's registration and voucher.
        assertEquals(3, api.server.getRequestCount());
    }
}
