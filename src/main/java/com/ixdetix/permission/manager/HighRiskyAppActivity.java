/*
 * Shows the installed non-system apps whose labels appear in a permission list under Contacts,
 * SMS, Telephone or Storage, and runs AdMob banner and interstitial ads around that screen.
 * onCreate reads the installed packages and starts GetInstalledAppsDataTask. That task builds one
 * AllAppsClass per non-system app, gathers each app's permissions, filters the labels against
 * AppHelper.array_PermisionClass, and posts message 0 to data_handler, which fills the
 * RecyclerView on the main thread. Each onResume runs the consent check, which either loads ads or
 * hides the ad area. A back press closes the screen through BackScreen, either directly or after
 * the interstitial is dismissed or fails to show.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.HighRiskAppsAdsAdapter;
import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.ixdetix.permission.manager.classes.Permission;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class HighRiskyAppActivity extends AppCompatActivity {

	TextView noText;
	public Activity this_activity;
	/**
	 * Labels of the apps that passed the permission filter. The list is static, so every instance
	 * shares it, and it is cleared at the start of each scan.
	 */
	public static ArrayList<String> values = new ArrayList<>();
	/**
	 * Static scratch list that getPermissionsByPackageName refills one app at a time. Each call
	 * clears it, so after a scan it holds only the entries of the last app processed.
	 */
	static ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<PermissionListClass>();
	ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList<PermissionListClass>();
	List<PackageInfo> array_package_info = new ArrayList<PackageInfo>();
	RecyclerView all_app_recycler_view;
	RecyclerView.Adapter install_apps_adapter_ads;
	PackageManager packageManager;
	List<PackageInfo> packageList;

	ArrayList<Object> array_all_apps = new ArrayList<Object>();
	/**
	 * array_all_apps and array_all_apps_ads receive the same AllAppsClass objects. Only the second
	 * is filtered into array_all_apps_ads_final, and that final list is what the adapter shows.
	 */
	ArrayList<Object> array_all_apps_ads = new ArrayList<Object>();
	ArrayList<Object> array_all_apps_ads_final = new ArrayList<Object>();
	AllAppsClass all_apps_data;
	ImageView img_back,img_help;

	AVLoadingIndicatorView apps_av_loading;

/*................Google Ad Mob......................*/
	AdRequest banner_adRequest,interstitial_adRequest;
	RelativeLayout rel_ad_layout;
	/**
	 * Set by the load callback and reset to null when loading fails or once the ad has shown, so a
	 * non-null value means an ad is ready to show.
	 */
	InterstitialAd ad_mob_interstitial;
	Animation push_animation;


	/**
	 * Loads ads only when the GOOGLE_PLAY_STORE_USERS_ONLY flag is set; otherwise the ad area is
	 * hidden.
	 */
	private void AdsProcess()
	{
		if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
		{
			/*--------------------banner ad---------------------*/
			LoadAdMobBannerAd();

			/*--------------------Interstitial ad---------------------*/
			LoadAdMobInterstitialAd();
		}
		else
			{
				HideViews();
			}
	}

	/**
	 * An ads-removed setting or no network hides the ad area. An EEA user without stored consent
	 * goes through DoConsentProcess instead of loading ads. Everyone else reaches AdsProcess.
	 */
	private void AdMobConsent()
	{
		if (! FastSave.getInstance().getBoolean("REMOVE_ADS", false))
		{
			if(EUGeneralClass.isOnline(this))
			{
				if(FastSave.getInstance().getBoolean("EEA_USER", false))
				{
					if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
					{
						AdsProcess();
					}
					else
							{
								EUGeneralClass.DoConsentProcess(this, HighRiskyAppActivity.this);
							}
				}
				else
						{
							AdsProcess();
						}
			}
		   	else
		   			{
		   				HideViews();
		   			}
		}
	   	else
	   			{
	   				HideViews();
	   			}
	}

	private void LoadAdMobBannerAd()
	{
		Bundle extras = new Bundle();
		// The npa extra asks AdMob for non-personalized ads. The bundle is always built but is
		// attached only when SHOW_NON_PERSONALIZE_ADS is set.
		extras.putString("npa", "1");

		if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
		{
			/*-------AdMob Banner Ads Here--------*/
			banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		else
			{
				/*-------AdMob Banner Ads Here-------*/
				banner_adRequest = new AdRequest.Builder().build();
			}

		rel_ad_layout = findViewById(R.id.ad_layout);
		rel_ad_layout.setVisibility(View.VISIBLE);
		// The banner of an earlier resume is replaced, not stacked.
		rel_ad_layout.removeAllViews();
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(getAdSize());
		mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
		mAdView.loadAd(banner_adRequest);
		rel_ad_layout.addView(mAdView);
	}

	private void LoadAdMobInterstitialAd()
	{
		try
		{
			Bundle extras = new Bundle();
			extras.putString("npa", "1");

			// Same request rule as the banner. A failed load leaves ad_mob_interstitial null, so a
			// later back press closes the screen at once.
			if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
			{
				interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			} else {
				interstitial_adRequest = new AdRequest.Builder().build();
			}

			InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
					new InterstitialAdLoadCallback()
					{
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd)
						{
							ad_mob_interstitial = interstitialAd;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError)
						{
							ad_mob_interstitial = null;
						}
					});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the interstitial only if one is loaded and the app process is at least STARTED, that
	 * is, in the foreground. In either other case the screen closes straight away.
	 */
	private void ShowAdMobInterstitialAd()
	{
		if (ad_mob_interstitial != null)
		{
			if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
			{
				DisplayInterstitialAd();
			}
			else
			{
				BackScreen();
			}
		}
		else
		{
			BackScreen();
		}
	}

	private void DisplayInterstitialAd()
	{
		if(ad_mob_interstitial != null)
		{
			/*------------Set Callbacks Listener for the interstitial ad---------------*/
			ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
			{
				/** Called when the ad failed to show full screen content. */
				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
				{
					BackScreen();
				}

				/** Called when ad showed the full screen content. */
				@Override
				public void onAdShowedFullScreenContent()
				{
					ad_mob_interstitial = null;
				}

				/** Called when full screen content is dismissed. */
				@Override
				public void onAdDismissedFullScreenContent()
				{
					BackScreen();
				}
			});
		}

		ad_mob_interstitial.show(HighRiskyAppActivity.this);
		// The shared flag stays false while the interstitial is up; BackScreen sets it back to
		// true.
		EUGeneralHelper.is_show_open_ad = false;
	}

	private void HideViews()
	{
		// Looks the ad layout up again, because this can run before LoadAdMobBannerAd has ever
		// assigned rel_ad_layout.
		rel_ad_layout = findViewById(R.id.ad_layout);
		rel_ad_layout.setVisibility(View.GONE);

	}

	private AdSize getAdSize()
	{
		// Adaptive banner sized to the current screen width in dp
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
	}

	private void ShowHelpDialog(Context mContext)
	{
		final Dialog conform_dialog = new Dialog(mContext, R.style.TransparentBackground);
		conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		conform_dialog.setContentView(R.layout.highrisk_permission_dialog);

		Button conform_ok_btn = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
		Button conform_cancel_btn = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
		conform_ok_btn.setText("OK");
		conform_cancel_btn.setText("CANCEL");

		// Only OK is visible, so OK is the dialog's single way to dismiss itself.
		conform_cancel_btn.setVisibility(View.GONE);

		conform_ok_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				conform_dialog.dismiss();
			}
		});

		conform_cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				conform_dialog.dismiss();
			}
		});

		conform_dialog.show();
	}

	private void BackScreen()
	{
		// Sets the shared flag back to true before finishing, then applies the exit transition
		// from AppConstants.
		EUGeneralHelper.is_show_open_ad = true;
		finish();
		AppConstants.overridePendingTransitionExit(this);
	}

	private void findViewsById()
	{
		all_app_recycler_view = findViewById(R.id.allapp_recycler_view);
		// The adapter is attached later, by data_handler, once the scan is done.
		all_app_recycler_view.setHasFixedSize(true);
		LinearLayoutManager all_app_layoutManager = new LinearLayoutManager(getApplicationContext());
		all_app_recycler_view.setLayoutManager(all_app_layoutManager);
	}

	@Override
	public void onBackPressed()
	{
		// Without the store-users flag, or with ads removed, back closes the screen at once;
		// otherwise a loaded interstitial may show first.
		if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
		{
			if (FastSave.getInstance().getBoolean("REMOVE_ADS", false))
			{
				BackScreen();
			}
			else
			{
				/*------------Show Admob Interstitial----------------*/
				ShowAdMobInterstitialAd();
			}
		}
		else
		{
			BackScreen();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so when ads are allowed each return to this screen requests a new
		// banner and a new interstitial.
		AdMobConsent();
	}

	// Collects the requested permissions of the given app into array_PermissionClass
	protected String getPermissionsByPackageName(String app_name, String package_name, boolean is_system_app, Drawable icon_drawable)
	{
		// Clearing first makes the list hold only this app's entries.
		array_PermissionClass.clear();
		StringBuilder buff = new StringBuilder();
		try
		{
			// requestedPermissions is null for an app that requests no permissions. The resulting
			// exception is caught below, leaving the list empty for that app.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);
			for (int i = 0; i < packageInfo.requestedPermissions.length; i++)
			{
				final String singlePermission = packageInfo.requestedPermissions[i];
				// Permission.transformText maps the raw name to display names. A permission that
				// maps to none is skipped, and only the first name is kept.
				List<String> permission_name = Permission.transformText(this, singlePermission);

				if (permission_name.size() != 0)
				{
					// The four branches store every pairing of granted and dangerous. For example,
					// a granted dangerous permission is stored with isDangerous true and isGranted
					// true.
					if (AppHelper.packageManager.checkPermission(singlePermission, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED)
					{
						if (isDangerous(singlePermission, AppHelper.packageManager))
						{
							Add_Value(packageInfo, app_name, permission_name.get(0), package_name, true, true, is_system_app, icon_drawable);
						}
						else
						{
							Add_Value(packageInfo, app_name, permission_name.get(0), package_name, false, true, is_system_app, icon_drawable);
						}
					}
					else
					{
						if (isDangerous(singlePermission, AppHelper.packageManager))
						{
							Add_Value(packageInfo, app_name, permission_name.get(0), package_name, true, false, is_system_app, icon_drawable);
						}
						else
						{
							Add_Value(packageInfo, app_name, permission_name.get(0), package_name, false, false, is_system_app, icon_drawable);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return buff.toString();
	}

	/**
	 * Compares the base protection level, so a level that carries extra flag bits still counts as
	 * dangerous. A permission this device does not define is not dangerous, and the loop in the
	 * caller goes on.
	 */
	private static boolean isDangerous(String permissionName, PackageManager packageManager)
	{
		try
		{
			return (packageManager.getPermissionInfo(permissionName, PackageManager.GET_META_DATA).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	private boolean isSystemPackage(PackageInfo packageInfo)
	{
		// Tests the FLAG_SYSTEM bit, which updated system apps keep as well, so those are also
		// treated as system apps.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Appends one entry to the static array_PermissionClass. Two raw permissions that map to the
	 * same display name give two entries for one app.
	 */
	private static void Add_Value(PackageInfo packageInfo, String app_name, String permission_name, String package_name, boolean isDangerous, boolean isGranted, boolean system_app, Drawable icon_drawable)
	{
		PermissionListClass PClass = new PermissionListClass();
		PClass.Permission_App_Name = app_name;
		PClass.Permission_Name = permission_name;
		PClass.Permission_PkgName = package_name;
		PClass.Permission_isDangerous = isDangerous;
		PClass.Permission_isGRANTED = isGranted;
		PClass.Permission_System_App = system_app;
		PClass.packageInfo = packageInfo;
		PClass.icon_drawable = icon_drawable;
		array_PermissionClass.add(PClass);
	}

	/**
	 * Runs the scan off the main thread. onPreExecute shows the loader, doInBackground builds the
	 * lists and posts message 0, and onPostExecute hides the loader after doInBackground returns.
	 */
	public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			showProgressBar();
		}

		@Override
		public String doInBackground(String... params)
		{
			try
			{
				array_package_info.clear();
				array_all_apps.clear();
				array_all_apps_ads.clear();
				values.clear();
				array_All_PermissionClass.clear();

				for (PackageInfo packageInfo : packageList)
				{
					if (!isSystemPackage(packageInfo))//app is not system app
					{
						// fetch details
						String name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
						String packagename = packageInfo.packageName;
						String app_version = "";
						String install_time, last_update_time;
						try
						{
							// If the package can no longer be found, the version stays an empty
							// string.
							app_version = getPackageManager().getPackageInfo(packageInfo.packageName, 0).versionName;
						}
						catch (PackageManager.NameNotFoundException e)
						{
						}

						// firstInstallTime and lastUpdateTime are milliseconds since the epoch;
						// AppHelper.formatDate turns them into text.
						install_time = AppHelper.formatDate(packageInfo.firstInstallTime);
						last_update_time = AppHelper.formatDate(packageInfo.lastUpdateTime);

						Drawable icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

						all_apps_data = new AllAppsClass();

						all_apps_data.app_name = name.trim();
						all_apps_data.app_package = packagename.trim();
						all_apps_data.app_version = app_version;
						all_apps_data.install_time = install_time.trim();
						all_apps_data.last_update_time = last_update_time.trim();
						all_apps_data.icon_drawable = icon_drawable;
						all_apps_data.packageInfo = packageInfo;

						array_all_apps.add(all_apps_data);
						array_all_apps_ads.add(all_apps_data);

						array_package_info.add(packageInfo);
						// Fills array_PermissionClass for this app; the filter below reads
						// AppHelper.array_PermisionClass.
						getPermissionsByPackageName(name, packagename, true, icon_drawable);
					}
				}

				for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++)
				{
					// Names are compared ignoring case, so an entry named "sms" matches SMS.
					// Entries flagged as system apps are skipped.
					if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Contacts") || (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("SMS")) || (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Telephone")) || (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Storage")) )
					{
						if (!AppHelper.array_PermisionClass.get(i).Permission_System_App)
						{
							// The contains check keeps values free of repeats. An app with both a
							// Contacts and an SMS entry is added once.
							if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name))
								values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
						}
					}
				}

				// Apps are matched to values by trimmed label. If values holds a label A, every
				// scanned app labelled A is kept, even when two apps share that label.
				for (int j = 0; j < array_all_apps_ads.size(); j++)
				{
					AllAppsClass app_data = (AllAppsClass) array_all_apps_ads.get(j);
					String app_name = app_data.app_name.trim();

					if (values.contains(app_name))
					{
						array_all_apps_ads_final.add(app_data);
					}
				}

				// data_handler runs on the main looper, so the adapter is set there rather than
				// from this background thread. The message is sent before onPostExecute hides the
				// loader.
				data_handler.sendMessage(data_handler.obtainMessage(0));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			dismissProgressBar();
		}
	}

	public void showProgressBar()
	{
		apps_av_loading.setVisibility(View.VISIBLE);
	}

	public void dismissProgressBar()
	{
		apps_av_loading.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppConstants.overridePendingTransitionEnter(this);
		setContentView(R.layout.activity_high_risky_applist);

		EUGeneralHelper.is_show_open_ad = true;

		push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

		packageManager = getPackageManager();
		// Fetched once on the main thread before the task starts; the task reads this list rather
		// than querying the package manager again.
		packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		noText = findViewById(R.id.notext);
		apps_av_loading = findViewById(R.id.apps_av_loading);
		apps_av_loading.setVisibility(View.VISIBLE);
		// The empty-list text stays hidden until data_handler finds no matches.
		noText.setVisibility(View.GONE);

		img_back = findViewById(R.id.img_back);
		img_help = findViewById(R.id.img_help);

		img_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				v.startAnimation(push_animation);
				onBackPressed();
			}
		});

		img_help.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				v.startAnimation(push_animation);
				ShowHelpDialog(HighRiskyAppActivity.this);
			}
		});

		this_activity = this;
		// Views are found before the task starts, because onPreExecute and data_handler use the
		// loader and the RecyclerView.
		findViewsById();
		get_apps_data_task = new GetInstalledAppsDataTask();
		get_apps_data_task.execute();
	}

	GetInstalledAppsDataTask get_apps_data_task;

	/**
	 * Bound to the main looper, so the background task can hand its result to code that touches
	 * views.
	 */
	private Handler data_handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:

					try
					{
						// With no matching apps the empty text shows instead, and onPostExecute
						// then hides the loader.
						if (array_all_apps_ads_final != null && array_all_apps_ads_final.size() > 0)
						{
							apps_av_loading.setVisibility(View.GONE);
							install_apps_adapter_ads = new HighRiskAppsAdsAdapter(HighRiskyAppActivity.this, array_all_apps_ads_final);
							all_app_recycler_view.setAdapter(install_apps_adapter_ads);
						}
						else
						{
							noText.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				case 99:
					// Message 99 only hides the loader.
					dismissProgressBar();
					break;
			}
		}
	};
}
