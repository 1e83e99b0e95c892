/*
 * Drives the tunnel from one screen. A click either stops the running tunnel through the bound
 * service, or asks Android for VPN permission and then starts OpenVpnService. The bound connector
 * rewrites the state line and the button label on every state change. The connector lives from
 * onResume to onPause, so updates stop while the screen is in the background.
 */
package online.renrara.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import online.renrara.R;
import online.renrara.core.OpenVpnService;
import online.renrara.core.VPNConnector;
import online.renrara.uitility.CustomPreferences;

/**
 * Shows the stored profile and the connection state; its button connects, or disconnects when
 * connected.
 */
public class VPNProfileListtest extends Fragment {
    /**
     * Request code that ties the permission result back to this fragment's onActivityResult.
     */
    private static final int PREPARE_VPN = 1;
    private TextView txtState;
    private Button btnConnect;
    private VPNConnector mConn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_profile, container, false);
        CustomPreferences preferences = new CustomPreferences(getActivity());
        ((TextView) view.findViewById(R.id.txt_server)).setText("Server: " + preferences.getUserDomain());
        ((TextView) view.findViewById(R.id.txt_user)).setText("User: " + preferences.getUserName());
        txtState = view.findViewById(R.id.txt_state);
        btnConnect = view.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 5 stops the tunnel. While connecting (below 5), a click starts the
                // service again, which replaces the running engine.
                if (mConn.service != null && mConn.service.getConnectionState() == 5) {
                    mConn.service.stopVPN();
                } else {
                    // Android asks the user once to allow the app's VPN.
                    Intent intent = VpnService.prepare(getActivity());
                    if (intent != null) {
                        startActivityForResult(intent, PREPARE_VPN);
                    } else {
                        // prepare returned null, so permission is already granted, and the same
                        // start path runs without the system dialog.
                        onActivityResult(PREPARE_VPN, Activity.RESULT_OK, null);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PREPARE_VPN && resultCode == Activity.RESULT_OK) {
            // A start command makes onStartCommand call startVPN, and the bound connector then
            // sees the steps; a refusal starts nothing.
            getActivity().startService(new Intent(getActivity(), OpenVpnService.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mConn = new VPNConnector(getActivity(), true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                int state = service.getConnectionState();
                // For example, state 3 gives "Connecting..." and "Connect", 5 gives "Connected"
                // and "Disconnect", and 6 gives "Disconnected" and "Connect".
                txtState.setText(state == 5 ? "Connected" : state == 6 ? "Disconnected" : "Connecting...");
                btnConnect.setText(state == 5 ? "Disconnect" : "Connect");
            }
        };
    }

    @Override
    public void onPause() {
        mConn.unbind();
        super.onPause();
    }
}
