/*
 * Sends the app's requests to a web service through VolleyServices and turns each JSON reply into
 * a model object for the screen that asked. Each public method first stores the caller's
 * ServerResponseInterface with setCallbacks, then passes a request model and endpoint to one of
 * the postData overloads or to getData. Those build a VolleyServices request whose body is the
 * model's toString(), and on success hand the reply to parseResponse. parseResponse picks which
 * model types to try from the runtime type of the request model, and reports through
 * OnSuccessFromServer, OnError or OnFailureFromServer. The callback is read from one shared field
 * when the reply arrives, so on a reused instance every reply goes to the callback set most
 * recently.
 */
package com.cyratia.app.carwash.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.model.AddCarOptionsListModel;
import com.cyratia.app.carwash.services.model.AddressListModel;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.services.model.ApartmentListModel;
import com.cyratia.app.carwash.services.model.CarCostListModel;
import com.cyratia.app.carwash.services.model.CarRegisterModel;
import com.cyratia.app.carwash.services.model.ChangePasswordModel;
import com.cyratia.app.carwash.services.model.CityApartmentListModel;
import com.cyratia.app.carwash.services.model.CreatePlanModel;
import com.cyratia.app.carwash.services.model.DocumentUploadModel;
import com.cyratia.app.carwash.services.model.HomeIndexModel;
import com.cyratia.app.carwash.services.model.IndexModel;
import com.cyratia.app.carwash.services.model.KeyValueListModel;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.NewsListModel;
import com.cyratia.app.carwash.services.model.NotificationListModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.PlanListModel;
import com.cyratia.app.carwash.services.model.PostModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.PushNotificationModel;
import com.cyratia.app.carwash.services.model.RegisterModel;
import com.cyratia.app.carwash.services.model.SessionTypeTimingsListModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.services.model.UploadImageModel;
import com.cyratia.app.carwash.services.model.payment.TransactionDetailsModel;
import com.cyratia.app.carwash.services.model.payment.TransactionModel;
import com.cyratia.app.carwash.services.model.registration.OtpModel;

import org.json.JSONObject;

/**
 * One instance can serve many requests, but it keeps a single callback, so callers that need
 * separate listeners for overlapping requests need separate instances.
 */
public class ServicesMethodsManager {

    /**
     * Used only by parseResponse's log line; the postData and getData parameters named TAG shadow
     * it and are passed through to VolleyServices instead.
     */
    public static final String TAG = "ServicesMethodsMgr";

    /**
     * Both are fetched from the AppController singleton when this object is created, so
     * AppController must already be initialised; only the four-argument postData reads them.
     */
    GlobalFunctions globalFunctions = AppController.getInstance().getGlobalFunctions();
    GlobalVariables globalVariables = AppController.getInstance().getGlobalVariables();

    /**
     * Read inside the response callbacks at reply time, not captured at send time, which is why a
     * later setCallbacks call redirects replies still in flight.
     */
    private ServerResponseInterface mUiCallBack;

    /**
     * Every public method calls this before sending, so the listener passed to the most recent
     * call is the one that receives results and errors.
     */
    private void setCallbacks(ServerResponseInterface UiCallback) {
        this.mUiCallBack = UiCallback;
    }

    /**
     * Overload used by getGuestUserCreation (isCookieSave true) and sendOtp (false); unlike the
     * others, it decides about saving the cookie from the flag rather than from the model type.
     */
    private void postData(final Context context, final Object obj, String url, String appendUrl,String TAG, final boolean isCookieSave) {
        final VolleyServices request = new VolleyServices(context);
        request.setCallbacks(new VolleyServices.ResposeCallBack() {
            @Override
            public void OnSuccess(JSONObject response) {
                // Keep the session cookie returned by the server when requested
                if(isCookieSave)
                    GlobalFunctions.setSharedPreferenceString(context,GlobalVariables.SHARED_PREFERENCE_COOKIE,request.getCookie());
                // Runs after the cookie is stored, so any code reached from the success callback
                // already sees the new cookie in shared preferences.
                parseResponse(context,obj,response);
            }

            @Override
            public void OnFailure(int responseMessage) {
                // The int form carries a string resource id, which is resolved through the context
                // into readable text before reaching the UI.
                mUiCallBack.OnFailureFromServer(context.getString(responseMessage));
            }

            @Override
            public void OnFailure(String message) {
                mUiCallBack.OnFailureFromServer(message);
            }
        });
        // The request body is whatever the model's toString() returns, so each model is expected
        // to serialise itself to the JSON the endpoint reads.
        request.setBody(obj.toString());
        // appendUrl and TAG are forwarded unchanged; callers build appendUrl as a
        // "key=value&key=value" string or pass null.
        request.makeJsonPostRequest(context, url, appendUrl,TAG);
    }


    /**
     * Overload with an explicit appendUrl; callers include getTransaction, getTransactionDetail,
     * verifyOTP, forgotPassword and the id-based changePassword.
     */
    private void postData(final Context context, final Object obj, String url, String appendUrl,String TAG) {
        final VolleyServices request = new VolleyServices(context);
        request.setCallbacks(new VolleyServices.ResposeCallBack() {
            @Override
            public void OnSuccess(JSONObject response) {
                // The cookie is kept only for a HomeIndexModel request; getGuestUserCreation, the
                // one method here that builds a HomeIndexModel, goes through the flag-based
                // overload instead.
                if(obj instanceof HomeIndexModel)
                    GlobalFunctions.setSharedPreferenceString(context,GlobalVariables.SHARED_PREFERENCE_COOKIE,request.getCookie());
                parseResponse(context,obj,response);
            }

            @Override
            public void OnFailure(int responseMessage) {
                mUiCallBack.OnFailureFromServer(context.getString(responseMessage));
            }

            @Override
            public void OnFailure(String message) {
                mUiCallBack.OnFailureFromServer(message);
            }
        });
        request.setBody(obj.toString());
        request.makeJsonPostRequest(context, url, appendUrl,TAG);
    }

    /**
     * Overload without appendUrl: it always sends null for it, so the request is made against the
     * base url alone.
     */
    private void postData(final Context context, final Object obj, String url, String TAG) {
        final VolleyServices request = new VolleyServices(context);
        request.setCallbacks(new VolleyServices.ResposeCallBack() {
            @Override
            public void OnSuccess(JSONObject response) {
                if(obj instanceof HomeIndexModel)
                    globalFunctions.setSharedPreferenceString(context,globalVariables.SHARED_PREFERENCE_COOKIE,request.getCookie());
                parseResponse(context,obj,response);
            }

            @Override
            public void OnFailure(int responseMessage) {
                mUiCallBack.OnFailureFromServer(context.getString(responseMessage));
            }

            @Override
            public void OnFailure(String message) {
                mUiCallBack.OnFailureFromServer(message);
            }
        });
        request.setBody(obj.toString());
        // Passing null here is what lets the address, login, registration, profile and order
        // methods call without building a query string.
        request.makeJsonPostRequest(context, url,null,TAG);
    }

    /**
     * GET counterpart of postData; it still sets the model's toString() as the body, and for list
     * requests that model is a freshly made empty instance used mainly to select the parser.
     */
    private void getData(@NonNull final Context context, @NonNull final Object obj,@NonNull String url, @Nullable String appendUrl,@Nullable String TAG) {
        VolleyServices request = new VolleyServices(context);
        request.setCallbacks(new VolleyServices.ResposeCallBack() {
            @Override
            public void OnSuccess(JSONObject json) {
                // Logs the raw reply under a fixed "Response" tag before parsing, in addition to
                // the log parseResponse writes.
                Log.d("Response",json.toString());
                parseResponse(context,obj,json);
            }

            @Override
            public void OnFailure(int responseMessage) {
                mUiCallBack.OnFailureFromServer(context.getString(responseMessage));
            }

            @Override
            public void OnFailure(String message) {
                mUiCallBack.OnFailureFromServer(message);
            }
        });
        request.setBody(obj.toString());
        request.makeJsonGETRequest(context,url,appendUrl,TAG);
    }

    /**
     * Only the runtime type of objModel is used; its field values are never read, and a fresh
     * model is created for each parse attempt. Branches are checked top to bottom and the first
     * match wins. A type matching no branch, such as UploadImageModel, produces no callback at
     * all, so the UI would wait with no result or error.
     */
    private void parseResponse(@NonNull Context context,@NonNull Object objModel,@NonNull JSONObject response){
        Log.d(TAG,response.toString());
        if(objModel instanceof IndexModel){
            IndexModel indexModel = new IndexModel();
                // toObject returns false when the reply cannot fill that model, and that false is
                // what sends the generic ErrorResponseData message through OnError.
                if(indexModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(indexModel);
                else
                    mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof NotificationListModel){
            NotificationListModel notificationListModel = new NotificationListModel();
            if(notificationListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(notificationListModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }
        else if(objModel instanceof OtpModel){
            // An OTP reply is tried first as a StatusModel and only then as a ProfileModel, so a
            // reply that fits the status shape is never reported as a profile.
            StatusModel statusModel = new StatusModel();
            if(statusModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(statusModel);
            else{
                ProfileModel profileModel = new ProfileModel();
                if(profileModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(profileModel);
                else
                    mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));

            }
        }else if(objModel instanceof KeyValueListModel){
            KeyValueListModel listModel = new KeyValueListModel();
            if(listModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(listModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof LoginModel ||
                objModel instanceof ProfileModel || objModel instanceof HomeIndexModel ||
                objModel instanceof DocumentUploadModel){
            // Login, profile, guest creation and document upload replies share the
            // status-then-profile fallback; for example, a login reply that StatusModel rejects
            // but ProfileModel accepts reaches the caller as a ProfileModel, so callers check the
            // returned type.
            StatusModel statusModel = new StatusModel();
                if(statusModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(statusModel);
                else{
                    ProfileModel profileModel = new ProfileModel();
                    if(profileModel.toObject(response.toString()))
                        mUiCallBack.OnSuccessFromServer(profileModel);
                    else
                        mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
                }
        }else if(objModel instanceof RegisterModel || objModel instanceof StatusModel || objModel instanceof ChangePasswordModel || objModel instanceof PushNotificationModel){
            // Registration, status-only, password and push-token replies use the same two-step
            // fallback, which is why logout and getUserTransaction, both sent with a StatusModel,
            // may also return a ProfileModel.
            StatusModel statusModel = new StatusModel();
            if(statusModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(statusModel);
            else{
                ProfileModel profileModel = new ProfileModel();
                if(profileModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(profileModel);
                else
                    mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
            }
        }else if(objModel instanceof AddressModel){
            // Address writes try three shapes in turn: a full list, then one address, then a plain
            // status. addToAddress, updateAddress, deleteAddress and sendSelectedAddress can
            // therefore each return any of these three types.
            AddressListModel addressListModel = new AddressListModel();
            if(addressListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(addressListModel);
                else{
                AddressModel addressModel = new AddressModel();
                if(addressModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(addressModel);
                else{
                    StatusModel statusModel = new StatusModel();
                    if(statusModel.toObject(response.toString()))
                        mUiCallBack.OnSuccessFromServer(statusModel);
                    else{
                        mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
                    }
                }
            }
        }else if(objModel instanceof AddCarOptionsListModel){
            // Car option replies that are not an options list may still succeed as a StatusModel,
            // so OnError is reached only when both parses fail.
            AddCarOptionsListModel addCarOptionsListModel = new AddCarOptionsListModel();
            if(addCarOptionsListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(addCarOptionsListModel);
            else{
                StatusModel statusModel = new StatusModel();
                if(statusModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(statusModel);
                else{
                    mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
                }
            }
        }else if(objModel instanceof  SessionTypeTimingsListModel){
            // Same list-then-status fallback as the car options branch, applied to session timing
            // replies.
            SessionTypeTimingsListModel sessionTypeTimingsListModel = new SessionTypeTimingsListModel();
            if(sessionTypeTimingsListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(sessionTypeTimingsListModel);
            else{
                StatusModel statusModel = new StatusModel();
                if(statusModel.toObject(response.toString()))
                    mUiCallBack.OnSuccessFromServer(statusModel);
                else{
                    mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
                }
            }
        }else if(objModel instanceof AddressListModel){
            // Reached by getAddress; unlike the AddressModel branch there is no fallback, so any
            // reply that is not a list becomes OnError.
            AddressListModel addressListModel = new AddressListModel();
            if(addressListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(addressListModel);
            else{
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
            }
        }else if(objModel instanceof CreatePlanModel){
            // Single-shape branch: the reply must parse as a CreatePlanModel or the caller gets
            // OnError.
            CreatePlanModel createPlanModel = new CreatePlanModel();
            if(createPlanModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(createPlanModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else  if(objModel instanceof CityApartmentListModel){
              // getCityDetails lands here while getApartmentDetails lands in the next branch,
              // though both call the same endpoint; the model type alone decides how the reply is
              // read.
              CityApartmentListModel cityApartmentListModel = new CityApartmentListModel();
              if(cityApartmentListModel.toObject(response.toString()))
                  mUiCallBack.OnSuccessFromServer(cityApartmentListModel);
              else
                  mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof ApartmentListModel){
            // Single-shape branch for the apartment list, with no status fallback.
            ApartmentListModel apartmentListModel = new ApartmentListModel();
            if(apartmentListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(apartmentListModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof TransactionModel){
            // Both models are created up front, but the StatusModel parse runs only after the
            // transaction parse has returned false.
            TransactionModel transactionModel = new TransactionModel();
            StatusModel statusModel = new StatusModel();
            if(transactionModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(transactionModel);
            else if(statusModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(statusModel);
            else
            mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof  CarCostListModel){
            // Package cost replies must parse as CarCostListModel; there is no fallback.
            CarCostListModel carCostListModel = new CarCostListModel();
            if(carCostListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(carCostListModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof OrderSubmitModel || objModel instanceof CarRegisterModel){
             // Order submission, booking request and car number checks only ever yield a
             // StatusModel or an error.
             StatusModel status = new StatusModel();
            if(status.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(status);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof  NewsListModel){
            // News replies must parse as NewsListModel; there is no fallback.
            NewsListModel newsListModel = new NewsListModel();
            if(newsListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(newsListModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof PlanListModel || objModel instanceof PostModel){
            // Both the GET plan list and the paged PostModel request are read as a PlanListModel,
            // so getPlanList and getMyPlansList return the same type.
            PlanListModel planListModel = new PlanListModel();
            if(planListModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(planListModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }else if(objModel instanceof TransactionDetailsModel){
            // Transaction detail replies have no fallback, so any other shape becomes OnError.
            TransactionDetailsModel transactionDetailsModel = new TransactionDetailsModel();
            if(transactionDetailsModel.toObject(response.toString()))
                mUiCallBack.OnSuccessFromServer(transactionDetailsModel);
            else
                mUiCallBack.OnError(context.getString(R.string.ErrorResponseData));
        }
    }

    /**
     * The empty NewsListModel only selects the news parser in parseResponse; no query string is
     * added.
     */
    public void getNewsList(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new NewsListModel(),"http://203.0.113.10/service/app/version/v0_1/api/news_list.php",null,TAG);
    }

    /**
     * Same endpoint as getMyPlansList, but fetched by GET without the index and count fields that
     * the paged POST sends.
     */
    public void getPlanList(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new PlanListModel(),"http://203.0.113.10/service/app/version/v0_1/api/my_cars.php",null,TAG);
    }

    /**
     * Fetches index data with no parameters; the reply must fit IndexModel exactly.
     */
    public void getIndex(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new IndexModel(),"http://203.0.113.10/service/app/version/v0_1/api/get_index.php",null,TAG);
    }

    /**
     * The body is the caller's model as given; add and update send to the same endpoint in the
     * same form, so any difference between them comes only from the model's fields.
     */
    public void addToAddress(final Context context, @NonNull AddressModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/user_address.php",TAG);
    }

    /**
     * Identical request path to addToAddress, parsed through the three-step address fallback.
     */
    public void updateAddress(final Context context, @NonNull AddressModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/user_address.php",TAG);
    }

    /**
     * Uses a separate delete endpoint, but the reply is still parsed through the AddressModel
     * fallback chain.
     */
    public void deleteAddress(final Context context, @NonNull AddressModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/delete_user_address.php",TAG);
    }

    /**
     * Sends a fresh AddressListModel, so the reply goes to the list-only branch.
     */
    public void getAddress(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new AddressListModel(),"http://203.0.113.10/service/app/version/v0_1/api/get_address.php",null,TAG);
    }

    /**
     * Writes the device's unique id, system info and device type into the caller's LoginModel
     * before sending, so the caller's object is changed by this call.
     */
    public void loginUser(final Context context, LoginModel loginModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        loginModel.setUuid(GlobalFunctions.getUniqueID(context));
        loginModel.setSystemInfo(GlobalFunctions.getDevice());
        loginModel.setDeviceType(GlobalVariables.DEVICE_TYPE);
        postData(context,loginModel,"http://203.0.113.10/service/app/version/v0_1/api/login.php",TAG);
    }

    /**
     * Reply goes through the RegisterModel branch and comes back as StatusModel or ProfileModel.
     */
    public void registerUser(final Context context, RegisterModel registerModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,registerModel,"http://203.0.113.10/service/app/version/v0_1/api/registration.php",TAG);
    }

    /**
     * The empty StatusModel acts only as a type marker for parseResponse; its toString() is still
     * sent as the body.
     */
    public void logout(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new StatusModel(),"http://203.0.113.10/service/app/version/v0_1/api/logout.php",null,TAG);
    }

    /**
     * Posts to the same endpoint getProfile reads with GET; the posted ProfileModel determines the
     * change, and the reply is status-then-profile.
     */
    public void updateUser(final Context context, ProfileModel profileModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,profileModel,"http://203.0.113.10/service/app/version/v0_1/api/get_profile.php",TAG);
    }

    /**
     * GET version of the profile endpoint; a status-shaped reply is accepted before a
     * profile-shaped one.
     */
    public void getProfile(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new ProfileModel(),"http://203.0.113.10/service/app/version/v0_1/api/get_profile.php",null,TAG);
    }

    /**
     * Base-url form of the password change, without the id and user_type query that the longer
     * overload adds.
     */
    public void changePassword(final Context context, ChangePasswordModel changePasswordModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,changePasswordModel,"http://203.0.113.10/service/app/version/v0_1/api/change_password.php",TAG);
    }

    /**
     * Uses the explicit-appendUrl overload with null, which behaves like the base-url form and
     * does not store a cookie.
     */
    public void getTransaction(final Context context, TransactionModel transactionModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,transactionModel,"http://203.0.113.10/service/app/version/v0_1/api/order_transaction_id.php",null,TAG);
    }

    /**
     * The StatusModel marker routes this reply to the status-then-profile branch rather than to
     * the transaction parser.
     */
    public void getUserTransaction(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new StatusModel(),"http://203.0.113.10/service/app/version/v0_1/api/user_transaction_id.php",null,TAG);
    }

    /**
     * The caller's model carries the request fields; the reply must fit TransactionDetailsModel.
     */
    public void getTransactionDetail(final Context context, TransactionDetailsModel transactionDetailsModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,transactionDetailsModel,"http://203.0.113.10/service/app/version/v0_1/api/get_transaction_details.php",null,TAG);
    }

    /**
     * Builds the query from the StatusModel's extra value and the user type's int form; for
     * example, extra "15" and a type whose toInt() is 2 give "id=15&user_type=2".
     */
    public void changePassword(final Context context, ChangePasswordModel changePasswordModel, StatusModel statusModel, GlobalVariables.USER_TYPE user_type, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        String appendUrl = "id="+statusModel.getExtra();
        appendUrl = appendUrl != null ? appendUrl+"&" + "user_type="+user_type.toInt() : "user_type="+user_type.toInt();
        postData(context,changePasswordModel,"http://203.0.113.10/service/app/version/v0_1/api/change_password.php",appendUrl,TAG);
    }

    /**
     * Sends the push token model with no query string; the reply is status-then-profile.
     */
    public void sendPushNotificationID(final Context context, PushNotificationModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/user_push_token.php",null,TAG);
    }

    /**
     * The user type comes from GlobalFunctions.getUserType, so a type whose toInt() is 1 yields
     * "user_type=1" on the notifications request.
     */
    public void getNotification(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        String appendUrl = "user_type="+GlobalFunctions.getUserType(context).toInt();
        getData(context,new NotificationListModel(),"http://203.0.113.10/service/app/version/v0_1/api/get_notifications.php",appendUrl,TAG);
    }

    /**
     * Fills the device's unique id and system info into a new HomeIndexModel, and is the only
     * caller that sets isCookieSave to true, so a successful reply stores the server's cookie.
     */
    public void getGuestUserCreation(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        HomeIndexModel model = new HomeIndexModel();
        model.setUid(GlobalFunctions.getUniqueID(context));
        model.setSystem_info(GlobalFunctions.getDevice());
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/guest_user_creation.php",null,TAG,true);
    }

    /**
     * Passes isCookieSave false, so the OTP send never replaces the stored cookie; the
     * RegisterModel routes the reply to the status-then-profile branch.
     */
    public void sendOtp(final Context context, RegisterModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/send_otp.php",null,TAG,false);
    }

    /**
     * The OtpModel sends the reply to its own branch, which still yields StatusModel or
     * ProfileModel.
     */
    public void verifyOTP(final Context context, OtpModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/verify_otp.php",null,TAG);
    }

    /**
     * Removes the saved cookie from shared preferences before posting, and puts the model's user
     * type in the query, e.g. "user_type=2".
     */
    public void forgotPassword(final Context context, LoginModel  model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        String appendUrl = "user_type="+model.getUserType();
        GlobalFunctions.removeSharedPreferenceKey(context,GlobalVariables.SHARED_PREFERENCE_COOKIE);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/forgot_password.php",appendUrl,TAG);
    }

    /**
     * Shares the address endpoint with addToAddress and updateAddress, so the reply may be a list,
     * one address or a status.
     */
    public void sendSelectedAddress(final Context context, AddressModel  model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/user_address.php",null,TAG);
    }

    /**
     * The reply may come back as an options list or, failing that, a StatusModel.
     */
    public void getCarOptionsList(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new AddCarOptionsListModel(),"http://203.0.113.10/service/app/version/v0_1/api/add_car_options.php",null,TAG);
    }

    /**
     * Joins both values into one query by string concatenation; planType "1" and carType "3" give
     * "plan_type=1&car_type=3", and a null argument appears as the text "null".
     */
    public void getCarCostList(final Context context, String planType, String carType, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        String appendUrl = "plan_type="+planType;
            appendUrl = appendUrl != null ? appendUrl+"&" + "car_type="+carType : "car_type="+carType;
        getData(context,new CarCostListModel(),"http://203.0.113.10/service/app/version/v0_1/api/package.php",appendUrl,TAG);
    }

    /**
     * Reply is a timings list or, failing that, a StatusModel.
     */
    public void getSessionTypeTimingsList(final Context context, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new SessionTypeTimingsListModel(),"http://203.0.113.10/service/app/version/v0_1/api/session_type_timings.php",null,TAG);
    }

    /**
     * The caller's appendUrl is sent as given, so it must already be a complete "key=value" query.
     */
    public void getCityDetails(final Context context, String appendUrl, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        getData(context,new CityApartmentListModel(),"http://203.0.113.10/service/app/version/v0_1/api/city_apartment_list.php",appendUrl,TAG);
    }

    /**
     * Same endpoint as getCityDetails but without a query, and parsed as ApartmentListModel
     * instead.
     */
    public void getApartmentDetails(final Context context,  ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
            getData(context,new ApartmentListModel(),"http://203.0.113.10/service/app/version/v0_1/api/city_apartment_list.php",null,TAG);
    }

    /**
     * CarRegisterModel replies only ever become a StatusModel or an error.
     */
    public void submitCarRegNumber(final Context context, CarRegisterModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/check_car.php",TAG);
    }

    /**
     * Submission and the booking request below differ only in endpoint; both reply as StatusModel.
     */
    public void submitOrder(final Context context, OrderSubmitModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/submit_order.php",TAG);
    }

    /**
     * Same model and parsing as submitOrder, sent to the booking request endpoint.
     */
    public void submitOrderRequest(final Context context, OrderSubmitModel model, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/request_fo_booking.php",TAG);
    }

    /**
     * Sets offsets as the model's index and limit as its count; for example, offsets 10 and limit
     * 10 would request the next ten plans after the first ten.
     */
    public void getMyPlansList(final Context context, @NonNull int offsets, @NonNull int limit, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        PostModel model = new PostModel();
        model.setIndex(offsets);
        model.setCount(limit);
        postData(context,model,"http://203.0.113.10/service/app/version/v0_1/api/my_cars.php",null,TAG);
    }

    /**
     * Same endpoint and model as updateUser; only the fields the caller filled in the ProfileModel
     * differ.
     */
    public void profileImageUpdate(final Context context, final ProfileModel profileModel, ServerResponseInterface callBack, String TAG){
        setCallbacks(callBack);
        postData(context,profileModel,"http://203.0.113.10/service/app/version/v0_1/api/get_profile.php",TAG);
    }

    public void uploadImage(final Context context, final UploadImageModel model, GlobalVariables.IMAGE_UPLOAD_TYPE type, ServerResponseInterface callBack, String TAG)
    {
        setCallbacks(callBack);

    }

}
