/*
 * Lists apps, one row each with the app's icon drawable and Permission_App_Name taken from a
 * PermissionListClass entry, and opens AppApkInfoActivity for the tapped app. Each bind copies the
 * entry's PackageInfo into a final local. The row's click listener stores that value in the static
 * AppHelper.selected_package_info and then starts the activity.
 */
package com.ixdetix.permission.manager.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.classes.PermissionListClass;

import java.util.ArrayList;

public class SinglePermissionListRecyclerAdapter extends RecyclerView.Adapter<SinglePermissionListRecyclerAdapter.MyViewHolder> {

    Context mContext;
    /**
     * The empty list made here is replaced in the constructor by the caller's list, which is kept
     * by reference.
     */
    ArrayList<PermissionListClass> array_all_apps = new ArrayList<PermissionListClass>();
    PermissionListClass all_apps_data;


    public SinglePermissionListRecyclerAdapter(Context context,ArrayList<PermissionListClass> allapps_list) {
        super();
        mContext = context;

        array_all_apps = allapps_list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_app_row, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
           {
        ImageView icon_iv;
        TextView per_name_txt;

        public MyViewHolder(View view) {
            super(view);
            icon_iv = view.findViewById(R.id.icon_iv);
            per_name_txt = view.findViewById(R.id.per_name_txt);
        }
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {


        all_apps_data = array_all_apps.get(pos);
        String app_name = all_apps_data.Permission_App_Name;
        // Held in a final local, so the listener keeps this row's own PackageInfo even after later
        // binds overwrite all_apps_data.
        final PackageInfo packageInfo = all_apps_data.packageInfo;

        // The drawable is set as the view's background, not as its image content.
        holder.icon_iv.setBackground(all_apps_data.icon_drawable);

        holder.per_name_txt.setText(app_name);





        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before ApkInfoScreen runs, so the static field holds this app's PackageInfo
                // by the time the activity is started.
                AppHelper.selected_package_info = packageInfo;
                ApkInfoScreen();

            }});}



    @Override
    public int getItemCount() {
        return array_all_apps.size();
    }

    /**
     * Starts AppApkInfoActivity with an explicit intent carrying no extras; which app was tapped
     * is recorded only in AppHelper.selected_package_info.
     */
    private void ApkInfoScreen() {
        Intent intent = new Intent(mContext, AppApkInfoActivity.class);
        mContext.startActivity(intent);
    }



}
