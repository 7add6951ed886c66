/*
 * Lists permissions, one row each with an icon, the permission name and an Allowed or Not Allowed
 * label, and on a tap shows a dialog that sends the user to an app's own settings screen.
 * onBindViewHolder reads each PermissionListClass entry in turn: Permission_isGRANTED picks the
 * label text and background, ScanAllDataList.isDangerous picks the name colour, and matching the
 * name against string resources picks the icon. Both the label and the whole row open
 * ConformRateDialog. Its OKAY button passes the entry's package name to
 * AppApkInfoActivity.launchApplicationSpecificSettingsActivity, and its Cancel button only closes
 * it.
 */
package com.ixdetix.permission.manager.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.ixdetix.permission.manager.classes.ScanAllDataList;

import java.util.ArrayList;

public class PermissionListRecyclerAdapter extends RecyclerView.Adapter<PermissionListRecyclerAdapter.MyViewHolder> {

    Context mContext;
    /**
     * The empty list made here is replaced by the constructor's argument, which is kept by
     * reference, so the caller's list is what getItemCount and onBindViewHolder read.
     */
    ArrayList<PermissionListClass> array_all_apps = new ArrayList<PermissionListClass>();
    /**
     * Overwritten on every onBindViewHolder call with the entry being bound.
     */
    PermissionListClass all_apps_data;


    public PermissionListRecyclerAdapter(Context context,ArrayList<PermissionListClass> allapps_list) {
        super();
        mContext = context;

        array_all_apps = allapps_list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
           {
        ImageView icon_iv;
        TextView per_name_txt;
        TextView permission_toggle;

        public MyViewHolder(View view) {
            super(view);
            icon_iv = view.findViewById(R.id.icon_iv);
            per_name_txt = view.findViewById(R.id.per_name_txt);
            permission_toggle = view.findViewById(R.id.permission_toggle);

        }
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {


        all_apps_data = array_all_apps.get(pos);
        String permission_name = all_apps_data.Permission_Name;
        // Both branches set the background and the text, so a recycled holder never keeps the
        // previous row's label or colour.
        if(all_apps_data.Permission_isGRANTED){
            holder.permission_toggle.setBackgroundResource(R.drawable.multi_color_bg_allow);
            holder.permission_toggle.setText("Allowed");
        }else{
            holder.permission_toggle.setBackgroundResource(R.drawable.multi_color_bg);
            holder.permission_toggle.setText("Not Allowed");
        }

        /////////---------- text color code start ---------/////////


        try{
            // The lookup gets the raw permission name and the PackageManager. Names it reports as
            // dangerous are shown in material_red, and all others in action_color.
            if (ScanAllDataList.isDangerous(all_apps_data.Permission_Name,mContext.getPackageManager())) {
                holder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.material_red));
            } else {
                holder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.action_color));
            }
        }catch (Exception e){

            // Any exception from the lookup or from resources falls back to action_color, so a
            // name the lookup cannot resolve still gets a colour and the bind completes.
            holder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.action_color));
        }

      /////////---------- text color code end ---------/////////////////


        holder.per_name_txt.setText(permission_name);




        // The name is compared, ignoring case, against twelve string resources with one
        // independent if per icon rather than else-if. If two resources had the same text, the
        // later match would set the final background. If none match, no background is set here and
        // the view keeps whatever it already had.
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_calendar))){
            holder.icon_iv.setBackgroundResource(R.drawable.calender);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_camera))){
            holder.icon_iv.setBackgroundResource(R.drawable.camera);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_contacts))){
            holder.icon_iv.setBackgroundResource(R.drawable.contact);
        }
        // Accounts shares the contact drawable with contacts, so both permissions show the same
        // icon.
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_accounts))){
            holder.icon_iv.setBackgroundResource(R.drawable.contact);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_location))){
            holder.icon_iv.setBackgroundResource(R.drawable.location);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_microphone))){
            holder.icon_iv.setBackgroundResource(R.drawable.microphone);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_phone))){
            holder.icon_iv.setBackgroundResource(R.drawable.telephone);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_sensors))){
            holder.icon_iv.setBackgroundResource(R.drawable.body_sensor);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_sms))){
            holder.icon_iv.setBackgroundResource(R.drawable.sms);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_name_storage))){
            holder.icon_iv.setBackgroundResource(R.drawable.storage);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_notification))){
            holder.icon_iv.setBackgroundResource(R.drawable.icn_notification);
        }
        if(permission_name.equalsIgnoreCase(mContext.getResources().getString(R.string.permission_bluetooth))){
            holder.icon_iv.setBackgroundResource(R.drawable.icn_bluetooth);
        }


        // Tapping the label and tapping anywhere else on the row both open the same dialog.
        holder.permission_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConformRateDialog(mContext,all_apps_data.Permission_PkgName);
            }
        });



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConformRateDialog(mContext,all_apps_data.Permission_PkgName);

            }});}

    /**
     * Builds a new untitled Dialog on each call, fills the dialog_rate layout's header, message
     * and button labels with fixed English text, and shows it. Nothing refers to the dialog once
     * it is dismissed.
     */
    private void ConformRateDialog(Context mContext, final String permission_PkgName) {

        final Dialog conform_dialog;
        conform_dialog =new Dialog(mContext,R.style.TransparentBackground);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_conform_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_conform_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);



        txt_header.setText("Permission");
        txt_message.setText("To change permission status you need to do it manually?");
        btn_conform_yes.setText("OKAY");
        btn_conform_no.setText("Cancel");
        btn_conform_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the call throws ActivityNotFoundException, the trace is printed and the
                    // next line still closes the dialog.
                    AppApkInfoActivity.launchApplicationSpecificSettingsActivity(permission_PkgName);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_conform_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();

    }


    @Override
    public int getItemCount() {
        return array_all_apps.size();
    }



}
