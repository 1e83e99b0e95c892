/*
 * Drives the voucher screen as a user would and checks what the app keeps afterwards. Each test
 * pays a voucher on the ApiServer in api or leaves it unpaid, reaches Login, types into the field
 * and presses OK through enter, then reads the saved values back from prefs. Server replies arrive
 * later, so the test waits with Host.next or Host.until before asserting.
 */
package online.renrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import online.renrara.activity.HomePage;
import online.renrara.activity.Launcher;
import online.renrara.activity.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

    /** Launches the app as on a first start, up to its Login screen. */
    private Login launch() throws Exception {
        // Going through Launcher rather than creating Login directly covers the first-start path,
        // and fails if Launcher does not move on to Login.
        return Host.next(Robolectric.setupActivity(Launcher.class), Login.class);
    }

    /**
     * The text is set untrimmed, so a test can check the app's own trimming.
     */
    private void enter(Login login, String voucher) {
        ((EditText) login.findViewById(R.id.edtVocherId)).setText(voucher);
        login.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void paidVoucherStoresTheProfileAndOpensHome() throws Exception {
        // A far-off expiry keeps the server's date check from refusing the voucher.
        api.payVoucher("PAID-3", "2099-12-31", "{domain:'vpn.three',username:'u3',password:'p3',lzo:true,"
                + "configSelector:3,config:{caCertificate:'CA3'}}");
        Login login = launch();
        // ApiServer looks the code up exactly, so ' PAID-3 ' sent unchanged would be refused as
        // not valid; the trimmed 'PAID-3' is what ends up saved.
        enter(login, " PAID-3 ");
        Host.next(login, HomePage.class);
        assertEquals("vpn.three", prefs.getUserDomain());
        assertEquals("u3", prefs.getUserName());
        assertEquals("p3", prefs.getUserPassword());
        // lzo:true in the profile is what getOpenVpn reports.
        assertTrue(prefs.getOpenVpn());
        assertEquals(3, prefs.getProfileType());
        assertEquals("CA3", prefs.getProfileCACert());
        assertEquals("PAID-3", prefs.getVoucher());
        assertEquals("2099-12-31", prefs.getVoucherExpireDate());
        assertTrue(prefs.getNewLaunch());
        assertTrue(login.isFinishing());
    }

    @Test
    public void configTypeTwoStoresTheCertificateAndKey() throws Exception {
        // In a type 2 profile the key of publicPrivateKey becomes the private key and its value
        // the certificate.
        api.payVoucher("PAID-2", "2099-12-31", "{domain:'vpn.two',username:'u2',password:'p2',configSelector:2,"
                + "config:{publicPrivateKey:{key:'KEY',value:'CERT'}}}");
        Login login = launch();
        enter(login, "PAID-2");
        Host.next(login, HomePage.class);
        assertEquals("CERT", prefs.getProfilePrivateCert());
        assertEquals("KEY", prefs.getProfilePrivateKey());
        // With no caCertificate, the CA field is stored as an empty string, not null.
        assertEquals("", prefs.getProfileCACert());
    }

    @Test
    public void refusedVoucherShowsTheServersMessageAndStays() throws Exception {
        Login login = launch();
        // No voucher was paid, so the toast shows the server's 'Voucher not valid' message.
        enter(login, "UNPAID");
        Host.until(login, () -> "Voucher not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An expiry of 2020-01-01 is before today, so the reply becomes 'Voucher expired'.
        api.payVoucher("OLD", "2020-01-01", "{domain:'vpn.old',username:'u',password:'p'}");
        enter(login, "OLD");
        Host.until(login, () -> "Voucher expired".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code is never saved.
        assertEquals("", prefs.getVoucher());
    }

    @Test
    public void storedVoucherIsPrefilledAndBlankInputIsNotSent() throws Exception {
        prefs.setVoucher("KEPT-1");
        Login login = Robolectric.setupActivity(Login.class);
        EditText field = login.findViewById(R.id.edtVocherId);
        assertEquals("KEPT-1", field.getText().toString());
        // 6 is the length of 'KEPT-1', so the cursor sits after the prefilled text.
        assertEquals(6, field.getSelectionStart());

        // After trimming, whitespace counts as empty: the field shows an error, no spinner is
        // created and no request is sent.
        enter(login, "   ");
        assertEquals("enter Valid number", field.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, api.server.getRequestCount());
    }

    @Test
    public void noNetworkAsksToConnectAndClosesTheSpinner() {
        offline();
        Login login = Robolectric.setupActivity(Login.class);
        enter(login, "PAID-1");
        assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
        // The spinner was opened for the press and is closed again when there is no network.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void backLeavesTheApp() {
        Login login = Robolectric.setupActivity(Login.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
