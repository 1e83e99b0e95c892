/*
 * Reads the stored profile once, when the view is created, and writes each value into a labelled
 * line. Nothing refreshes it while it shows, so a profile change appears only on the next
 * onCreateView.
 */
package online.renrara.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import online.renrara.R;
import online.renrara.uitility.CustomPreferences;

/**
 * Shows the tunnel settings as stored: server, user name, config type and LZO. It changes none.
 */
public class SettingTunnel extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tunnel, container, false);
        // Unset values read as empty strings, 0 or false, so a fresh install shows "Server: ",
        // "Config type: 0" and "LZO: off".
        CustomPreferences preferences = new CustomPreferences(getActivity());
        ((TextView) view.findViewById(R.id.txt_server)).setText("Server: " + preferences.getUserDomain());
        ((TextView) view.findViewById(R.id.txt_user)).setText("User: " + preferences.getUserName());
        ((TextView) view.findViewById(R.id.txt_type)).setText("Config type: " + preferences.getProfileType());
        ((TextView) view.findViewById(R.id.txt_lzo)).setText("LZO: " + (preferences.getOpenVpn() ? "on" : "off"));
        return view;
    }
}
