/*
 * Gson target for the device call. Gson fills the private fields by JSON key, so keys must match
 * the field names, vocuher included. A missing key leaves its field null or false.
 */
package online.renrara.retrofit;

/**
 * The API's answer to a device registration: the app id and the device's voucher, or an error.
 */
public class GetDeviceIDModel {
    private boolean status;
    private Data data;
    private GetVoucherModel.Error error;

    public boolean getStatus() { return status; }
    public Data getData() { return data; }
    public GetVoucherModel.Error getError() { return error; }

    public static class Data {
        private String appId;
        private GetVoucherModel.Vocuher vocuher;

        public String getAppId() { return appId; }
        public GetVoucherModel.Vocuher getVocuher() { return vocuher; }
    }
}
