package stubserver;

/**
 * One user account of the stub server, as it is kept in memory. The server writes every field
 * except paid, which it only reads: a test may mark a user paid by setting paid to "1".
 * Fields are volatile because tests read and change them from their own thread.
 */
public class User {

    public volatile String id;
    public volatile String fullname;
    public volatile String email;
    public volatile String phone;
    /**
     * The md5 of the password, 32 lower-case hex digits, as the app sends it.
     */
    public volatile String password;
    /**
     * The picture's URL as the app sent it, or null when the user has none.
     */
    public volatile String image;
    /**
     * The registration fee to pay while paid is "0".
     */
    public volatile String amount;
    /**
     * "1" once the registration fee is paid, "0" before.
     */
    public volatile String paid;
    public volatile String referralCode;
    public volatile String referredFrom;
    public volatile int orderCount;
    /**
     * The last push token the app sent for this user, or null.
     */
    public volatile String pushToken;
}
