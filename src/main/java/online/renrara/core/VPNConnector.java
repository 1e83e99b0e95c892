/*
 * Holds one binding per screen. On connecting it stores the service and adds this object to the
 * service's connector list. unbind removes it from that list before releasing the binding, so a
 * paused screen gets no further updates.
 */
package online.renrara.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to OpenVpnService: service is set once bound, and onUpdate runs on the main
 * thread then and on every change of the service's state.
 */
public abstract class VPNConnector {
    public OpenVpnService service;
    private final Context context;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The bind intent carries no action, so onBind returns the LocalBinder and this cast
            // holds.
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** bindNow: bind to the service at once. */
    public VPNConnector(Context context, boolean bindNow) {
        this.context = context;
        if (bindNow) {
            // BIND_AUTO_CREATE creates the service if it is not running; binding alone does not
            // call startVPN.
            context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public abstract void onUpdate(OpenVpnService service);

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    public void unbind() {
        if (service != null) {
            service.removeConnector(this);
            service = null;
        }
        context.unbindService(connection);
    }
}
