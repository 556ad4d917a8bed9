/*
 * Models a device with two one-byte settings, mode and no, alongside the per-way Power states held
 * by the Devices base class. composeRealAttr and decomposeRealAttr move those settings into and
 * out of a two-byte attribute block, mode first. clone and updateStatsByDev build new Power
 * objects for each way, so the copy shares none with its source. toStatusString lists every way as
 * on or off. The bit helpers work on bits[0] only.
 */
package com.soltera.json.objects;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.cyvaza.activity.R;
import com.soltera.activity.DevSettingShowInfoActivity;
import com.soltera.activity.DevSettingT08Activity;
import com.soltera.app.App;
import com.soltera.business.CallBackSet;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;

/**
 *2.4G无线遥控器
 *
 */
public class Dev24GType08 extends Devices  {
    private static final long serialVersionUID = 1L;
    public static final byte devType=0x08;
    @Expose protected int mode=0;
    @Expose protected int no=0;


    public Dev24GType08() {
        super();
	    type= Dev24GType08.devType;
        typeDes= App.mContext.getString(R.string.devices_type_str_t08);
        iconID= R.drawable.device_24g_remote;
        ctrlClass= DevSettingT08Activity.class;
        infoClass= DevSettingShowInfoActivity.class;
    }

    public int getNo() {
        return no;
    }
    public void setNo(int no) {
        this.no = no;
    }

    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }

    
    
    
    @Override
    public boolean getPowerByWay(int way) {
	// Always false, whatever way is asked for; the power array is not consulted.
	return false;
    }
                     

    /**
     * Returns the device to idle: offline, both settings zeroed, and every way switched off while
     * the array and its Power objects are kept.
     */
    public void reset() {
         this.online=false;
         this.mode=0;
         this.no=0;
         if(power!=null){
             for(int i=0;i<power.length;i++){
                power[i].setOn(false);
            }
      }
    }

    public void updateStatsByDev(Devices dev){
        power=new Power[dev.power.length];
        for(int i=0;i<dev.power.length;i++){
            Power p=new Power();
            p.setWay(dev.power[i].getWay());
            p.setOn(dev.power[i].isOn());
            power[i]=p;
        }
            try{
                // When dev is not a Dev24GType08 the cast throws and the exception is swallowed,
                // so mode and no keep their current values while the power copy above still
                // applies.
                Dev24GType08 t08=(Dev24GType08)dev;
                 this.mode=t08.getMode();
                 this.no=t08.getNo();
            }catch(Exception e){
                
            }
    }

    public Devices clone(){
        Dev24GType08 dt=new Dev24GType08();
        getCloneWithBasicInfo(this, dt);
       

       dt.power=new Power[this.power.length];
        for(int i=0;i<power.length;i++){
            Power p=new Power();
            p.setWay(this.power[i].getWay());
            p.setOn(this.power[i].isOn());
            dt.power[i]=p;

        }
        dt.setMode(this.mode);
        dt.setNo(this.no);
        return dt;
     }

    public String toStatusString(){
        String result="";
        String unit=App.mContext.getString(R.string.devices_cls_t_unit);
        String on=App.mContext.getString(R.string.devices_cls_t_on);
        String off=App.mContext.getString(R.string.devices_cls_t_off);
        String bright=App.mContext.getString(R.string.devices_cls_t4_bright);

        for(int i=0;i<this.power.length;i++){
            int  wayNo=this.power[i].getWay()+1;

            if(this.power[i].isOn()){
                // Ways print one-based and only the first entry carries the unit prefix: with unit
                // U, way 0 on and way 1 off, the result is "[U 1:on] [2:off] ", trailing space
                // included.
                result+="["+(i==0?(unit+" "):"")+wayNo+":"+on+"] ";
            }else{
                 result+="["+(i==0?(unit+" "):"")+wayNo+":"+off+"] ";
            }
            
        }
        return result;
    }

    @Override
    public byte[] composeRealAttr() {
        // The output is exactly two bytes, mode at index 0 and no at index 1, each written by
        // ByteUtils.putUByte into its own one-byte buffer.
        byte mode[] = new byte[1];
        byte no[] = new byte[1];

        ByteUtils.putUByte(mode, this.mode, 0);
        ByteUtils.putUByte(no, this.no, 0);

        ArrayList<byte[]> l = new ArrayList<>();
        l.add(mode);
        l.add(no);
        return ByteUtils.toArray(l);
    }

    @Override
    public Devices decomposeRealAttr(byte[] devInfo) {
        byte mode[] = new byte[1];
        byte no[] = new byte[1];

        // Shorter input leaves both buffers as fresh zero-filled arrays and reads nothing past the
        // end; bytes after index 1 are ignored.
        if (devInfo.length >= 2) {
            ByteUtils.copyArray(devInfo, 0, mode, 0, 1);
            ByteUtils.copyArray(devInfo, 1, no, 0, 1);
        }
        this.mode=ByteUtils.getUByte(mode, 0);
        this.no=ByteUtils.getUByte(no, 0);
        return this;
    }
    
    public void setupItemIcons(View v, final CallBackSet.OnWidgetItemClicked listener, final int pos, final CallBackSet.OnViewVisibility listAdapter){
        // The online icon is always set to the empty image; the listener, position and adapter are
        // not used.
        ImageView online = (ImageView) v.findViewById(R.id.list_item_entry_dev_24g_online);
        online.setImageResource(R.drawable.ic_blue_conn_empty);
        //此图标应该是空的，不显示
    }

    public void disBitInByte(int bitNo,byte[] bits){
        // Bits are numbered from the most significant end: bitNo 0 masks 0x80 and bitNo 3 masks
        // 0x10, so bitNo must stay within 0..7.
        int b=0x80;
        b=b>>bitNo;
        bits[0]=(byte)(bits[0]&(~b));
        
    }

    public void enBitInByte(int bitNo,byte[] bits){
        int b=0x80;
        b=b>>bitNo;
        bits[0]=(byte)(bits[0]|b);
        
    }

    public int getBitInByte(int bitNo,byte[] bits){
        int b=0x80;
        b=b>>bitNo;
        // Dividing by the mask yields 0 or 1. For example, (byte)0x80 with bitNo 0 sign-extends,
        // masks to 0x80, and 0x80/0x80 gives 1.
        return (bits[0]&b)/b;
    }
    
    public int countBitsInByte(byte b){
        // Unlike the helpers above, this counts from the least significant end, with bit i tested
        // as 1<<i.
        int count=0;
        // Negative bytes sign-extend, but only the low eight bits are tested, so (byte)0xF0
        // counts 4.
        for(int i=0;i<8;i++){
            if((b&(1<<i))!=0){
                count++;
            }
        }
        return count;
    }
}
