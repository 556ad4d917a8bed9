/*
 * Specializes Dev24GType06 for another two-way device, this one with subtype 3. It shares the T0B
 * settings screen and the same row layout. clone rebuilds the object field by field, creating new
 * Power objects for the ways. setupItemIcons first settles the online state, then wires a summary
 * power icon that opens or closes a panel of two way buttons. Both the panel and the way buttons
 * are active only when exactly two ways are present.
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
 * Rgb 灯
 * 
 *
 */
public class Dev24GType0C extends Dev24GType06  {
    private static final long serialVersionUID = 1L;
    public static final byte devType=0x0C;
   
    /**
     * Index shared by the per-way loop; each listener takes its own copy, since this field keeps
     * changing.
     */
    private int wayNo;//控制多个开关时使用

    public Dev24GType0C() {
        super();
         type=Dev24GType0C.devType;
        powerways=2;
        typeDes= App.mContext.getString(R.string.devices_type_str_t0c);
        iconID= R.drawable.device_rgb_lamp;
        ctrlClass= DevSettingT0BActivity.class;
        subtype=3;
        infoClass= DevSettingShowInfoActivity.class;
    }

  
    public Devices clone(){
        Dev24GType0C dt=new Dev24GType0C();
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

        // With a null source array, the copy keeps whatever power value it was constructed with.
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
        // No ways means no usable device, so it is marked offline and therefore reset below.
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
            // An empty array stands in for a missing one, so the rendering code below never sees
            // null.
            this.setPower(new Power[0]);//只是显示，需要
        }
        final ImageView[] ivArray = {power0, power1};
        boolean isLeastOneOn=false;
        ivpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluated on each click against the current array, so a device that gains its
                // second way later starts toggling without rebinding.
                if (power == null || power.length != 2) {
                    return;
                }

                int state = rlMulPower.getVisibility();
                if (state == View.GONE) {
                    rlMulPower.setVisibility(View.VISIBLE);
                    // The adapter is told the panel state keyed by device id; the row scrolls into
                    // place only on opening.
                    listAdapter.onMulPowerVisibility(Dev24GType0C.this.id, View.VISIBLE);

                    listener.scrollListView(pos);
                } else {
                    rlMulPower.setVisibility(View.GONE);
                    listAdapter.onMulPowerVisibility(Dev24GType0C.this.id, View.GONE);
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

        // Anything other than two entries stops here, since ivArray holds only two buttons.
        if (power.length != 2) {
            return;
        }

        for (wayNo = 0; wayNo < power.length; wayNo++) {
            ivArray[wayNo].setOnClickListener(new View.OnClickListener() {
                // Captures the index for this button; at click time the field would already equal
                // 2.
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

        // The on icon needs both a live connection and at least one way on; otherwise the icon
        // stays off.
        if(isLeastOneOn&&this.isOnline()){
            ivpower.setImageResource(R.drawable.ic_blue_power_more_on);
        }else{
            ivpower.setImageResource(R.drawable.ic_blue_power_more_off);
        }
        
    }

}
