package unnamed;

import java.util.List;

/**
 * JSON body of a GDT server bidding request (OpenRTB shape), serialized with fastjson.
 */
public class GdtBidRequest {

    public String id;
    public List<Imp> imp;
    public App app;
    public Device device;
    public User user;

    public static class Imp {
        public String id;
        public String bidfloorcur;
        public String tagid;
        public Video video;

        public static class Video {
            public int h;
            public int w;
        }
    }

    public static class App {
        public String id;
        public String bundle;
        public String name;
    }

    public static class Device {
        public String ua;
        public int h;
        public int w;
        public int connectiontype;
        public String imei;
        public String imeiDigest;
        public String clientInfo;
        public Geo geo;
        public String make;
        public String model;
        public String os;
        public String osv;
        public String devicetype;
        public String language;
        public Ext ext;

        public static class Geo {
            public String country;
        }

        public static class Ext {
            public String oaid;
            public String androidId;
        }
    }

    public static class User {
        public String buyerId;
    }
}
