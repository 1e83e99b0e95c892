/*
 * Stand-in for the native OpenVPN tunnel engine, which a phone build loads as a native library.
 * It takes the profile that OpenVpnService hands it, checks that it holds what its config type
 * needs, and reports the steps to connected on its own thread, or a failure naming what is missing.
 * It opens no socket and moves no traffic.
 */
package vpn.engine;

public class TunnelEngine {
    public static final int CONNECTING = 1;
    public static final int AUTHENTICATING = 2;
    public static final int GETTING_CONFIG = 3;
    public static final int ASSIGNING_IP = 4;
    public static final int CONNECTED = 5;

    public interface Listener {
        void onStep(TunnelEngine engine, int step);

        void onFailure(TunnelEngine engine, String reason);
    }

    private volatile boolean stopped;

    /** Config type 2 needs a certificate and its key, type 3 a CA certificate. */
    public void start(final String server, final String user, final String password, boolean lzo, final int type,
                      final String caCert, final String cert, final String key, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String missing = null;
                if (blank(server)) {
                    missing = "the server";
                } else if (blank(user) || blank(password)) {
                    missing = "the user name or password";
                } else if (type == 3 && blank(caCert)) {
                    missing = "the CA certificate";
                } else if (type == 2 && (blank(cert) || blank(key))) {
                    missing = "the certificate or its key";
                }
                for (int step = CONNECTING; step <= CONNECTED && !stopped; step++) {
                    if (missing != null && step == AUTHENTICATING) {
                        listener.onFailure(TunnelEngine.this, "The profile lacks " + missing + ".");
                        return;
                    }
                    listener.onStep(TunnelEngine.this, step);
                }
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
