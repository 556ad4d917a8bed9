/*
 * Models a device that has per-way Power states but no attribute bytes of its own. composeRealAttr
 * hands an empty list to ByteUtils.toArray, and decomposeRealAttr leaves the object untouched.
 * clone and updateStatsByDev rebuild the power array from new Power objects. setupItemIcons shows
 * the connection state and resets the device when it is offline.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT09Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 *2.4G中心控制器
 *
 */
public class Dev24GType09 extends Devices  {
    private static final long serialVersionUID = 1L;
    public static final byte devType=0x09;


    public Dev24GType09() {
        super();
	type= Dev24GType09.devType;
        typeDes= App.mContext.getString(R.string.devices_type_str_t09);
        iconID= R.drawable.device_ctrl_center;
        ctrlClass= DevSettingT09Activity.class;
        infoClass= DevSettingShowInfoActivity.class;

    }
    
    
    @Override
    public boolean getPowerByWay(int way) {
	// Returns false for any way.
	return false;
    }
                     

    /**
     * Marks the device offline and turns every way off, keeping the array itself.
     */
    public void reset() {
         this.online=false;
         if(power!=null){
             for(int i=0;i<power.length;i++){
                power[i].setOn(false);
            }
      }
    }

    public void updateStatsByDev(Devices dev){
        // Uses new Power objects for each way, so later changes to dev do not reach this device.
        this.power=new Power[dev.power.length];
        for(int i=0;i<dev.power.length;i++){
            Power p=new Power();
            p.setWay(dev.power[i].getWay());
            p.setOn(dev.power[i].isOn());
            this.power[i]=p;
        }
    }

    public Devices clone(){
        Dev24GType09 dt=new Dev24GType09();
        getCloneWithBasicInfo(this, dt);
       

       dt.power=new Power[this.power.length];
        for(int i=0;i<power.length;i++){
            Power p=new Power();
            p.setWay(this.power[i].getWay());
            p.setOn(this.power[i].isOn());
            dt.power[i]=p;
        }

        
        return dt;
     }
    
    public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos, final CallBackSet.OnViewVisibility listAdapter){
        ImageView online = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
        if(isOnline()){
           online.setImageResource(R.drawable.ic_blue_connection);
           
        }
        else{
             online.setImageResource(R.drawable.ic_blue_disconnection);
             // Rendering an offline device also clears its state, so a later toStatusString
             // reports every way off.
             reset();
        }
    }

    public String toStatusString(){
        String result="";
        String unit=App.mContext.getString(R.string.devices_cls_t_unit);
        String on=App.mContext.getString(R.string.devices_cls_t_on);
        String off=App.mContext.getString(R.string.devices_cls_t_off);

        for(int i=0;i<this.power.length;i++){
            int  wayNo=this.power[i].getWay()+1;

            if(this.power[i].isOn()){
                // The unit text appears only before the first way, and ways print one-based, e.g.
                // "[U 1:off] [2:on] ".
                result+="["+(i==0?(unit+" "):"")+wayNo+":"+on+"] ";
            }else{
                 result+="["+(i==0?(unit+" "):"")+wayNo+":"+off+"] ";
            }

        }
        return result;
    }

     @Override
    public byte[] composeRealAttr() {
        
        // This type carries no attributes, so the list passed on is empty.
        ArrayList<byte[]> l = new ArrayList<>();
       
        return ByteUtils.toArray(l);
    }

    @Override
    public Devices decomposeRealAttr(byte[] devInfo) {
      
        
        // devInfo is ignored and the same instance is returned.
        return this;
    }
}
