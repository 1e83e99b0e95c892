/*
 * Tests the home screen's side drawer on Robolectric. The menu button toggles the drawer, and each
 * drawer item closes it and opens SettingsActivity with the matching content. Logout asks through
 * a dialog whose yes stops the tunnel and returns to Launcher. The helpers tap views and let the
 * main looper run, and screen() turns a settings screen into one string of its visible texts.
 */
package online.renrara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import androidx.drawerlayout.widget.DrawerLayout;

import online.renrara.activity.HomePage;
import online.renrara.activity.Launcher;
import online.renrara.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends Host {
    private HomePage home;
    private DrawerLayout drawer;

    @Before
    public void startHome() {
        home = Robolectric.setupActivity(HomePage.class);
        drawer = home.findViewById(R.id.drawer_layout);
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        // Lets the drawer animation's posted work run for a second of looper time. computeScroll
        // then advances DrawerLayout's settling, and the last idle runs what that posts, so
        // isDrawerOpen reports the final state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String screen(int item) throws Exception {
        tap(R.id.img_menu);
        tap(item);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        SettingsActivity settings = Host.next(home, SettingsActivity.class);
        StringBuilder texts = new StringBuilder();
        // Texts are joined with '|' in this fixed order, and ids absent from the screen are
        // skipped. So "||Ad|" means an empty voucher, an empty expiry and the ad view's text.
        for (int id : new int[]{R.id.txt_voucher, R.id.txt_expire, R.id.txt_name, R.id.txt_version,
                R.id.txt_server, R.id.txt_user, R.id.txt_type, R.id.txt_lzo, R.id.adView}) {
            TextView view = settings.findViewById(id);
            if (view != null) {
                texts.append(view.getText()).append('|');
            }
        }
        // linear_top acts as back and must finish SettingsActivity, so each call leaves home on
        // top for the next tap.
        settings.findViewById(R.id.linear_top).performClick();
        assertTrue(settings.isFinishing());
        return texts.toString();
    }

    @Test
    public void menuOpensAndClosesTheDrawer() {
        tap(R.id.img_menu);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        tap(R.id.img_menu);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
    }

    @Test
    public void drawerItemsOpenMyInfoAboutAndTunnelSettings() throws Exception {
        // Before any prefs are set, the voucher lines read as empty strings, not as a placeholder.
        assertEquals("||Ad|", screen(R.id.layout_home));
        prefs.setVoucher("PAID-1");
        prefs.setVoucherExpireDate("2099-12-31");
        prefs.setUserDomain("vpn.one");
        prefs.setUserName("u1");
        prefs.setProfileType(3);
        prefs.setOpenVpn(true);
        assertEquals("PAID-1|2099-12-31|Ad|", screen(R.id.layout_home));
        assertEquals("renrara|Version 1.0|", screen(R.id.layout_profile));
        assertEquals("Server: vpn.one|User: u1|Config type: 3|LZO: on|", screen(R.id.layout_settings));
    }

    private Dialog logout() {
        tap(R.id.logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Logout", ((TextView) dialog.findViewById(R.id.txt_head)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutYesStopsTheTunnelAndReturnsToLauncher() throws Exception {
        prefs.setNewLaunch(true);
        prefs.setUserDomain("vpn.one");
        prefs.setUserName("u1");
        prefs.setUserPassword("p1");
        Host.service.startVPN();
        Host.until(home, () -> Host.service.getConnectionState() == 5);
        // In the logout dialog the yes answer is btnReconnect.
        logout().findViewById(R.id.btnReconnect).performClick();
        // Yes stops the tunnel at once: the state is 6 without waiting on the looper.
        assertEquals(6, Host.service.getConnectionState());
        assertFalse(prefs.getNewLaunch());
        assertTrue(home.isFinishing());
        Host.next(home, Launcher.class);
    }

    @Test
    public void logoutNoOrATouchOutsideOnlyCloses() {
        prefs.setNewLaunch(true);
        Dialog dialog = logout();
        assertEquals("no", ((TextView) dialog.findViewById(R.id.btnCancel)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = logout();
        // A touch outside the dialog cancels it just as no does, leaving newLaunch and the home
        // screen untouched.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getNewLaunch());
        assertFalse(home.isFinishing());
    }
}
