package stubserver;

/**
 * One plan (one car of an order) of a user, as the stub server keeps it. status "1" means the
 * plan awaits payment; the server creates plans with "1" and never changes it, a test may.
 */
public class Plan {

    public volatile String id;
    public volatile String userId;
    public volatile String orderId;
    public volatile String orderDetailId;
    public volatile String packageName;
    public volatile String price;
    public volatile String carNo;
    public volatile String fromDate = "";
    public volatile String toDate = "";
    public volatile String status = "1";
}
