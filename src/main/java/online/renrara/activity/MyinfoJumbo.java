/*
 * Shows the stored voucher code and its expiry from CustomPreferences on the my-info page, with a
 * banner ad loaded below them.
 */
package online.renrara.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import online.renrara.R;
import online.renrara.uitility.CustomPreferences;

public class MyinfoJumbo extends Fragment {

    private AdView mAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_info, container, false);
        mAdView = view.findViewById(R.id.adView);
        TextView textVoucher = view.findViewById(R.id.txt_voucher);
        TextView textExpire = view.findViewById(R.id.txt_expire);
        CustomPreferences preferences = new CustomPreferences(getActivity());
        // A NullPointerException while filling either field is swallowed, so the view is still
        // returned and the ad still loads.
        try {
            textVoucher.setText(preferences.getVoucher());
        } catch (NullPointerException ex) {

        }
        try {
            Log.e("VoucherExpire", "VoucherExpire--" + preferences.getVoucherExpireDate());
            textExpire.setText(preferences.getVoucherExpireDate());
        } catch (NullPointerException ex) {

        }



        // A default ad request with no extra parameters is loaded into the banner each time the
        // view is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return view;
    }
}
