package com.cyratia.app.carwash.global;

import com.cyratia.app.carwash.R;

/**
 * App-wide constants: the shared preference keys, the row types of the navigation drawer and the
 * enums whose codes travel to and from the server.
 */
public class GlobalVariables {

    /**
     * Name of the app's shared preference file, where GlobalFunctions keeps every key below.
     */
    public static final String SHARED_PREFERENCE_NAME = "CarWashPreferences";

    /**
     * The stored profile, as ProfileModel.toString() JSON. A stored profile means logged in.
     */
    public static final String SHARED_PREFERENCE_PROFILE = "SharedPreferenceProfile";

    /**
     * The session cookie the server set, sent back with every request.
     */
    public static final String SHARED_PREFERENCE_COOKIE = "SharedPreferenceCookie";

    /**
     * The device id made on first use. It is kept on logout.
     */
    public static final String SHARED_PREFERENCE_UNIQUE_ID = "SharedPreferenceUniqueId";

    /**
     * Set by CreatePlanFragment when its view is made, and removed before the order is checked.
     */
    public static final String SHARED_PREFERENCE_FRAGMENT_CREATED = "SharedPreferenceFragmentCreated";

    /**
     * The value stored under SHARED_PREFERENCE_FRAGMENT_CREATED.
     */
    public static final String FRAGMENT_CREATED = "1";

    /**
     * Sent as the device type with the login.
     */
    public static final String DEVICE_TYPE = "android";

    /**
     * The query string of the city details request (appended to the URL after "?").
     */
    public static final String CITY_LIST_DEFAULT_CITY_ID = "city_id=1";

    /**
     * Row types of the navigation drawer: the share and rate rows of the user and of the vendor
     * drawer. These rows never take the selected colour.
     */
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_RATE = 5;
    public static final int TYPE_VENDOR_SHARE = 6;
    public static final int TYPE_VENDOR_RATE = 7;

    /**
     * Residence type of an order. The code is what the server gets; the string resource is the
     * name shown to the user.
     */
    public enum HOUSE_TYPE {
        APARTMENT("1", R.string.house_type_apartment),
        INDEPENDENT_HOUSE("2", R.string.house_type_independent_house);

        private final String code;
        private final int stringResources;

        HOUSE_TYPE(String code, int stringResources) {
            this.code = code;
            this.stringResources = stringResources;
        }

        public String getCode() {
            return code;
        }

        public int getStringResources() {
            return stringResources;
        }

        /**
         * Returns the type whose code equals houseType (the tag of the house type radio button,
         * "1" or "2"), or null when none does.
         */
        public HOUSE_TYPE getHOUSE_TYPE(String houseType) {
            for (HOUSE_TYPE type : HOUSE_TYPE.values()) {
                if (type.code.equals(houseType)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Service for one car or for several cars. The code is the id of the order's service model.
     */
    public enum CAR_SERVICE_TYPE {
        SINGLE_CAR("1"),
        MULTIPLE_CAR("2");

        private final String code;

        CAR_SERVICE_TYPE(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Which address a map search picks.
     */
    public enum LOCATION_TYPE {
        PICKUP,
        DROP
    }

    /**
     * How a payment is made.
     */
    public enum PAYMENT_TYPE {
        ONLINE,
        CASH
    }

    /**
     * Who registered a user. ADMIN is a user who registers by phone number and OTP.
     */
    public enum PROVIDERS {
        ADMIN,
        FACEBOOK,
        GOOGLE
    }

    /**
     * Kind of account. toInt() is the value of the "user_type" query parameter.
     */
    public enum USER_TYPE {
        USER(1),
        VENDOR(2);

        private final int value;

        USER_TYPE(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * What an uploaded image is for.
     */
    public enum IMAGE_UPLOAD_TYPE {
        PROFILE_PICTURE,
        DOCUMENT
    }
}
