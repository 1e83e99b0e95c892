/*
 * Hosts the main screen: the VPN profile list fills the frame, and a drawer opens SettingsActivity
 * on a chosen page or starts logout. While resumed, the activity holds a VPNConnector whose
 * service updates show the service's active dialog; onPause stops that dialog and unbinds, so the
 * connector only lives between onResume and onPause. Logout asks for confirmation, stops a running
 * tunnel through that connector, clears the new-launch flag that Login sets and returns to
 * Launcher.
 */
package online.renrara.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import online.renrara.R;
import online.renrara.core.OpenVpnService;
import online.renrara.core.VPNConnector;
import online.renrara.fragments.VPNProfileListtest;
import online.renrara.uitility.CustomPreferences;

public class HomePage extends Activity implements View.OnClickListener {

    /**
     * Last connection state read from the service; it starts at 6 and updateUI overwrites it on
     * each update.
     */
    private int mConnectionState = 6;
    private DrawerLayout drawer;
    private ImageView img_menu;
    private LinearLayout layout_home, layout_profile, layout_settings, logout;
    /**
     * Created anew on each onResume and unbound on each onPause; stopVPN reads its service, so it
     * relies on the activity having resumed.
     */
    private VPNConnector mConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // draw the system bar background so the status bar color applies
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorStatus));
        }

        Fragment frag = new VPNProfileListtest();
        loadFragment(frag);
        // init must run before clickaction, because clickaction registers listeners on the fields
        // that init looks up and would hit null otherwise.
        init();
        clickaction();
    }

    private void init() {

        img_menu = findViewById(R.id.img_menu);
        layout_home = findViewById(R.id.layout_home);
        layout_profile = findViewById(R.id.layout_profile);
        layout_settings = findViewById(R.id.layout_settings);
        logout = findViewById(R.id.logout);
        drawer = findViewById(R.id.drawer_layout);

    }

    // Updates app UI based on current connection state provided by the VPN service
    //Updates the connection status depending on how far along in the connection process we are
    private void updateUI(OpenVpnService s) {
        // Runs on every update from the connector, so the active dialog is requested each time and
        // not only when the state changes.
        int newState = s.getConnectionState();
        s.startActiveDialog(HomePage.this);
        if (mConnectionState != newState) {
            mConnectionState = newState;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume binds a fresh connector, whose onUpdate routes service callbacks into
        // updateUI.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService s) {
               updateUI(s);
            }
        };
    }

    @Override
    protected void onPause() {
        // Undoes what onResume set up: the active dialog is stopped first, then the connector is
        // unbound.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }
    @Override
    public void onClick(View view) {
        // The drawer entries pass a goto extra that SettingsActivity maps to a page (1 my info, 2
        // about, 3 tunnel settings) and then close the drawer.
        switch (view.getId()) {
            case R.id.img_menu:
                if (drawer.isDrawerOpen(Gravity.END))
                    drawer.closeDrawers();
                else
                    drawer.openDrawer(Gravity.END);

                break;
            case R.id.layout_home:
                Intent inhome = new Intent(this, SettingsActivity.class);
                inhome.putExtra("goto",1);
                startActivity(inhome);
                closeNavDrawer();
                break;
            case R.id.layout_profile:
                Intent inprofile = new Intent(this, SettingsActivity.class);
                inprofile.putExtra("goto",2);
                startActivity(inprofile);
                closeNavDrawer();
                break;
            case R.id.layout_settings:
                Intent inSetting = new Intent(this, SettingsActivity.class);
                inSetting.putExtra("goto",3);
                startActivity(inSetting);
                closeNavDrawer();
                break;
            case R.id.logout:
                // This only shows the confirmation; stopping the tunnel and leaving happen in the
                // dialog's yes button.
                CustomDialog(HomePage.this);
                closeNavDrawer();
                break;
        }
    }

    private void clickaction() {
        img_menu.setOnClickListener(this);
        layout_home.setOnClickListener(this);
        layout_profile.setOnClickListener(this);
        layout_settings.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Replaces whatever fragment sits in frameLayout without adding the transaction to the back
     * stack.
     */
    private void loadFragment(Fragment fragment) {
        // get the FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit(); // save the changes
    }

    /**
     * Closes the drawer only when it is open at the end edge; otherwise it does nothing.
     */
    private void closeNavDrawer() {
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawers();
        } else return;
    }

    private void CustomDialog(final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCanceledOnTouchOutside(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        // MATCH_PARENT in both directions makes the dialog cover the screen over the dialog_bg
        // background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout mainLayout = dialog.findViewById(R.id.linearLayout);
        LinearLayout subLayout = dialog.findViewById(R.id.linear_details);
        TextView textView = dialog.findViewById(R.id.txt_head);
        TextView txtDetails = dialog.findViewById(R.id.txt_center);
        textView.setText("Logout");
        txtDetails.setText("Are you sure you want to logout?");
        mainLayout.setAlpha(1);
        Button btncancel = dialog.findViewById(R.id.btnCancel);
        // The shared disconnect layout is relabeled, so its reconnect button acts as yes and its
        // cancel button acts as no.
        Button btnreconnect = dialog.findViewById(R.id.btnReconnect);
        btnreconnect.setText("yes");
        btncancel.setText("no");

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnreconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes stops a running tunnel, clears the new-launch flag, closes this screen and
                // opens Launcher.
                stopVPN();

                new CustomPreferences(mContext).setNewLaunch(false);
                dialog.dismiss();
                finish();

                Intent in = new Intent(mContext, Launcher.class);
                startActivity(in);
            }
        });

        dialog.show();
    }

    /**
     * Stops the tunnel only when a service is bound and reports state 5; any other case does
     * nothing.
     */
    private void stopVPN() {
        if (mConn.service != null && mConn.service.getConnectionState() == 5)
            mConn.service.stopVPN();
    }


}
