/*
 * Declares the Retrofit calls. Three form-encoded POSTs have paths that resolve against the base
 * URL given to ApiUtils, and Gson maps their JSON bodies into the model classes. One GET returns
 * its body unparsed.
 */
package online.renrara.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's API: device registration, voucher redemption and profile, and the raw storage JSON.
 */
public interface APIService {

    @FormUrlEncoded
    @POST("device")
    Call<GetDeviceIDModel> getDeviceId(@Field("deviceId") String deviceId, @Field("appName") String appName,
                                       @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("voucher")
    Call<GetVoucherModel> sendVoucher(@Field("voucher") String voucher, @Field("deviceId") String deviceId,
                                      @Field("appId") String appId, @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("profile")
    Call<GetProfileModel> getProfile(@Field("deviceId") String deviceId, @Field("appId") String appId,
                                     @Field("appVersion") String appVersion, @Field("platform") String platform);

    @GET
    Call<ResponseBody> initRequestWithPath(@Url String path);
}
