/*
 * Gson target for the profile call. It reuses GetVoucherModel.Profile, so both answers parse a
 * profile the same way; a missing data key leaves data null.
 */
package online.renrara.retrofit;

/**
 * The API's answer to a profile request: the device's VPN profile; status is false when it has none.
 */
public class GetProfileModel {
    private boolean status;
    private Data data;

    public boolean getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private GetVoucherModel.Profile profile;

        public GetVoucherModel.Profile getProfile() { return profile; }
    }
}
