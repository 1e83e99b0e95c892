/*
 * Holds the voucher answer and the nested types that the other API models reuse. Gson fills each
 * private field from the JSON key of the same name and leaves missing ones at null, false or 0.
 */
package online.renrara.retrofit;

/**
 * The API's answer to a voucher: the VPN profile and the voucher, or an error.
 */
public class GetVoucherModel {
    private boolean status;
    private Data data;
    private Error error;

    public boolean getStatus() { return status; }
    public Data getData() { return data; }
    public Error getError() { return error; }

    public static class Data {
        private Profile profile;
        private Vocuher vocuher;

        public Profile getProfile() { return profile; }
        public Vocuher getVocuher() { return vocuher; }
    }

    /**
     * For example,
     * {domain:'vpn.one',username:'u1',password:'p1',configSelector:3,config:{caCertificate:'CA'}}
     * fills those fields and config's caCertificate, with lzo false and id null.
     */
    public static class Profile {
        private String id;
        private String username;
        private String password;
        private boolean lzo;
        private String domain;
        private int configSelector;
        /**
         * config may carry only one part: publicPrivateKey stays null when only a CA certificate
         * is sent, as in the example above.
         */
        private Config config;

        public String getId() { return id; }
        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public boolean getLzo() { return lzo; }
        public String getDomain() { return domain; }
        public int getConfigSelector() { return configSelector; }
        public Config getConfig() { return config; }
    }

    public static class Config {
        private String caCertificate;
        private PublicPrivateKey publicPrivateKey;

        public String getCaCertificate() { return caCertificate; }
        public PublicPrivateKey getPublicPrivateKey() { return publicPrivateKey; }
    }

    public static class PublicPrivateKey {
        private String key;
        private String value;

        public String getKey() { return key; }
        public String getValue() { return value; }
    }

    public static class Vocuher {
        private String code;
        /**
         * The expiry stays a string; nothing here parses it.
         */
        private String expiredAt;

        public String getCode() { return code; }
        public String getExpiredAt() { return expiredAt; }
    }

    public static class Error {
        private String message;

        public String getMessage() { return message; }
    }
}
