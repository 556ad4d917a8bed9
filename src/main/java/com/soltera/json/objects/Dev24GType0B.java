/*
 * Specializes Dev24GType06 for a device with two power ways and subtype 2. clone copies the
 * inherited lighting fields and per-way states through setters. setupItemIcons binds one list row,
 * where the main power icon expands or collapses a panel of two per-way buttons and reports each
 * change to the adapter. Each button forwards its own way index to the click listener. The panel
 * toggle and per-way handlers act only when the power array holds exactly two entries.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT0BActivity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;

/**
 * Rgb 灯控制器
 * 
 *
 */
public class Dev24GType0B extends Dev24GType06  {
    private static final long serialVersionUID = 1L;
    public static final byte devType=0x0B;
    /**
     * Loop counter for the per-way buttons; because it is a field, each click handler copies its
     * value at creation.
     */
    private int wayNo;//控制多个开关时使用

    public Dev24GType0B() {
        super();
         type=Dev24GType0B.devType;
        powerways=2;
        typeDes= App.mContext.getString(R.string.devices_type_str_t0b);
        iconID= R.drawable.device_rgb_lamp;
        ctrlClass= DevSettingT0BActivity.class;
        this.subtype=2;
        infoClass= DevSettingShowInfoActivity.class;
    }


   
    public Devices clone(){
        Dev24GType0B dt=new Dev24GType0B();
        getCloneWithBasicInfo(this, dt);

        dt.setSubtype(this.subtype);
        dt.setBrightness1(this.brightness1);
        dt.setColortemp(this.colortemp);
        dt.setBrightness2(this.brightness2);
        dt.setFreq(this.freq);
        dt.setMode(this.mode);
        dt.setR(this.r);
        dt.setG(this.g);
        dt.setB(this.b);
        dt.setReserve(this.reserve);
        
        // A null source array leaves the copy's power as the new instance's constructor chain set
        // it.
        if(this.power!=null){
            dt.power=new Power[this.power.length];
            for(int i=0;i<power.length;i++){
                Power p=new Power();
                p.setWay(this.power[i].getWay());
                p.setOn(this.power[i].isOn());
                dt.power[i]=p;
            }
        }

        return dt;
     }

    public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos, final CallBackSet.OnViewVisibility listAdapter){
        ImageView online = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
        // A device with no ways counts as offline, which also sends it through reset() below.
        if(this.getPower()==null||this.getPower().length<1){
            this.setOnline(false);
        }

        if(isOnline()){
           online.setImageResource(R.drawable.ic_blue_connection);
        }
        else{
             online.setImageResource(R.drawable.ic_blue_disconnection);
             reset();
        }

        final ImageView ivpower = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_power);
        final LinearLayout rlMulPower = (LinearLayout) v.findViewById(R.id.rlMulPower);
        final ImageView power0= (ImageView) v.findViewById(R.id.dev_unit_mul_power0);
        final ImageView power1= (ImageView) v.findViewById(R.id.dev_unit_mul_power1);

        if(this.getPower()==null){
            // From here on power is non-null, so a missing array renders the same as an empty one.
            this.setPower(new Power[0]);//只是显示，需要
        }
        final ImageView[] ivArray = {power0, power1};
        boolean isLeastOneOn=false;
        ivpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // power is read at click time, not when the row was bound, so the toggle does
                // nothing until exactly two ways exist.
                if (power == null || power.length != 2) {
                    return;
                }

                int state = rlMulPower.getVisibility();
                if (state == View.GONE) {
                    rlMulPower.setVisibility(View.VISIBLE);
                    // The new visibility is reported with this device's id. The list scrolls to
                    // pos only when the panel opens.
                    listAdapter.onMulPowerVisibility(Dev24GType0B.this.id, View.VISIBLE);
                    
                    listener.scrollListView(pos);
                } else {
                    rlMulPower.setVisibility(View.GONE);
                    listAdapter.onMulPowerVisibility(Dev24GType0B.this.id, View.GONE);
                }
            }
        });

        if (power == null) {
            ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
        } else if (power.length < 2) {
            ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
        }

        if (power == null) {

            return;
        }

        // ivArray has two slots, so the loop below runs only on a two-way array; longer arrays
        // return without touching the summary icon.
        if (power.length != 2) {
            return;
        }

        for (wayNo = 0; wayNo < power.length; wayNo++) {
            ivArray[wayNo].setOnClickListener(new View.OnClickListener() {
                // tmp freezes this iteration's index; reading the field at click time would give 2
                // once the loop has finished.
                int tmp=wayNo;
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                         listener.onMulPowerClicked(v,pos,tmp);
                    }
                }
            });

            if (power[wayNo].isOn()) {
                isLeastOneOn = true;
                ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_on);
            } else {
                ivArray[wayNo].setImageResource(R.drawable.ic_blue_power_off);
            }
        }
        
        // The summary icon shows on only when the device is online and at least one of the two
        // ways is on.
        if(isLeastOneOn&&this.isOnline()){
            ivpower.setImageResource(R.drawable.ic_blue_power_more_on);
        }else{
            ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
        }
        
        
    }

}
