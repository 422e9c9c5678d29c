/*
 * Shows the home screen, with four image buttons and a payment banner, and holds an unpaid user at
 * a payment prompt. On creation it reads the stored profile and runs the payment check. Each
 * resume then fetches the profile from the server, stores it and runs the same check again.
 * Tapping a button first highlights it through setButtonImageResource, then runs its action 100 ms
 * later. The payment dialog leads either to the payment screen or to logout, which clears the
 * session and restarts the app.
 */
package com.cyratia.app.carwash.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.news_list.NewsMainActivity;
import com.cyratia.app.carwash.payment.PaymentDetailsActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

public class HomeFragment extends Fragment {

    /**
     * Used both as the log tag and as the tag looked up in the fragment manager in onResume and
     * onPause.
     */
    public static final String TAG = "HomeFragment";
    public static final String BUNDEL_HOME_EVENTS = "Home";
    Activity activity;

    ImageView connect_iv, news_iv, report_iv, referral_iv, shopIn_iv;
    Button pay_btn;
    LinearLayout payment_ll;
    TextView payment_tv;

    View mainView;
    /**
     * Filled only by shareReferralCode, from the stored profile.
     */
    ProfileModel detail = null;

    //Global Functions and Variables
    GlobalFunctions globalFunctions;
    GlobalVariables globalVariables;

    /**
     * The same host object as activity, set in onCreateView; every method below dereferences it,
     * so they assume onCreateView has already run.
     */
    Context context;
    /**
     * Holds the last stored profile; checkPaymentStatus reloads it from storage on each call.
     */
    ProfileModel profile = null;
    /**
     * The most recent payment dialog, kept so openPaymentAlertDialog can tell whether one is
     * already on screen.
     */
    AlertDialog paymentAlertDialog = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here; container only supplies layout parameters, and the fragment manager
        // adds the returned view.
        View view = inflater.inflate(R.layout.fragment_home_main, container, false);
        activity = getActivity();
        context = activity;
        setHasOptionsMenu(true);

        //get Global Functions and Variables
        globalFunctions = AppController.getInstance().getGlobalFunctions();
        globalVariables = AppController.getInstance().getGlobalVariables();
        // Read from local storage, not the server, so it can be stale until getProfile in onResume
        // refreshes it.
        profile = globalFunctions.getProfile(context);

        connect_iv = (ImageView) view.findViewById(R.id.fragment_home_main_connect_iv);
        news_iv = (ImageView) view.findViewById(R.id.fragment_home_main_connect_news_iv);
        report_iv = (ImageView) view.findViewById(R.id.fragment_home_main_report_iv);
        referral_iv = (ImageView) view.findViewById(R.id.fragment_home_main_connect_referral_iv);
        payment_tv = (TextView) view.findViewById(R.id.fragment_home_main_connect_payment_tv);
        payment_ll = (LinearLayout) view.findViewById(R.id.fragment_home_main_payment_ll);
        pay_btn = (Button) view.findViewById(R.id.fragment_home_main_payment_pay_btn);


        // Kept so validateOutput can show the logout message against this view.
        mainView = view;

        // Runs on the stored profile before any network request, so an unpaid user gets the dialog
        // at once; onResume repeats the check after a fresh fetch.
        checkPaymentStatus();

        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same screen and arguments as the dialog's pay button.
                Intent intent = PaymentDetailsActivity.newInstance(context, null, true);
                context.startActivity(intent);
            }
        });

        connect_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The highlight is applied at once, and the action runs 100 ms later on this
                // thread's Handler, so the glow is visible before anything else happens.
                setButtonImageResource(context.getString(R.string.connect));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        });

        news_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setButtonImageResource(context.getString(R.string.news));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        news_iv.setImageResource(R.drawable.ic_news_glow);
                        Intent intent = NewsMainActivity.newInstance(context);
                        startActivity(intent);
                    }
                }, 100);

            }
        });

        report_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setButtonImageResource(context.getString(R.string.report));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        report_iv.setImageResource(R.drawable.ic_report_glow);
                    }
                }, 100);
            }
        });

        referral_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setButtonImageResource(context.getString(R.string.referral));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        referral_iv.setImageResource(R.drawable.ic_referral_glow);
                        // Runs after the delay, so the share sheet opens with the referral icon
                        // already lit.
                        shareReferralCode();
                    }
                }, 100);
            }
        });
        return view;
    }

    /**
     * Compares the paid flag case-insensitively. "0" hides the banner and opens the fee dialog.
     * For example, an amount of "500" gives "Kindly pay " + rupee + "500 to use our service as
     * Registration fee". "1" only hides the banner. A null flag, any other value or a null profile
     * leaves the banner as the layout set it.
     */
    private void checkPaymentStatus() {
        profile = globalFunctions.getProfile(context);
        if (profile != null) {
            if (profile.getPaid() != null && profile.getPaid().equalsIgnoreCase("0")) {
                payment_ll.setVisibility(View.GONE);
                String msg = "Kindly pay " + context.getString(R.string.rupee) + profile.getAmount()
                        + " to use our service as Registration fee";
                openPaymentAlertDialog(context, msg);
            } else if (profile.getPaid() != null && profile.getPaid().equalsIgnoreCase("1")) {
                payment_ll.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Not cancelable, so the only ways out are paying or logging out. While one is open, a later
     * check opens no second one.
     */
    private void openPaymentAlertDialog(final Context context, String msg) {
        if (paymentAlertDialog != null && paymentAlertDialog.isShowing())
            return;
        final AlertDialog alertDialog = new AlertDialog(context);
        // Stored before show(), so the guard above sees this dialog on the next check.
        paymentAlertDialog = alertDialog;
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(getString(R.string.pay_now), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the payment screen starts; when the user returns, onResume
                // fetches the profile again and reopens the dialog if the flag is still "0".
                alertDialog.dismiss();
                Intent intent = PaymentDetailsActivity.newInstance(context, null, true);
                context.startActivity(intent);

            }
        });
        alertDialog.setNegativeButton(getString(R.string.logout), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                logoutUser(context);
            }
        });
        alertDialog.show();
    }

    private void shareReferralCode() {
        // The referral part is added only when context is non-null. For example, a code of ABC1
        // adds "'ABC1' referral code to get " + rupee + "10 credit for your Service." then a new
        // line and the store link.
        String message = "Hi,I am using " + context.getString(R.string.app_name) + " app for daily waterless Car wash.Install app & use ";
        if (context != null) {
            detail = globalFunctions.getProfile(context);
            message = message + "'" + detail.getReferralCode() + "' referral code to get " + context.getString(R.string.rupee) + "10 credit for your Service.\n";
            message = message + "https://play.google.com/store/apps/details?id=com.cyratia.app.carwash";
        }
        GlobalFunctions.shareLinkwithFriends(context, "Share Via", message, "");
    }

    /**
     * Matches buttonName against the resource labels, case-insensitively. The matched icon gets
     * its glow drawable and the other three are reset, so at most one glows; an unmatched name
     * changes nothing.
     */
    private void setButtonImageResource(String buttonName) {
        if (buttonName.equalsIgnoreCase(context.getString(R.string.connect))) {
            connect_iv.setImageResource(R.drawable.ic_connect_glow);
            news_iv.setImageResource(R.drawable.ic_news);
            report_iv.setImageResource(R.drawable.ic_report);
            referral_iv.setImageResource(R.drawable.ic_referral);
        } else if (buttonName.equalsIgnoreCase(context.getString(R.string.news))) {
            news_iv.setImageResource(R.drawable.ic_news_glow);
            connect_iv.setImageResource(R.drawable.ic_connect);
            report_iv.setImageResource(R.drawable.ic_report);
            referral_iv.setImageResource(R.drawable.ic_referral);
        } else if (buttonName.equalsIgnoreCase(context.getString(R.string.report))) {
            report_iv.setImageResource(R.drawable.ic_report_glow);
            news_iv.setImageResource(R.drawable.ic_news);
            connect_iv.setImageResource(R.drawable.ic_connect);
            referral_iv.setImageResource(R.drawable.ic_referral);
        } else if (buttonName.equalsIgnoreCase(context.getString(R.string.referral))) {
            referral_iv.setImageResource(R.drawable.ic_referral_glow);
            report_iv.setImageResource(R.drawable.ic_report);
            news_iv.setImageResource(R.drawable.ic_news);
            connect_iv.setImageResource(R.drawable.ic_connect);
        }
    }

    private void logoutUser(final Context context) {
        // The progress indicator shown here is hidden by each of the three callbacks. On failure
        // or error only a toast appears, and the user stays logged in with the payment dialog
        // already dismissed.
        GlobalFunctions.showProgress(context, getString(R.string.logingout));
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.logout(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object objects) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + objects.toString());
                validateOutput(objects);
            }

            @Override
            public void OnFailureFromServer(String msg) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failure : " + msg);
            }

            @Override
            public void OnError(String msg) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error : " + msg);
            }
        }, "Logout_User");
    }

    private void validateOutput(Object objects) {
        // Any other response type is ignored, so the session is kept and the app is not restarted.
        if (objects instanceof StatusModel) {
            StatusModel statusModel = (StatusModel) objects;
            GlobalFunctions.displayMessaage(context, mainView, statusModel.getMessage());
            statusModel.isStatus();
            // The local session is cleared whatever status the server returns
            GlobalFunctions.closeAllActivities();
            GlobalFunctions.logoutApplication(context);
            // Runs last, after the other activities are closed and the stored login is cleared, so
            // the app restarts logged out.
            MainActivity.RestartEntireApp(context);
        }
    }

    @Override
    public void onResume() {
        ((MainActivity) activity).setTitle("", 0, 0);
        super.onResume();

        if (getFragmentManager().findFragmentByTag(HomeFragment.TAG) != null) {
            getFragmentManager().findFragmentByTag(HomeFragment.TAG).getRetainInstance();
        }
        // Called on every resume, including the first one right after onCreateView.
        getProfile();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getFragmentManager().findFragmentByTag(HomeFragment.TAG) != null) {
            // Keeps the fragment registered under TAG alive across configuration changes once it
            // has been paused.
            getFragmentManager().findFragmentByTag(HomeFragment.TAG).setRetainInstance(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Failures are only logged, and the stored profile is kept. On success the stored profile is
     * replaced before the payment check runs again. That check opens the dialog again, once it has
     * been closed, while the flag still reads "0".
     */
    private void getProfile( ) {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.getProfile(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object objects) {
                Log.d(TAG, "Response : " + objects.toString());
                // The response is cast without a type check, so it must be a ProfileModel.
                ProfileModel userModel = (ProfileModel) objects;
                // Stored before the check because checkPaymentStatus reads the profile from
                // storage, not from this response.
                globalFunctions.setProfile(context, userModel);
                checkPaymentStatus();
            }

            @Override
            public void OnFailureFromServer(String msg) {
                Log.d(TAG, "Failure : " + msg);
            }

            @Override
            public void OnError(String msg) {
                Log.d(TAG, "Error : " + msg);
            }
        }, "Get Profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
