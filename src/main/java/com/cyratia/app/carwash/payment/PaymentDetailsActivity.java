/*
 * Runs the payment for a plan in the gateway's web view and reports the server's verdict on it.
 * onCreate reads a plan and a confirmation flag from the intent and asks the server for a
 * transaction: a registration transaction when the flag is true, otherwise a numbered transaction
 * for the plan's order detail. The answer's id is stored in transactionDetailModel, and the
 * gateway screen is opened with order, amount, billing and callback extras. When that screen
 * returns RESULT_OK, the transaction's details are fetched by that id, and their status chooses a
 * success or cancellation dialog that finishes the screen. transactionDetailModel is saved across
 * recreation, and a static reference to the running instance lets the static closeThisActivity
 * finish it.
 */
package com.cyratia.app.carwash.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.avenues.lib.activity.WebViewActivity;
import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.PlanModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.services.model.payment.PaymentModeListModel;
import com.cyratia.app.carwash.services.model.payment.PaymentModeModel;
import com.cyratia.app.carwash.services.model.payment.TransactionDetailsModel;
import com.cyratia.app.carwash.services.model.payment.TransactionModel;
import com.cyratia.app.carwash.view.AlertDialog;

public class PaymentDetailsActivity extends AppCompatActivity {

    /**
     * Extra keys written by newInstance and read back in onCreate; the private key below is used
     * only for the saved instance state.
     */
    public static final String BUNDLE_ORDER_DETAIL_ACTIVITY_CONFIRMATION_STATUS = "BundleOrderDetailActivityConfirmationStatus";
    public static final String BUNDLE_PAYMENT_PLAN_MODEL = "BundlePaymentPlanModel";
    /**
     * Key under which transactionDetailModel survives recreation, so onActivityResult still knows
     * which transaction to look up.
     */
    private static final String BUNDLE_TRANSACTION_DETAIL_MODEL = "BundleTransactionDetailModel";

    private static final String TAG = PaymentDetailsActivity.class.getSimpleName();
    /**
     * Static so the static closeThisActivity can reach the running screen; it is set in onCreate
     * and cleared in onDestroy.
     */
    private static Activity activity = null;
    /**
     * Copied from the intent in onCreate; true sends the flow through
     * getRegistartionTransactionNumber and the status-model branch of ccAvenuePayment, false
     * through getTransactionNumber and the transaction-model branch.
     */
    private static boolean confirmation_status = false;
    GlobalFunctions globalFunctions;
    GlobalVariables globalVariables;
    int mResourceID;
    View mainView;
    int titleResourseID;
    Context context = null;
    Window window = null;
    StatusModel statusModel;
    private LayoutInflater layoutInflater;
    private PlanModel orderModel;
    PaymentModeListModel onlinePaymentModes = null;
    PaymentModeModel selectedPaymentMode = null;
    TransactionModel transactionModel;
    /**
     * Carries the gateway order id, set before the gateway opens, and later holds the server's
     * details for that transaction.
     */
    TransactionDetailsModel transactionDetailModel = null;
    ProfileModel profile;
    ProfileModel detail;
    String mTitle;

    GlobalVariables.PAYMENT_TYPE paymentSelected;
    Toolbar toolbar;
    ActionBar actionBar;
    TextView toolbar_title;

    private static final String GST_DETAILS = "GST Details";

    /**
     * The plan travels as a Serializable extra, so PlanModel must stay Serializable; the returned
     * intent is what onCreate expects to find in getIntent.
     */
    public static Intent newInstance(Context context, PlanModel planModel, boolean confirmation_status) {
        Intent intent = new Intent(context, PaymentDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_ORDER_DETAIL_ACTIVITY_CONFIRMATION_STATUS, confirmation_status);
        bundle.putSerializable(BUNDLE_PAYMENT_PLAN_MODEL, planModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        // These fields are assigned before any server call starts, because every callback below
        // uses activity, context and globalFunctions.
        activity = PaymentDetailsActivity.this;
        context = PaymentDetailsActivity.this;
        window = getWindow();
        layoutInflater = activity.getLayoutInflater();
        globalFunctions = AppController.getInstance().getGlobalFunctions();
        globalVariables = AppController.getInstance().getGlobalVariables();
        profile = GlobalFunctions.getProfile(context);
        paymentSelected = GlobalVariables.PAYMENT_TYPE.ONLINE;

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The padding equals the status bar height because the window flags set below let the
        // layout draw under the status bar.
        toolbar.setPadding(0, GlobalFunctions.getStatusBarHeight(context), 0, 0);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setContentInsetsAbsolute(0, 0);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.payment));

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // On API 19 and 20 only the translucent flag is set; from API 21 it is cleared and a
        // transparent status bar colour is used instead, giving the same look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            globalFunctions.setTranslucentStatusFlag(window, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            globalFunctions.setTranslucentStatusFlag(window, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Messages from displayMessaage in the server callbacks are anchored to this view.
        mainView = toolbar_title;

        // Without these extras orderModel stays null and the flag false, so ValidateInput starts
        // no request and the screen stays empty.
        if (getIntent() != null) {
            orderModel = (PlanModel) getIntent().getSerializableExtra(BUNDLE_PAYMENT_PLAN_MODEL);
            confirmation_status = getIntent().getBooleanExtra(BUNDLE_ORDER_DETAIL_ACTIVITY_CONFIRMATION_STATUS, false);
        }

        // A screen recreated while the gateway is open keeps the transaction it started, so the
        // gateway's answer is looked up for it and no second payment is started
        if (savedInstanceState != null) {
            transactionDetailModel = (TransactionDetailsModel) savedInstanceState.getSerializable(BUNDLE_TRANSACTION_DETAIL_MODEL);
        }
        // Only a fresh start requests a transaction; a restored screen waits for onActivityResult
        // instead.
        if (transactionDetailModel == null) {
            ValidateInput(confirmation_status);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a screen destroyed while the gateway is open can still pass the transaction id
        // to getTransactionDetails after recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_TRANSACTION_DETAIL_MODEL, transactionDetailModel);
    }




    /**
     * With the flag true no plan data is needed and the registration transaction is requested.
     * Otherwise a new TransactionModel gets the plan's order detail id, or no id when that is
     * null, and is sent to getTransactionNumber. When orderModel is null nothing is requested.
     */
    private void ValidateInput(boolean confirmation_status) {
        if (confirmation_status) {
            getRegistartionTransactionNumber(context);
        } else {
            TransactionModel transaction = new TransactionModel();

            if (orderModel != null) {
                if (orderModel.getOrderDetailId() != null) {
                    transaction.setId(orderModel.getOrderDetailId());
                }
                getTransactionNumber(context, transaction);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's back arrow is handled; returning false leaves the item unconsumed for
        // the framework's normal handling.
        if (menuItem.getItemId() == android.R.id.home) {
            closeThisActivity();
        }
        return false;
    }




    /**
     * Finishes whichever instance the static field holds; after onDestroy has cleared it, the call
     * does nothing.
     */
    public static void closeThisActivity() {
        if (activity != null) {
            activity.finish();
        }
    }



    /**
     * The transaction number becomes the id that onActivityResult later sends to
     * getTransactionDetails, so it must be set before the gateway opens. Passing a null status
     * model matches the false branch of ccAvenuePayment, which is the branch this path reaches,
     * because ValidateInput calls getTransactionNumber only when the flag is false.
     */
    private void sendToPayment(TransactionModel transactionModel, TransactionModel order) {
        if (this.transactionDetailModel == null) {
            this.transactionDetailModel = new TransactionDetailsModel();
        }
        this.transactionDetailModel.setId(transactionModel.getTransactionNumber());
        ccAvenuePayment(transactionModel, order, null, confirmation_status);
    }

    /**
     * The order id comes from the status model's extra field. When the flag is false no gateway is
     * opened and every activity is closed instead, so the id set here is never used on that
     * branch.
     */
    private void sendToInitialPayment(StatusModel statusModel, boolean confirmation_status) {
        if (this.transactionDetailModel == null) {
            this.transactionDetailModel = new TransactionDetailsModel();
        }
        this.transactionDetailModel.setId(statusModel.getExtra());
        if (confirmation_status) {
            ccAvenuePayment(null, null, statusModel, confirmation_status);
        } else {
            globalFunctions.closeAllActivities();
        }
    }

    /**
     * The arguments used depend on the flag. When it is true, statusModel must be non-null and
     * supplies the order id, while the stored profile supplies merchant_param1 and the amount.
     * When it is false, transactionModel and orderModel must be non-null and supply the
     * transaction number, order id and grand total. For example, sendToPayment passes
     * (transaction, order, null, false), so only the else branch reads its arguments.
     */
    private void ccAvenuePayment(TransactionModel transactionModel, TransactionModel orderModel, StatusModel statusModel, boolean confirmation_status) {

        Intent intent = new Intent(this, WebViewActivity.class);

        intent.putExtra("access_code", getString(R.string.CCA_ACCESS_CODE));
        intent.putExtra("merchant_id", getString(R.string.CCA_MERCHANT_ID));

        if (confirmation_status) {
            intent.putExtra("order_id", statusModel.getExtra());
            intent.putExtra("merchant_param1", GlobalFunctions.getProfile(context).getId());
            intent.putExtra("amount", GlobalFunctions.getProfile(context).getAmount());
            intent.putExtra("currency", getString(R.string.CCA_CURRENCY));
        } else {
            intent.putExtra("order_id", transactionModel.getTransactionNumber());
            intent.putExtra("merchant_param1", orderModel.getId());
            intent.putExtra("amount", transactionModel.getGrandTotal());
            intent.putExtra("currency", getString(R.string.CCA_CURRENCY));
        }

        // orderModel is non-null only on the plan path, and the confirmation block below adds the
        // same billing extras, so both paths send a billing name and country.
        if (orderModel != null) {
            intent.putExtra("billing_name", profile.getFullname());
            intent.putExtra("billing_country", "India");
        }

        if (confirmation_status) {
            // The null check keeps transactionDetailModel non-null for onActivityResult even if
            // this method is reached with it unset.
            if (this.transactionDetailModel == null) {
                this.transactionDetailModel = new TransactionDetailsModel();
            }
            intent.putExtra("billing_name", profile.getFullname());
            intent.putExtra("billing_country", "India");
        }
        // The email is read from the stored profile on both paths, not from the profile field
        // captured in onCreate.
        intent.putExtra("billing_email", GlobalFunctions.getProfile(context).getEmail());

        // Server pages handed to the gateway web view for its redirect, cancel and RSA key steps.
        intent.putExtra("redirect_url", "http://203.0.113.23/car_spa/app/version/v0_1/payment/success.php");
        intent.putExtra("cancel_url", "http://203.0.113.23/car_spa/app/version/v0_1/payment/failure_transaction.php");
        intent.putExtra("rsa_key_url", "http://203.0.113.23/car_spa/app/version/v0_1/payment/GetRSA.php");

        // 225 is the request code for the CCAvenue payment screen
        startActivityForResult(intent, 225);
    }

    /**
     * Shows a progress dialog and asks the server for a transaction number for the given order.
     * Each callback first checks isFinishing, so a screen already closing neither hides progress
     * nor opens the gateway or a dialog. On success the answer is kept in transactionModel and
     * passed on to sendToPayment together with the request's order.
     */
    public void getTransactionNumber(Context context, TransactionModel order) {
        globalFunctions.showProgress(activity, getString(R.string.loading));
        ServicesMethodsManager managerObj = new ServicesMethodsManager();

        managerObj.getTransaction(context, order, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    Log.d(TAG, "Response : " + response.toString());
                    try {
                        // Any other answer type fails this cast. A StatusModel is then shown as a
                        // dialog carrying the server's message and the screen stays open; an
                        // answer of any other type is dropped with no message.
                        transactionModel = (TransactionModel) response;
                        sendToPayment(transactionModel, order);
                    } catch (Exception e) {
                        if (response instanceof StatusModel) {
                            StatusModel status = (StatusModel) response;
                            final AlertDialog alertDialog = new AlertDialog(context);
                            alertDialog.setCancelable(false);
                            alertDialog.setIcon(R.drawable.app_icon);
                            alertDialog.setTitle(getString(R.string.app_name));
                            alertDialog.setMessage(status.getMessage());
                            alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void OnFailureFromServer(String message) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    // Failures and errors are shown against mainView and the screen stays open, so
                    // the user can leave with the back arrow.
                    globalFunctions.displayMessaage(activity, mainView, message);
                    Log.d(TAG, "Failure : " + message);
                }
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    globalFunctions.displayMessaage(activity, mainView, error);
                    Log.d(TAG, "Error : " + error);
                }
            }
        }, "Get Transaction Number");
    }

    /**
     * Same request pattern as getTransactionNumber, but it asks for the user's own transaction
     * with no order and expects a StatusModel whose extra holds the order id. Its success path
     * goes to sendToInitialPayment with the static confirmation flag.
     */
    public void getRegistartionTransactionNumber(Context context) {
        globalFunctions.showProgress(activity, getString(R.string.loading));
        ServicesMethodsManager managerObj = new ServicesMethodsManager();

        managerObj.getUserTransaction(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    Log.d(TAG, "Response : " + response.toString());
                    try {
                        statusModel = (StatusModel) response;
                        sendToInitialPayment(statusModel, confirmation_status);
                    } catch (Exception e) {
                        // A StatusModel reaches this block only if sendToInitialPayment throws
                        // after the cast succeeded; any other answer type fails the cast and is
                        // dropped here without a dialog.
                        if (response instanceof StatusModel) {
                            StatusModel status = (StatusModel) response;
                            final AlertDialog alertDialog = new AlertDialog(context);
                            alertDialog.setCancelable(false);
                            alertDialog.setIcon(R.drawable.app_icon);
                            alertDialog.setTitle(getString(R.string.app_name));
                            alertDialog.setMessage(status.getMessage());
                            alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void OnFailureFromServer(String message) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    globalFunctions.displayMessaage(activity, mainView, message);
                    Log.d(TAG, "Failure : " + message);
                }
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    globalFunctions.displayMessaage(activity, mainView, error);
                    Log.d(TAG, "Error : " + error);
                }
            }
        }, "Get Transaction Number");
    }

    /**
     * Turns the server's answer about a finished gateway visit into one dialog. A
     * TransactionDetailsModel replaces the stored one, and its status picks the success or
     * cancellation message; both buttons refresh the profile and finish the screen. A StatusModel
     * shows the server's message and finishes without refreshing the profile. Any other type shows
     * nothing and leaves the screen open.
     */
    private void afterPaymentTransaction(Object responseObject) {

        if (responseObject instanceof TransactionDetailsModel) {
            this.transactionDetailModel = (TransactionDetailsModel) responseObject;
            if (this.transactionDetailModel.isStatus()) {
                final AlertDialog alertDialog = new AlertDialog(context);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(getString(R.string.tansaction_successful_message));
                alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish only schedules the close, so the profile request and the dismiss
                        // still run; the cancellation button below does the same steps in the
                        // opposite order.
                        closeThisActivity();
                        getProfile();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                final AlertDialog alertDialog = new AlertDialog(context);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(getString(R.string.tansaction_cancelled_message));
                alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        getProfile();
                        closeThisActivity();
                    }
                });
                alertDialog.show();
            }
        } else if (responseObject instanceof StatusModel) {
            StatusModel statusModel = (StatusModel) responseObject;
            final AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.setCancelable(false);
            alertDialog.setIcon(R.drawable.app_icon);
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(statusModel.getMessage());
            alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    closeThisActivity();
                }
            });
            alertDialog.show();

        }
    }

    /**
     * The argument carries the id set in sendToPayment or sendToInitialPayment, or restored in
     * onCreate. Its answer goes to afterPaymentTransaction only while the screen is not finishing,
     * so a closing screen shows no result dialog.
     */
    public void getTransactionDetails(Context context, TransactionDetailsModel transaction) {
        globalFunctions.showProgress(activity, getString(R.string.loading));
        ServicesMethodsManager managerObj = new ServicesMethodsManager();

        managerObj.getTransactionDetail(context, transaction, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    Log.d(TAG, "Response : " + response.toString());
                    afterPaymentTransaction(response);
                }
            }

            @Override
            public void OnFailureFromServer(String message) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    globalFunctions.displayMessaage(activity, mainView, message);
                    Log.d(TAG, "Failure : " + message);
                }
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    globalFunctions.hideProgress();
                    globalFunctions.displayMessaage(activity, mainView, error);
                    Log.d(TAG, "Error : " + error);
                }
            }
        }, "Get_transaction_details");
    }

    /**
     * Runs without progress or isFinishing checks because it is started as the screen closes; a
     * successful answer replaces the stored profile through setProfile, while failures and errors
     * are only logged.
     */
    private void getProfile() {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.getProfile(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                Log.d(TAG, "Response : " + response.toString());
                ProfileModel profile = (ProfileModel) response;
                GlobalFunctions.setProfile(context, profile);
            }

            @Override
            public void OnFailureFromServer(String message) {
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String Error) {
                Log.d(TAG, "Error : " + Error);
            }
        }, "Get Profile");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 225 matches the request code in ccAvenuePayment. On RESULT_OK the outcome comes from the
        // server's transaction details, not from the result code. On RESULT_CANCELED a
        // cancellation dialog finishes the screen. Any other result code leaves the screen open
        // with no message.
        if (requestCode == 225) {
            if (resultCode == RESULT_OK) {
                getTransactionDetails(context, transactionDetailModel);
            } else if (resultCode == RESULT_CANCELED) {
                final AlertDialog alertDialog = new AlertDialog(context);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(getString(R.string.tansaction_cancelled_message));
                alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        closeThisActivity();
                    }
                });
                alertDialog.show();
            }
        }
        // Runs after the handling above for every request code, so results for other requests
        // still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onDestroy() {
        // Once cleared, closeThisActivity can no longer reach this destroyed instance through the
        // static field.
        if (activity != null) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen; closeThisActivity then calls finish on
        // the instance held in the static field, normally this same one.
        super.onBackPressed();
        closeThisActivity();
    }
}
