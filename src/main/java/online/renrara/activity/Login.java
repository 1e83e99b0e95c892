/*
 * Trades a voucher code for VPN credentials: the code is sent with a device identifier, the app id
 * and the app version to the API domain kept in CustomPreferences. On a successful reply, the
 * profile's user name, password, domain, config type, certificates or keys and the voucher's code
 * and expiry are stored in CustomPreferences. The new-launch flag is then set and HomePage
 * replaces this screen. A progress dialog covers the request and is dismissed on every path
 * through getApiProfile and its callbacks.
 */
package online.renrara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import online.renrara.R;
import online.renrara.retrofit.ApiUtils;
import online.renrara.retrofit.GetVoucherModel;
import online.renrara.uitility.Constant;
import online.renrara.uitility.CustomPreferences;
import online.renrara.uitility.IdPreferences;
import online.renrara.uitility.TodoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends Activity {
    EditText edtVocherId;
    Button btnOk;
    /**
     * Created in the click handler before getApiProfile runs; getApiProfile and its callbacks
     * dismiss it without a null check, so they must only run once it exists.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Window window = getWindow();
        // Pan keeps the layout size and shifts the window, so the focused field stays above the
        // keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw the system bar background so the status bar color applies
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        init();
    }

    private void init() {
        btnOk = findViewById(R.id.button_ok);
        edtVocherId = findViewById(R.id.edtVocherId);

       final CustomPreferences  preferences = new CustomPreferences(Login.this);
        // A voucher saved by an earlier login is prefilled, with the cursor after its last
        // character.
        if (preferences.getVoucher()!=null && !preferences.getVoucher().isEmpty()){
            edtVocherId.setText(preferences.getVoucher());
            edtVocherId.setSelection(preferences.getVoucher().length());
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // Only a blank check is made; surrounding spaces are stripped before sending, so "
              // AB12 " goes out as "AB12".
              if (edtVocherId.getText().toString().trim().length() >0 ){
                  progressDialog = new ProgressDialog(Login.this);
                  progressDialog.setMessage("Loading...");
                  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                  progressDialog.setIndeterminate(true);
                  progressDialog.show();

                  IdPreferences idPreferences = new IdPreferences(Login.this);
                  // The stored device id is sent when it is non-blank; otherwise Build.SERIAL is
                  // sent in its place.
                  if (idPreferences.getDeviceIdImei()!=null && !idPreferences.getDeviceIdImei().trim().isEmpty()){
                      getApiProfile(edtVocherId.getText().toString().trim(),idPreferences.getDeviceIdImei(),Login.this);
                  }else {
                      getApiProfile(edtVocherId.getText().toString().trim(),Build.SERIAL,Login.this);
                  }
              }else {
                  edtVocherId.setError("enter Valid number");
              }

            }
        });
    }


    /**
     * Calling finish after starting HomePage removes Login from the back stack, so pressing back
     * on HomePage does not come back here.
     */
    private void goToMain() {
        Intent in = new Intent(this, HomePage.class);
        startActivity(in);
        finish();
    }


    private void getApiProfile(final String vocher, String deviceFrom, final Context mContext) {
        Log.e("deviceId", "deviceId=" + deviceFrom);
        // Without connectivity no request is made: the dialog is dismissed and a toast is shown.
        if (TodoUtils.isConnectingToInternet(mContext)) {
            final CustomPreferences preferences = new CustomPreferences(mContext);
            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, which lets them update views and start HomePage.
            ApiUtils.getAPIService(preferences.getAPIDomain()).sendVoucher(vocher, deviceFrom, preferences.getAppId(), Constant.APPVERSION).enqueue(new Callback<GetVoucherModel>() {
                @Override
                public void onResponse(Call<GetVoucherModel> call, Response<GetVoucherModel> response) {

                    // A non-2xx reply shows nothing and only closes the dialog below. A 2xx reply
                    // with status false toasts the server's error message, and an empty body
                    // toasts a connectivity hint.
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            if (response.body().getStatus()) {
                                // When status is true but data or profile is missing, nothing is
                                // saved and the user stays here once the dialog closes.
                                if (response.body().getData() != null && response.body().getData().getProfile() != null) {
                                    final CustomPreferences preferences = new CustomPreferences(mContext);
                                    preferences.setUserName(response.body().getData().getProfile().getUsername());
                                    preferences.setUserPassword(response.body().getData().getProfile().getPassword());
                                    preferences.setOpenVpn(response.body().getData().getProfile().getLzo());
                                    preferences.setUserDomain(response.body().getData().getProfile().getDomain());
                                    preferences.setLogoutOne(true);
                                    preferences.setProfileType(response.body().getData().getProfile().getConfigSelector());
                                    /*Certificate info by config type*/
                                    switch (response.body().getData().getProfile().getConfigSelector()) {
                                        case 3:
                                            if (response.body().getData().getProfile().getConfig() != null) {
                                                preferences.setProfileCACert(response.body().getData().getProfile().getConfig().getCaCertificate());
                                            }
                                            break;
                                        case 2:
                                            if (response.body().getData().getProfile().getConfig() != null && response.body().getData().getProfile().getConfig().getPublicPrivateKey() != null) {
                                                preferences.setProfilePrivateCert(response.body().getData().getProfile().getConfig().getPublicPrivateKey().getValue());
                                                preferences.setProfilePrivateKey(response.body().getData().getProfile().getConfig().getPublicPrivateKey().getKey());
                                            }
                                            break;
                                    }
                                    /*Voucher id details*/
                                    if (response.body().getData().getVocuher() != null) {
                                        preferences.setVoucher(response.body().getData().getVocuher().getCode());
                                        preferences.setVoucherExpireDate(response.body().getData().getVocuher().getExpiredAt());
                                    }

                                    // Marks a fresh login; logout in HomePage sets this flag back
                                    // to false.
                                    preferences.setNewLaunch(true);
                                    goToMain();

                                }
                            } else {
                                Toast.makeText(Login.this, "" + response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(Login.this, "please check internet", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Reached on every response, including after goToMain has already run.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<GetVoucherModel> call, Throwable t) {
                    // Network or parse failures only close the dialog, with no message to the
                    // user.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });

        } else {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so back from Login
        // leaves the task instead of going to an earlier screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            ActivityCompat.finishAffinity(this);
        }
        finish();
    }

}
