/*
 * Decides at startup whether to open the login screen or the home screen, using stored
 * preferences, a device identifier and answers from a remote API. onCreate refreshes the stored
 * API domain from a Firebase value, then after a fixed delay hands control to setConfig, which
 * branches on the new-launch flag, the READ_PHONE_STATE permission and whether a domain is already
 * stored. When no domain is stored, a JSON file is fetched to obtain one before the device-ID
 * (voucher) request runs; the profile request path instead ends in gotoHome. getDeviceIMEI writes
 * the identifier into IdPreferences and the delayed runnables read it back from there, so it must
 * run before them. Any failed request shows a message through buttonEnable, whose refresh button
 * restarts the whole decision through getDomainRefresh.
 */
package online.renrara.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import online.renrara.R;
import online.renrara.core.OpenVpnService;
import online.renrara.core.VPNConnector;
import online.renrara.retrofit.APIService;
import online.renrara.retrofit.ApiUtils;
import online.renrara.retrofit.GetDeviceIDModel;
import online.renrara.retrofit.GetProfileModel;
import online.renrara.uitility.Constant;
import online.renrara.uitility.CustomPreferences;
import online.renrara.uitility.IdPreferences;
import online.renrara.uitility.TodoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Deprecated platform calls used below include ProgressDialog, Build.SERIAL and
 * TelephonyManager.getDeviceId; the annotation silences those warnings for the whole activity.
 */
@SuppressWarnings("deprecation")
public class Launcher extends Activity {
    CustomPreferences CP;
    /**
     * Created only in the refresh button's click handler; getDomainRefresh, its only caller path,
     * dismisses it on every outcome, so it is never null where it is dismissed.
     */
    ProgressDialog progressDialog;

    /**
     * Bound in onCreate; its onUpdate callback is the only writer of gotoHomeConnect, and
     * onDestroy unbinds it.
     */
    private VPNConnector mConn;
    private int phoneresult;
    /**
     * Holds whether the first entry of the most recent permission answer was a grant; it is
     * overwritten by each answer.
     */
    private boolean phoneAccepted;

    /**
     * Request codes let onRequestPermissionsResult tell the two flows apart: 200 resumes the
     * voucher/login path, 201 resumes the home path.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int PERMISSION_REQUEST_HOME_CODE = 201;
    /**
     * Hidden at start; buttonEnable is the only place that makes it visible, and nothing hides it
     * again afterwards.
     */
    Button btnRefresh;
    /**
     * Set to true once the bound service reports state 5 and never reset here; setConfig reads it
     * 2000 ms after onCreate, so an update arriving later does not change that decision.
     */
    boolean gotoHomeConnect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // setStatusBarColor only exists from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
        }
         CP = new CustomPreferences(Launcher.this);
        ImageView imageView = findViewById(R.id.image_id);
        // The image blinks for as long as the splash stays on screen while the requests below run.
        imageView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.blink));
        btnRefresh = findViewById(R.id.btnRefresh);
        // The refresh button stays hidden until one of the requests fails and buttonEnable shows
        // it.
        btnRefresh.setVisibility(View.GONE);

        mConn = new VPNConnector(this,true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                // The state is read from mConn.service rather than the method's parameter; only
                // the value 5 sets the flag.
                if (mConn.service.getConnectionState() == 5) {
                    Log.e("launcher  ", "load");
                    gotoHomeConnect = true;
                }
            }
        };
        // The spinner is shown before the domain file is re-fetched; getDomainRefresh ends by
        // re-running setConfig, so the full decision tree runs again with the new domain.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(Launcher.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
               getDomainRefresh(Launcher.this);
            }
        });

        // Without a connection nothing else runs: setConfig is never scheduled and the refresh
        // button stays hidden, so the user only sees the toast and must restart the activity.
        if (TodoUtils.isConnectingToInternet(this)) {
            try {
                Log.e("appTitle", "errrinternet" );
                FirebaseDatabase.getInstance().getReference("todo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            String appTitle = dataSnapshot.getValue(String.class);
                            if(appTitle != null && !appTitle.trim().isEmpty()) {
                                CustomPreferences preferences = new CustomPreferences(getApplicationContext());
                                preferences.setAPIDomain(appTitle);
                                Log.e("appTitle", "--" + appTitle);
                            }
                        }catch (Exception e){
                            Log.e("appTitle", "errr" + e.getMessage());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e("appTitle", "errr" + databaseError.getMessage());
                    }

                });
            }catch (Exception e){
                Log.e("appTitle", "errr" + e.getMessage());
            }

            Log.e("appTitle", "errr" );
            // The 2000 ms timer does not wait for the Firebase answer: if that answer arrives
            // later, setConfig works with the previously stored domain (or none), and the new
            // value is used only on a later pass.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    setConfig();
                }
            }, 2000);
        }
        else {
            Toast.makeText(Launcher.this, "please connect to internet", Toast.LENGTH_LONG).show();
        }
	}


    private void goToLogin() {
        // finish() removes the splash so the back button does not return to it.
        Intent loginIntent = new Intent(this, Login.class);
        startActivity(loginIntent);
        finish();
    }
    private void goToMain() {

        // Unlike goToLogin this does not finish the activity; callers that leave for good call
        // finish() right after it.
        Intent launcherIntent = new Intent(this, HomePage.class);
        startActivity(launcherIntent);
    }

    /**
     * Sends the identifier with Constant.APPNAME and APPVERSION to the stored domain and routes by
     * the answer. A voucher with a code is saved and the home screen opens; a missing voucher or
     * code clears the new-launch flag and opens login. Status false shows the server's error
     * message when one is given; a null data block shows a plain toast; HTTP errors, a null body
     * and network failures show the refresh button.
     */
    private void getVoucherUpdate(String deviceIdImei, final Context mContext) {

        if (TodoUtils.isConnectingToInternet(mContext)) {

            CustomPreferences preferences = new CustomPreferences(this);
            // The base URL is read from preferences at call time, so it is whatever domain the
            // Firebase read or the JSON fetch stored last.
            APIService apiService = ApiUtils.getAPIService(preferences.getAPIDomain());
                apiService.getDeviceId(deviceIdImei, Constant.APPNAME, Constant.APPVERSION).enqueue(new Callback<GetDeviceIDModel>() {
                    @Override
                    public void onResponse(Call<GetDeviceIDModel> call, final Response<GetDeviceIDModel> response) {
                        if (response.isSuccessful()) {

                            if (response !=null && response.body() != null) {
                              if(response.body().getStatus()) {
                                  if (response.body().getData() != null) {
                                      CustomPreferences customPreferences = new CustomPreferences(Launcher.this);
                                      // The app id is stored even when no voucher follows, so
                                      // gotoLaunchertoHome's app id check passes on a later start.
                                      customPreferences.setAppId(response.body().getData().getAppId());
                                      if (response.body().getData().getVocuher() != null) {
                                            Log.e("response",  "voucher");
                                          if(response.body().getData().getVocuher().getCode() != null){
                                              Log.e("response",  "voucherDetail");
                                              customPreferences.setVoucher(response.body().getData().getVocuher().getCode());
                                              customPreferences.setVoucherExpireDate(response.body().getData().getVocuher().getExpiredAt());
                                              // Both the voucher code and its expiry are saved
                                              // before leaving, and finish() closes the splash
                                              // because goToMain does not.
                                              goToMain();
                                              finish();
                                          }else {
                                              // Clearing the flag makes the next setConfig skip
                                              // the profile branch and take the permission and
                                              // voucher branch instead.
                                              customPreferences.setNewLaunch(false);
                                              goToLogin();
                                          }
                                      }else {
                                          customPreferences.setNewLaunch(false);
                                          goToLogin();
                                      }

                                  }else {
                                      Toast.makeText(mContext, "Data not given", Toast.LENGTH_SHORT).show();
                                  }

                              }else {
                                  // A status-false answer without an error object shows nothing
                                  // and leaves the user on the splash with the refresh button
                                  // still hidden.
                                  if(response.body().getError() != null){
                                      Toast.makeText(mContext, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                                  }
                              }
                            } else {
                                buttonEnable("Oops! Something went wrong. please click refresh button. error code 403!");
                            }
                        }else {
                            buttonEnable("Oops! Something went wrong. please click refresh button. error code 403!!");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDeviceIDModel> call, Throwable t) {
                        buttonEnable("Oops! Something went wrong. please click refresh button. error code 403!!!");
                    }
                });

        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Same request as getVoucherUpdate, but any successful answer with data ends at the login
     * screen, never at home. A voucher code and expiry are stored only when present; the app id is
     * stored in every successful case. A null data block here shows the refresh button (code 402)
     * instead of a plain toast.
     */
    private void getVoucher(String deviceIdImei, final Context mContext) {

        if (TodoUtils.isConnectingToInternet(mContext)) {

            CustomPreferences preferences = new CustomPreferences(this);
            APIService apiService = ApiUtils.getAPIService(preferences.getAPIDomain());
                apiService.getDeviceId(deviceIdImei, Constant.APPNAME, Constant.APPVERSION).enqueue(new Callback<GetDeviceIDModel>() {
                    @Override
                    public void onResponse(Call<GetDeviceIDModel> call, final Response<GetDeviceIDModel> response) {
                        if (response.isSuccessful()) {

                            if (response !=null && response.body() != null) {
                            if(response.body().getStatus()) {
                                if (response.body().getData() != null) {
                                    CustomPreferences customPreferences = new CustomPreferences(Launcher.this);
                                    // With no voucher, or a voucher with a null code, the stored
                                    // voucher values are left as they were before this call.
                                    if (response.body().getData().getVocuher() != null) {
                                          Log.e("response",  "voucher");
                                        if(response.body().getData().getVocuher().getCode() != null){
                                            Log.e("response",  "voucherDetail");
                                            customPreferences.setVoucher(response.body().getData().getVocuher().getCode());
                                            customPreferences.setVoucherExpireDate(response.body().getData().getVocuher().getExpiredAt());
                                        }
                                    }

                                    customPreferences.setAppId(response.body().getData().getAppId());
                                    // goToLogin is reached whether or not a voucher was found, and
                                    // it finishes this activity.
                                    goToLogin();
                                }else {
                                    buttonEnable("Oops! Something went wrong. please click refresh button. error code 402!");
                                }
                            }else {
                                // Status false without an error object leaves the user on the
                                // splash with no message and no refresh button.
                                if(response.body().getError() != null){
                                    Toast.makeText(mContext, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }} else {
                                buttonEnable("Oops! Something went wrong. please click refresh button. error code 402!!");
                            }
                        }else {
                            buttonEnable("Oops! Something went wrong. please click refresh button. error code 402!!!");
                        }
                    }

                    @Override
                    public void onFailure(Call<GetDeviceIDModel> call, Throwable t) {
                        buttonEnable("Oops! Something went wrong. please click refresh button. error code 402!!!!");
                    }
                });

        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }


    }

// ///////////////////////domain get from here/////////////////////////


    public void getDomainAPIUpdate(final Context mContext) {
        // Runs first so the identifier stored in IdPreferences is current when the delayed
        // runnable below reads it back; its return value is ignored.
        getDeviceIMEI(mContext);

        try {
            // Logs full request and response bodies; getDomainRefresh builds its client without
            // this interceptor.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            // Base URL and path both come from Constant; the body is read as raw text and parsed
            // by hand, so no converter factory is needed.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.googleStorageBase)
                    .client(httpClient)
                    .build();

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.initRequestWithPath(Constant.googleStorageInitial);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                    // The placeholder is not a JSON object, so a null body or a failed read makes
                    // the parse below throw and the user sees "domain not get".
                    String jsonString = "NULL";
                    try {
                        if (response.body() != null) {
                            jsonString = new String(response.body().bytes());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // getString throws JSONException when "apiDomain" is absent, which
                                // lands in the same toast; the stored domain is overwritten only
                                // after a successful parse.
                                String domain = jsonObject.getString("apiDomain");

                                CustomPreferences customPreferences = new CustomPreferences(Launcher.this);
                                customPreferences.setAPIDomain(domain);

                                // 150 ms later the stored identifier is used, or Build.SERIAL when
                                // none is stored, e.g. when getDeviceIMEI returned early without
                                // the phone-state permission.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        IdPreferences idPreferences = new IdPreferences(mContext);
                                        if(idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {
                                            // This variant ends in getVoucherUpdate, which may
                                            // open home; getDomainAPI ends in getVoucher, which
                                            // always opens login.
                                            getVoucherUpdate(idPreferences.getDeviceIdImei(),Launcher.this);
                                        }else {
                                            getVoucherUpdate(Build.SERIAL, Launcher.this);
                                        }
                                    }
                                }, 150);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // A network failure only shows a toast; the refresh button is not shown on
                    // this path.
                    Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDomainRefresh(final Context mContext) {
        // Refreshes the stored identifier before the domain is fetched, so the setConfig run
        // scheduled below reads a current value.
        getDeviceIMEI(mContext);

        try {

            // Same storage request as the other domain fetchers, built with the default client and
            // no body logging.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.googleStorageBase)
                    .build();

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.initRequestWithPath(Constant.googleStorageInitial);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                    String jsonString = "NULL";
                    try {
                        if (response.body() != null) {
                            jsonString = new String(response.body().bytes());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // After a failed read the placeholder text also fails to parse, so the
                        // dialog would be dismissed twice; the isShowing checks make the second
                        // call do nothing.
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    try {
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String domain = jsonObject.getString("apiDomain");

                                CustomPreferences customPreferences = new CustomPreferences(Launcher.this);
                                customPreferences.setAPIDomain(domain);

                                // setConfig is scheduled 350 ms out while the dialog is dismissed
                                // at once, so the spinner disappears before the next step starts;
                                // the refresh button stays visible meanwhile.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        setConfig();
                                    }
                                }, 350);
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                if(progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                e.printStackTrace();
                                Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (NumberFormatException e) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                        Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Every failure path dismisses the spinner before the toast, so the user can
                    // press refresh again.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDomainAPI(final Context mContext) {
        // Same fetch as getDomainAPIUpdate, but the delayed step calls getVoucher, so a successful
        // run always ends at the login screen.
        getDeviceIMEI(mContext);

        try {
            // Body-level logging prints the whole storage response, including the domain string,
            // to the log.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.googleStorageBase)
                    .client(httpClient)
                    .build();

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.initRequestWithPath(Constant.googleStorageInitial);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                    String jsonString = "NULL";
                    try {
                        if (response.body() != null) {
                            // The body bytes are decoded with the platform default charset.
                            jsonString = new String(response.body().bytes());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // Only the "apiDomain" key is read; other keys in the file are
                                // ignored.
                                String domain = jsonObject.getString("apiDomain");

                                CustomPreferences customPreferences = new CustomPreferences(Launcher.this);
                                customPreferences.setAPIDomain(domain);

                                Handler handler = new Handler();
                                // The 150 ms delay runs on the main thread's handler, after this
                                // callback returns.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        IdPreferences idPreferences = new IdPreferences(mContext);
                                        if(idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {
                                            getVoucher(idPreferences.getDeviceIdImei(),Launcher.this);
                                        }else {
                                            getVoucher(Build.SERIAL, Launcher.this);
                                        }
                                    }
                                }, 150);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // Failure here shows only a toast; the refresh button is not shown, so the
                    // splash stays without a way to retry.
                    Toast.makeText(Launcher.this, "domain not get", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks an identifier in order of preference, stores it, and returns it. From Q on it is
     * ANDROID_ID; below Q, with READ_PHONE_STATE, it is the IMEI (getImei from O, getDeviceId
     * before), or ANDROID_ID when getDeviceId is null. A value of "unknown" or empty goes through
     * getDeviceId and then ANDROID_ID again. For example, an Oreo device with permission and a
     * non-null getDeviceId stores getImei's value.
     */
    public String getDeviceIMEI(Context context) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Returning here skips both preference writes, so IdPreferences keeps whatever an
                // earlier call stored; callers then read that value or fall back to Build.SERIAL.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
            }


            // getDeviceId is only used as a presence test on O and above; the stored value then
            // comes from getImei.
            if (mTelephony.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = mTelephony.getImei();
                } else {
                    deviceId = mTelephony.getDeviceId();
                }

            } else {
                deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
        }
        // "unknown", compared case-insensitively, is treated like no value so that the fallbacks
        // below apply.
        if (deviceId == null
                || "unknown".equalsIgnoreCase(deviceId)) {
            deviceId = null;
        }
        if (deviceId == null || deviceId.length() == 0) {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Any exception from this call is ignored and the ANDROID_ID fallback below
                // applies.
                try {
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {

                }
            }
        }
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        // The stored copy is what the delayed runnables and gotoLaunchertoHome read, not this
        // method's return value.
        IdPreferences idPreferences = new IdPreferences(context);
        idPreferences.setDeviceIdImei(deviceId);

        try {
              // The line-1 number is read on a best-effort basis: an exception leaves it empty,
              // null becomes "", and the empty string is still stored.
              final TelephonyManager tmPhone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
               String deviceIdPhone = "";
               try {
                   deviceIdPhone = tmPhone.getLine1Number();
                   Log.e("Phone", "getPhone===" + deviceIdPhone);
               } catch (Exception e) {

               }
               if (deviceIdPhone == null) {
                   deviceIdPhone = "";
               }
               idPreferences.setDeviceIdPhone(deviceIdPhone);
        }catch (Exception e){
        }

        return deviceId;
    }

    // ................................Permission....................................

    private boolean checkPermission() {
        // Also records the raw check result in phoneresult before returning whether it equals
        // PERMISSION_GRANTED.
        phoneresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return phoneresult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // Code 200 routes the answer to the voucher/login branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    private void requestPermissionHome() {

        // Code 201 routes the answer to the home branch, used when a stored identifier is missing
        // or the permission is absent before opening home.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_HOME_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, does nothing and
                // leaves the splash waiting.
                if (grantResults.length > 0) {
                    phoneAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (phoneAccepted) {

                        // A stored non-blank domain skips the JSON fetch and goes straight to the
                        // voucher request; with none, getDomainAPI fetches one first.
                        if (CP.getAPIDomain() != null && !CP.getAPIDomain().trim().isEmpty() && CP.getAPIDomain().trim().length() > 0) {

                            getFirebasedomain(Launcher.this);
                        } else {
                            getDomainAPI(Launcher.this);

                        }

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The request is repeated only while the system would still show a
                            // rationale; once the user has chosen not to be asked again this
                            // returns false and the splash stays without a message.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                        PERMISSION_REQUEST_CODE);

                            }
                        }


                    }
                }

                break;
            case PERMISSION_REQUEST_HOME_CODE:
                if (grantResults.length > 0) {
                    phoneAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (phoneAccepted) {

                        // Stores the identifier now that the permission exists, 80 ms before the
                        // delayed branch below starts its requests.
                        getDeviceIMEI(Launcher.this);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // With a stored domain the voucher request runs directly through
                                // getdomainLauncherDataHome; without one getDomainAPIUpdate
                                // fetches the domain first; both end in getVoucherUpdate.
                                if (CP.getAPIDomain() != null && !CP.getAPIDomain().trim().isEmpty() && CP.getAPIDomain().trim().length() > 0) {
                                    getdomainLauncherDataHome(Launcher.this);

                                } else {
                                    getDomainAPIUpdate(Launcher.this);
                                }
                            }
                        }, 80);

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                        PERMISSION_REQUEST_HOME_CODE);

                            }
                        }


                    }
                }

                break;
        }
    }

    /**
     * Makes no Firebase request: it refreshes the stored identifier and, 150 ms later, calls
     * getVoucher with that identifier or Build.SERIAL. getDeviceIMEI returns "" rather than null
     * when permission is missing, so the runnable is still scheduled in that case.
     */
    private void getFirebasedomain(final Context mContext) {
        String deviceId = getDeviceIMEI(mContext);

        if(deviceId != null) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    IdPreferences idPreferences = new IdPreferences(mContext);
                    if(idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {
                        try {
                            // The try covers only exceptions thrown while building or enqueuing
                            // the request; request failures arrive in getVoucher's own callbacks.
                            getVoucher(idPreferences.getDeviceIdImei(), Launcher.this);
                        }catch (Exception e){
                            buttonEnable("Oops! Something went wrong. please click refresh button. error code 404!");
                        }

                    }else {
                        getVoucher(Build.SERIAL, Launcher.this);
                    }
                }
            }, 150);
        }

    }

    /**
     * Opens home only when a domain, an app id and an identifier are all stored. A missing domain
     * or app id re-fetches the domain through getDomainAPIUpdate, which ends in getVoucherUpdate.
     * A missing identifier asks for the permission with code 201, whose grant stores one and
     * repeats the home branch.
     */
    private void gotoLaunchertoHome(){

        if (CP.getAPIDomain() != null && !CP.getAPIDomain().trim().isEmpty() && CP.getAPIDomain().trim().length() > 0) {
            if (CP.getAppId() != null && !CP.getAppId().trim().isEmpty() && CP.getAppId().trim().length() > 0) {

                IdPreferences idPreferences = new IdPreferences(Launcher.this);
                if(idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The delay is 150 ms; finish() is needed here because goToMain does
                            // not close the splash.
                            goToMain();
                            finish();

                        }
                    }, 150);
                }else {
                    requestPermissionHome();
                }

            } else {
                getDomainAPIUpdate(Launcher.this);
            }
        } else {
            getDomainAPIUpdate(Launcher.this);

        }

    }
    /**
     * Same shape as getFirebasedomain but ends in getVoucherUpdate, which can open home instead of
     * always opening login.
     */
    private void getdomainLauncherDataHome(final Context mContext) {
        String deviceId = getDeviceIMEI(mContext);

        if(deviceId != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    IdPreferences idPreferences = new IdPreferences(mContext);
                    if (idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {
                        getVoucherUpdate(idPreferences.getDeviceIdImei(), Launcher.this);
                    } else {
                        getVoucherUpdate(Build.SERIAL, Launcher.this);
                    }
                }
            }, 150);
        }

    }



    /**
     * Requests the profile for this identifier using the stored app id, APPVERSION and "ANDROID",
     * through the getAPIConnectTime service rather than getAPIService. On success the profile
     * fields are stored and gotoHome runs; status false clears the new-launch flag and opens
     * login; other bad answers show the refresh button.
     */
    private void getApiProfile(String deviceIdImei, final Context mContext) {

        if (TodoUtils.isConnectingToInternet(mContext)) {
            final CustomPreferences customPreferences = new CustomPreferences(mContext);
            APIService apiService = ApiUtils.getAPIConnectTime(customPreferences.getAPIDomain());
            Log.e("deviceId==","deviceId" + deviceIdImei);
            // The app id sent here is whatever an earlier voucher request stored; it is read at
            // call time.
            apiService.getProfile(deviceIdImei,customPreferences.getAppId(), Constant.APPVERSION,"ANDROID").enqueue(new Callback<GetProfileModel>() {
                @Override
                public void onResponse(Call<GetProfileModel> call, Response<GetProfileModel> response) {
                    if (response.isSuccessful()) {
                            if (response !=null && response.body() != null) {
                                if(response.body().getStatus()) {
                                    if (response.body().getData() != null) {
                                        if(response.body().getData().getProfile() != null){

                                            customPreferences.setUserName(response.body().getData().getProfile().getUsername());
                                            customPreferences.setUserPassword(response.body().getData().getProfile().getPassword());
                                            customPreferences.setUserDomain(response.body().getData().getProfile().getDomain());
                                            customPreferences.setUserProfileId(response.body().getData().getProfile().getId());
                                            // The profile type is stored before the switch, so it
                                            // is recorded even when the certificate fields below
                                            // are absent.
                                            customPreferences.setLogoutOne(true);
                                            customPreferences.setProfileType(response.body().getData().getProfile().getConfigSelector());

                                            // Selector 2 stores the key pair's value as the
                                            // private certificate and its key as the private key;
                                            // selector 3 stores the CA certificate; any other
                                            // value stores only the common fields above. For
                                            // example, selector 3 with a null config stores no
                                            // certificate but still continues to gotoHome.
                                            switch (response.body().getData().getProfile().getConfigSelector()) {
                                                case 2:
                                                    if (response.body().getData().getProfile().getConfig() != null && response.body().getData().getProfile().getConfig().getPublicPrivateKey() != null) {
                                                        customPreferences.setProfilePrivateCert(response.body().getData().getProfile().getConfig().getPublicPrivateKey().getValue());
                                                        customPreferences.setProfilePrivateKey(response.body().getData().getProfile().getConfig().getPublicPrivateKey().getKey());
                                                    }

                                                    break;
                                                case 3:
                                                    if (response.body().getData().getProfile().getConfig() != null) {
                                                        customPreferences.setProfileCACert(response.body().getData().getProfile().getConfig().getCaCertificate());
                                                    }

                                                    break;
                                            }
                                            // These static copies last only for the running
                                            // process, while the preference values persist across
                                            // restarts.
                                            Constant.TODO_PROFILE = response.body().getData().getProfile().getDomain();
                                            Constant.PROFILE_USERNAME = response.body().getData().getProfile().getUsername();
                                            Constant.PROFILE_PASSWORD = response.body().getData().getProfile().getPassword();

                                            gotoHome();

                                        }else {
                                            buttonEnable("Oops! Something went wrong. please click refresh button. error code 401!");
                                        }

                                    }else {
                                        buttonEnable("Oops! Something went wrong. please click refresh button. error code 401!!");
                                    }
                                }else {
                                    // Clearing the flag sends the next setConfig down the voucher
                                    // branch instead of this profile branch.
                                    customPreferences.setNewLaunch(false);
                                    goToLogin();
                                }
                            } else {
                                buttonEnable("Oops! Something went wrong. please click refresh button. error code 401!!!");
                            }
                    }else {
                        buttonEnable("Oops! Something went wrong. please click refresh button. error code 401!!!!");
                    }

                }

                @Override
                public void onFailure(Call<GetProfileModel> call, Throwable t) {
                    // A network failure still continues to gotoHome, which relies on whatever an
                    // earlier run stored.
                    gotoHome();
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }


    }

    private void gotoHome() {

        // Below M the permission is granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                gotoLaunchertoHome();

            } else {
                requestPermissionHome();
            }

        } else {
            gotoLaunchertoHome();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mConn is created in onCreate; the check covers an activity destroyed before that
        // assignment.
        if(mConn!=null) {
            mConn.unbind();
        }
    }

    /**
     * The only place that makes the refresh button visible; the message is shown briefly as a
     * toast.
     */
    private void buttonEnable(String text) {
        btnRefresh.setVisibility(View.VISIBLE);
        Toast.makeText(Launcher.this, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * Chooses the startup path. With the new-launch flag set and a stored identifier, it opens
     * home when the VPN callback reported state 5 and otherwise requests the profile; with no
     * stored identifier it opens login. With the flag cleared it takes the permission and voucher
     * path. For example, flag set, stored id "abc" and gotoHomeConnect false lead to
     * getApiProfile("abc").
     */
    private void setConfig() {

        if (CP.getNewLaunch()) {
            IdPreferences idPreferences = new IdPreferences(Launcher.this);

            if(idPreferences.getDeviceIdImei() != null && !idPreferences.getDeviceIdImei().trim().isEmpty()) {
            if (gotoHomeConnect) {
                Log.e("launcher  ", "connect");
                gotoHome();

            } else {

                Log.e("launcher  ", "notconnect");
                // Exceptions thrown while building or enqueuing the profile request are swallowed,
                // leaving the splash with no message and no refresh button.
                try {
                    getApiProfile(idPreferences.getDeviceIdImei(), Launcher.this);
                }catch (Exception e){

                }

            }
            }else {
                goToLogin();
            }


        } else {

            // On M and above a missing permission is requested with code 200, and
            // onRequestPermissionsResult continues with the same domain check as below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {

                    if (CP.getAPIDomain() != null && !CP.getAPIDomain().trim().isEmpty() && CP.getAPIDomain().trim().length() > 0) {

                        getFirebasedomain(Launcher.this);
                    } else {
                        getDomainAPI(Launcher.this);

                    }

                } else {
                    requestPermission();
                }

            } else {
                // Below M the permission was granted at install, so only the stored domain decides
                // between the direct voucher request and the domain fetch.
                if (CP.getAPIDomain() != null && !CP.getAPIDomain().trim().isEmpty() && CP.getAPIDomain().trim().length() > 0) {
                    getFirebasedomain(Launcher.this);
                } else {
                    getDomainAPI(Launcher.this);

                }

            }

        }

    }
}
