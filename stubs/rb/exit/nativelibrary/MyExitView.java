/* Stand-in for the rb exit-screen library (not served by any registry): a plain dialog built in
 * code where the user either leaves the app ("Exit") or stays ("Stay"). It serves no ad. */
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.ref.WeakReference;

public class MyExitView {
    private static WeakReference<Activity> activity_ref = new WeakReference<>(null);
    private static AlertDialog last_dialog;

    public static void init(Activity activity) {
        activity_ref = new WeakReference<>(activity);
    }

    /**
     * The ad arguments are accepted but unused: the stand-in never shows an ad.
     */
    public static void OpenExitScreen(boolean is_remove_ads, boolean is_google_play_user, String ad_id) {
        final Activity activity = activity_ref.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (last_dialog != null && last_dialog.isShowing()) {
            last_dialog.dismiss();
        }
        last_dialog = new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit the app?")
                .setPositiveButton("Exit", (dialog, which) -> {
                    dialog.dismiss();
                    activity.finishAffinity();
                })
                .setNegativeButton("Stay", (dialog, which) -> dialog.dismiss())
                .create();
        last_dialog.show();
    }
}
