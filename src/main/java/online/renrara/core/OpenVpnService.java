/*
 * Runs the tunnel as an Android VPN service and reports its progress to bound screens. A start
 * command or startVPN builds a fresh TunnelEngine from the stored profile. The engine's step and
 * failure callbacks are posted to the main thread and checked against the current engine. They are
 * then stored in connectionState and pushed to every registered VPNConnector through onUpdate. A
 * failure also keeps its reason in failure until a dialog button clears it.
 */
package online.renrara.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import online.renrara.R;
import online.renrara.uitility.CustomPreferences;
import vpn.engine.TunnelEngine;

/**
 * The app's VPN service. Started, it hands the stored profile to the tunnel engine and follows its
 * steps: getConnectionState() is 5 when connected, 6 when disconnected, below 5 on the way.
 * A failure leaves state 6 and an active dialog that an activity shows with startActiveDialog.
 */
public class OpenVpnService extends VpnService implements TunnelEngine.Listener {
    private static final int DISCONNECTED = 6;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VPNConnector> connectors = new ArrayList<>();
    private TunnelEngine engine;
    private int connectionState = DISCONNECTED;
    private String failure;
    private Dialog activeDialog;

    public class LocalBinder extends Binder {
        OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE; the app's connectors bind without an action.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startVPN();
        // START_NOT_STICKY: if the process is killed, Android does not recreate the service until
        // another start command arrives.
        return START_NOT_STICKY;
    }

    /** Connects with the profile that Login or Launcher stored. */
    public void startVPN() {
        CustomPreferences p = new CustomPreferences(this);
        // The running engine is told to stop before the new one starts, and its late callbacks
        // then fail the from == engine check.
        if (engine != null) {
            engine.stop();
        }
        engine = new TunnelEngine();
        engine.start(p.getUserDomain(), p.getUserName(), p.getUserPassword(), p.getOpenVpn(), p.getProfileType(),
                p.getProfileCACert(), p.getProfilePrivateCert(), p.getProfilePrivateKey(), this);
    }

    public void stopVPN() {
        if (engine != null) {
            engine.stop();
            // Clearing engine before the state change means any callback still queued from the
            // stopped engine is ignored.
            engine = null;
        }
        setState(DISCONNECTED);
    }

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onStep(final TunnelEngine from, final int step) {
        // Posting moves the change onto the main looper whatever thread the engine calls from, so
        // the connectors' onUpdate for engine steps runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Steps from an engine already stopped or replaced are dropped. For example, after
                // stopVPN engine is null, so a queued step 4 cannot pull the state back from 6.
                if (from == engine) {
                    setState(step);
                }
            }
        });
    }

    @Override
    public void onFailure(final TunnelEngine from, final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (from == engine) {
                    // Forgetting the engine makes a later stopVPN skip it and ignores anything it
                    // posts afterwards; startActiveDialog reads the stored reason.
                    engine = null;
                    failure = reason;
                    setState(DISCONNECTED);
                }
            }
        });
    }

    private void setState(int state) {
        connectionState = state;
        // Iterates over a copy, so a connector may unbind inside onUpdate without a
        // ConcurrentModificationException.
        for (VPNConnector connector : new ArrayList<>(connectors)) {
            connector.onUpdate(this);
        }
    }

    void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    /** Shows the dialog of the last failure on the activity, unless none is pending or one shows. */
    public void startActiveDialog(Activity activity) {
        // Returns when nothing failed or a dialog still shows, so a screen can call this on every
        // resume without stacking dialogs. stopActiveDialog keeps failure, so the same message
        // returns on the next call.
        if (failure == null || (activeDialog != null && activeDialog.isShowing())) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        ((TextView) dialog.findViewById(R.id.txt_head)).setText("Connection failed");
        ((TextView) dialog.findViewById(R.id.txt_center)).setText(failure);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failure = null;
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnReconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnect clears the reason and starts a fresh engine with whatever profile is
                // stored now.
                failure = null;
                dialog.dismiss();
                startVPN();
            }
        });
        activeDialog = dialog;
        dialog.show();
    }

    public void stopActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }
}
