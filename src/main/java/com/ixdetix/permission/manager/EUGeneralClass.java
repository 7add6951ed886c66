/*
 * Shared screen helpers: rating and sharing the app through its store listing, checking
 * connectivity, producing the current date and time as text, showing typed toasts, and building
 * the rate, exit and ad-consent dialogs. RateApp and ShareApp both build the listing link from
 * EUGeneralHelper.rate_url plus the package name, and both clear EUGeneralHelper.is_show_open_ad.
 * The consent dialog writes its answer through FastSave, so FastSave must already be initialised.
 * Several methods store the last context they were given in the static mContext field.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EUGeneralClass {
    /**
     * Filled by GetCurrentDateTime and left holding the last values until it runs again.
     */
    public static SimpleDateFormat df, sdf, sdt;
    public static String current_date_time,current_date,current_time;
    public static Date current_datetime;
    public static boolean is_online;
    /**
     * Static, so the constructor, RateApp and ShareApp all overwrite one shared context that every
     * caller sees.
     */
    private static Context mContext;
    private static String TAG="EUGeneralClass: ";

    public EUGeneralClass(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Any exception, such as a layout view not found, is printed and swallowed, so the caller gets
     * no signal that no dialog appeared.
     */
    public static void RateApp(Context mContext) {
        try {
            EUGeneralClass.mContext = mContext;
            String app_link = EUGeneralHelper.rate_url + EUGeneralClass.mContext.getPackageName();
            EUGeneralHelper.is_show_open_ad = false;
            ConformRateDialog(EUGeneralClass.mContext, app_link, "Rate Our App", "If you are enjoy using our app. Would you mind rating us on Play Store.");
        } catch (Exception mEx) {
            mEx.printStackTrace();
        }
    }

    public static void ShareApp(Context mContext) {
        try {
            EUGeneralClass.mContext = mContext;
            // The subject is the app name plus a colon, and the body repeats it with the listing
            // link on the next line.
            String message = EUGeneralClass.mContext.getResources().getString(R.string.app_name) + " :";
            String app_link = EUGeneralHelper.rate_url + EUGeneralClass.mContext.getPackageName();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\n" + app_link);
            // Wrapping the intent in a chooser makes the system list the apps that accept plain
            // text and ask each time.
            EUGeneralClass.mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            EUGeneralHelper.is_show_open_ad = false;
        } catch (Exception mEx) {
            mEx.printStackTrace();
        }
    }

    /**
     * On API 23 and later, online means an active network whose capabilities include Wi-Fi,
     * cellular, Ethernet or Bluetooth transport. Older releases use the NetworkInfo connected
     * flag. Either way it reports that a transport exists, not that the internet is reachable.
     */
    public static Boolean isOnline(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = conMgr.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = conMgr.getNetworkCapabilities(nw);
            return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
    }

    /**
     * Formats now to minute precision, then parses that text back into current_datetime, so
     * seconds are dropped, and derives current_date and current_time from it. A parse failure is
     * printed, and the last formatted string is still returned.
     */
    public static String GetCurrentDateTime() {
        try {
            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());

            // 12-hour hh goes with the AM/PM marker, so an afternoon time shows as, for example,
            // "02:07 PM".
            df = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
            current_date_time = df.format(c.getTime());
            current_datetime = df.parse(current_date_time);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            sdt = new SimpleDateFormat("hh:mm aa");
            current_date = sdf.format(current_datetime);
            current_time = sdt.format(current_datetime);
            // current_time is then replaced with a fresh reading of the clock, so it can differ
            // from current_date_time if the minute changed between the two reads.
            current_time = (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
        } catch (ParseException PEX) {
            PEX.printStackTrace();
        }
        return current_date_time;
    }

    /**
     * All four toast helpers differ only in the MDToast type constant they pass, and each shows
     * for the short duration.
     */
    public static void ShowSuccessToast(Context context, String toast_message) {
        MDToast.makeText(context, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
    }

    public static void ShowInfoToast(Context context, String toast_message) {
        MDToast.makeText(context, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
    }

    public static void ShowWarningToast(Context context, String toast_message) {
        MDToast.makeText(context, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
    }

    public static void ShowErrorToast(Context context, String toast_message) {
        MDToast.makeText(context, toast_message, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
    }

    /**
     * Shows a dialog without a title built from R.layout.dialog_rate_us. The layout must contain
     * the four ids looked up below, or setText throws a NullPointerException.
     */
    public static void ConformRateDialog(final Context mContext, final String appUrl, String header_txt, String message_txt) {
        final Dialog conform_dialog = new Dialog(mContext, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate_us);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_rate_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_rate_txt_message);
        Button btn_continue = conform_dialog.findViewById(R.id.dialog_rate_btn_continue);
        Button btn_cancel = conform_dialog.findViewById(R.id.dialog_rate_btn_cancel);
        txt_header.setText(header_txt);
        txt_message.setText(message_txt);
        btn_continue.setText("Rate Now");
        btn_cancel.setText("Cancel");
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                try {
                    Uri url = Uri.parse(appUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    // If no app can open the listing link, the failure is printed and the dialog
                    // still closes.
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Follows the same pattern as the rate dialog, using R.layout.dialog_exit. Its clickable areas
     * are the RelativeLayouts, and the TextViews inside them only carry the labels. mActivity is
     * the activity that Exit ends.
     */
    public static void ExitDialog(final Context mContext, final Activity mActivity) {
        final Dialog exit_dialog = new Dialog(mContext, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_exit);

        TextView txt_header = exit_dialog.findViewById(R.id.dialog_exit_txt_header);
        TextView txt_message = exit_dialog.findViewById(R.id.dialog_exit_txt_message);
        RelativeLayout btn_continue = exit_dialog.findViewById(R.id.dialog_exit_rel_continue);
        RelativeLayout btn_cancel = exit_dialog.findViewById(R.id.dialog_exit_rel_cancel);

        TextView text_continue = exit_dialog.findViewById(R.id.dialog_exit_txt_continue);
        TextView text_cancel = exit_dialog.findViewById(R.id.dialog_exit_txt_cancel);

        txt_header.setText("Conform Exit");
        txt_message.setText("Are you sure you want to exit from application?\nThank You for Using Our Application!");
        text_continue.setText("Exit");
        text_cancel.setText("Cancel");
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // The dialog is dismissed first, because ExitApp ends the process and never
                // returns here.
                exit_dialog.dismiss();
                ExitApp(mActivity);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }

    /**
     * Asks an EEA user whether ads may be personalised, and stores the answer: ADS_CONSENT_SET
     * either way, SHOW_NON_PERSONALIZE_ADS when the user declines.
     */
    public static void DoConsentProcess(Context mContext, Activity mActivity) {
        // The dialog is built on the activity so it has a window to attach to.
        // setCancelable(false) forces one of the two buttons to be chosen, so SaveConsent runs
        // whenever the dialog is answered.
        new AlertDialog.Builder(mActivity)
                .setTitle("Ad Consent")
                .setMessage("We use ads to keep this app free. May we show ads that are relevant to you?")
                .setCancelable(false)
                .setPositiveButton("Yes, Personalized", (dialog, which) -> SaveConsent(false))
                .setNegativeButton("No, Non-Personalized", (dialog, which) -> SaveConsent(true))
                .show();
    }

    /**
     * Writes through FastSave, whose init call is made at application start-up.
     */
    private static void SaveConsent(boolean non_personalized) {
        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalized);
    }

    /**
     * Removes the activity's task from recents and then kills this process, so static state in
     * every class is lost.
     */
    public static void ExitApp(Activity mActivity) {
        mActivity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        mActivity.finishAffinity();
    }

    /**
     * Finishes this activity and the ones below it in the task that share its affinity, and leaves
     * the process running.
     */
    public static void FinishApp(Activity mActivity) {
        mActivity.finishAffinity();
    }
}
