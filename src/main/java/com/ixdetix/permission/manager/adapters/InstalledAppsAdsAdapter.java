/*
 * Shows a list of app entries as rows with an icon, name, package, version, install time and
 * last-update time, and opens AppApkInfoActivity for a tapped row. The item list is typed as
 * Object, but onBindViewHolder casts every element to AllAppsClass, so the list must hold only
 * that type. Every position reports the same view type, so each row is inflated from app_row_ads
 * and bound through the one MenuItemViewHolder. A tap writes the row's PackageInfo into the static
 * AppHelper.selected_package_info and then starts the activity, so that field is the state shared
 * between this list and the screen it opens.
 */
package com.ixdetix.permission.manager.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.classes.AllAppsClass;

import java.util.List;

public class InstalledAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	
	private static final int MENU_ITEM_VIEW_TYPE = 0;
	Context mContext;
	
	/**
	 * Kept by reference from the constructor, so getItemCount and onBindViewHolder read the
	 * caller's list as it is at each call.
	 */
	private final List<Object> mRecyclerViewItems;

	public InstalledAppsAdsAdapter(Context context, List<Object> recyclerViewItems) {
		super();
		mContext = context;
		mRecyclerViewItems = recyclerViewItems;
	}

	@Override
	public int getItemCount() {
		return mRecyclerViewItems.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row_ads, parent,false);
		return new MenuItemViewHolder(view);
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
		// Name, package, install time and last-update time are trimmed, so a null in any of them
		// throws here; app_version is passed on untrimmed.
		final AllAppsClass menu_item_data = (AllAppsClass) mRecyclerViewItems.get(position);
		String appName = menu_item_data.app_name.trim();
		String appPackage = menu_item_data.app_package.trim();
		String app_version = menu_item_data.app_version;
		String installTime = menu_item_data.install_time.trim();
		String lastUpdateTime = menu_item_data.last_update_time.trim();
		Drawable icon_drawable = menu_item_data.icon_drawable;
		menuHolder.img_icon.setImageDrawable(icon_drawable);
		menuHolder.txt_appName.setText(appName);
		menuHolder.txt_appPackage.setText(appPackage);
		menuHolder.txt_installTime.setText(installTime);
		menuHolder.txt_lastUpdateTime.setText(lastUpdateTime);
		menuHolder.txt_appVersion.setText(app_version);
		
		
		// A new listener is set on every bind and captures this bind's menu_item_data, so a
		// recycled row opens the item it now shows.
		menuHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assigned before ApkInfoScreen runs, so the static field already holds this row's
				// PackageInfo when the activity is started.
				AppHelper.selected_package_info = menu_item_data.packageInfo;
				ApkInfoScreen();
			}
		});

	}

	private void ApkInfoScreen() {
		Intent intent = new Intent(mContext, AppApkInfoActivity.class);
		mContext.startActivity(intent);
	}

	public class MenuItemViewHolder extends RecyclerView.ViewHolder {

		ImageView img_icon;
		TextView txt_appName;
		TextView txt_appPackage;
		TextView txt_appVersion;
		TextView txt_installTime;
		TextView txt_lastUpdateTime;
		RelativeLayout rel_main_layout;

		/**
		 * Each child view is looked up once, when the holder is created, and reused on every later
		 * bind.
		 */
		MenuItemViewHolder(View v) {
			super(v);
			rel_main_layout = itemView.findViewById(R.id.app_row_main_layout);
			img_icon = itemView.findViewById(R.id.icon_iv);
			txt_appName = itemView.findViewById(R.id.appname);
			txt_appPackage = itemView.findViewById(R.id.package_tv);
			txt_appVersion = itemView.findViewById(R.id.version_tv);
			txt_installTime = itemView.findViewById(R.id.install_tv);
			txt_lastUpdateTime = itemView.findViewById(R.id.lastmodify);

		}
	}

	/**
	 * Always 0, so onCreateViewHolder gets the same viewType for every row and one layout serves
	 * them all.
	 */
	@Override
	public int getItemViewType(int position) {
		return MENU_ITEM_VIEW_TYPE;
	}
}
