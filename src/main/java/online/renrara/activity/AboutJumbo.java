/*
 * Fills the about screen from Constant: the app name as it is, and the version after the prefix
 * "Version ", which DrawerTest reads back as "renrara|Version 1.0|".
 */
package online.renrara.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import online.renrara.R;
import online.renrara.uitility.Constant;

/**
 * Shows the app's name and version.
 */
public class AboutJumbo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_about, container, false);
        ((TextView) view.findViewById(R.id.txt_name)).setText(Constant.APPNAME);
        ((TextView) view.findViewById(R.id.txt_version)).setText("Version " + Constant.APPVERSION);
        return view;
    }
}
