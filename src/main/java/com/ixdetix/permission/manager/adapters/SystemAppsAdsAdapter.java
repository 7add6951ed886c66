/*
 * Shows app entries in app_row_ads rows, each with an icon, name, package, version, install time
 * and last-update time, and opens AppApkInfoActivity for a tapped row. Elements are held as Object
 * and cast to AllAppsClass, so the list must hold only that type. Text fields are copied as they
 * are, with any null replaced by "-", so entries with missing data still bind. A tap stores the
 * row's PackageInfo in the static AppHelper.selected_package_info before the activity starts.
 * Every position reports view type 0, so one holder class serves every row.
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

import java.util.ArrayList;
import java.util.List;

public class SystemAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int MENU_ITEM_VIEW_TYPE = 0;
    Context mContext;
    /**
     * The empty list made here is replaced in the constructor by the caller's list, which is kept
     * by reference; getItemCount calls size() on it directly.
     */
    List<Object> mRecyclerViewItems = new ArrayList<Object>();
    public SystemAppsAdsAdapter(Context context, List<Object> recyclerViewItems) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row_ads, parent, false);
        return new MenuItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
        if(mRecyclerViewItems!=null){
            final AllAppsClass menu_item_data = (AllAppsClass) mRecyclerViewItems.get(position);
            // Each text starts as "-" and is replaced only by a non-null field. For example, an
            // entry whose install_time is null shows "-" in the install view. Unlike the
            // trimmed-string case, values are not trimmed.
            String appName = "-";
            String appPackage = "-";
            String app_version = "-";
            String installTime = "-";
            String lastUpdateTime = "-";

            if(menu_item_data.app_name!=null){
                appName = menu_item_data.app_name;
            }
            if(menu_item_data.app_package!=null){
                appPackage = menu_item_data.app_package;
            }
            if(menu_item_data.app_version!=null){
                app_version = menu_item_data.app_version;
            }
            if(menu_item_data.install_time!=null){
                installTime = menu_item_data.install_time;
            }
            if(menu_item_data.last_update_time!=null){
                lastUpdateTime = menu_item_data.last_update_time;
            }
            // The icon is passed without a null check; setImageDrawable(null) leaves the ImageView
            // with no image.
            Drawable icon_drawable = menu_item_data.icon_drawable;
            menuHolder.img_icon.setImageDrawable(icon_drawable);
            menuHolder.txt_appName.setText(appName);
            menuHolder.txt_appPackage.setText(appPackage);
            menuHolder.txt_installTime.setText(installTime);
            menuHolder.txt_lastUpdateTime.setText(lastUpdateTime);
            menuHolder.txt_appVersion.setText(app_version);
            // A new listener is set on every bind and captures this bind's menu_item_data, so a
            // recycled row opens the entry it currently shows.
            menuHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assigned before ApkInfoScreen, so the static field already holds this row's
                    // PackageInfo when the activity is started.
                    AppHelper.selected_package_info = menu_item_data.packageInfo;
                    ApkInfoScreen();
                }
            });

        }

    }

    private void ApkInfoScreen() {
        Intent intent = new Intent(mContext, AppApkInfoActivity.class);
        mContext.startActivity(intent);
    }
    public class MenuItemViewHolder extends RecyclerView.ViewHolder  {
        ImageView img_icon;
        TextView txt_appName;
        TextView txt_appPackage;
        TextView txt_appVersion;
        TextView txt_installTime;
        TextView txt_lastUpdateTime;
        RelativeLayout rel_main_layout;
        /**
         * Child views are looked up once, when the holder is created, and reused on every bind.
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
     * Always returns MENU_ITEM_VIEW_TYPE, so the viewType passed to onCreateViewHolder never
     * chooses between layouts.
     */
    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }
}
