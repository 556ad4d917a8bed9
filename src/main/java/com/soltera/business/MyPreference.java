/*
 * Wraps the app's default SharedPreferences to store Wi-Fi access point passwords, a few simple
 * settings, and JSON lists of devices, favourites, scenes, cameras and users. Access point entries
 * are kept in a static in-memory list. loadApPassPrefer fills that list from indexed keys and
 * saveApPassPrefer writes it back, while lookups and updates in between touch only memory. The
 * device, favourite and scene keys end with the name of the default user, which getDefUser finds
 * by parsing the stored user list each time it is called. saveListsToPreference serializes the
 * App's live collections with Gson and stores each one through its setter.
 */
package com.soltera.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.app.App;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.Devices;
import com.soltera.listitem.ItemUserDropDown;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class MyPreference {

	/**
	 * Shared static state read and changed by the methods below, with no locking of its own; it is
	 * replaced by each call to loadApPassPrefer.
	 */
	public static ArrayList<ApPassEntryPreference> apPassPreferList = new ArrayList<ApPassEntryPreference>(); 
	
	/**
	 * Returns the first entry whose SSID matches ignoring case, or an empty string when none does,
	 * so an unknown SSID looks the same as one stored with an empty password.
	 */
	public static String getPassBySSID(String ssid){
		String pass = "";
		for(ApPassEntryPreference i : apPassPreferList){
			if(i.getSsid().equalsIgnoreCase(ssid)){
				pass = i.getPass();
				break;
			}
		}
		return pass;
	}
	public static void setPassAndSSID(String ssid, String pass){
		int c = 0;
		// After the loop, c equals the list size only if no entry matched. For example, with two
		// entries and no match, c ends at 2 and a new entry is appended; a match at index 0 breaks
		// with c at 0 and only that entry's password changes.
		for(c=0;c<apPassPreferList.size();c++){
			if(apPassPreferList.get(c).getSsid().equalsIgnoreCase(ssid)){
				
				apPassPreferList.get(c).setPass(pass);
				break;
			}
		}
		if(c==apPassPreferList.size()){
			apPassPreferList.add(new ApPassEntryPreference(ssid,pass));
		}
	}

	public static void loadApPassPrefer(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		// A fresh list is assigned, so references other code holds to the old list no longer see
		// updates.
		apPassPreferList = new ArrayList<ApPassEntryPreference>();
		apPassPreferList.clear();
		// A size of 0 when the key is absent gives an empty list on first run; an index whose SSID
		// key is missing is skipped, and a missing password reads as an empty string.
		int size = sp.getInt("ApPassArray_size", 0);
		String ssid;
		String pass;
		for(int i=0;i<size;i++){
			ssid = sp.getString("AP_ssid_"+i, null);
			pass = sp.getString("AP_pass_"+i, "");
			if(ssid!=null){
				apPassPreferList.add(new ApPassEntryPreference(ssid, pass));
			}
		}
	}
	
	public static boolean saveApPassPrefer(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		// Only indexes below the new size are written. Keys left from a longer earlier save stay
		// in storage, but loading ignores them because it stops at the stored size.
		ed.putInt("ApPassArray_size", apPassPreferList.size());
		for(int i=0;i<apPassPreferList.size();i++){
			ed.remove("AP_ssid_" + i);
			ed.putString("AP_ssid_" + i,apPassPreferList.get(i).getSsid());
			ed.remove("AP_pass_" + i);
			ed.putString("AP_pass_" + i,apPassPreferList.get(i).getPass());
		}
		// commit writes synchronously and returns whether the write succeeded; the other setters
		// return the same result.
		return ed.commit();
	}
	
	public static boolean getCheckUpdate(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		// Defaults to true when the setting has never been stored.
		return sp.getBoolean("checkupdate", true);
	}
	public static boolean setCheckUpdate(Context mContext, boolean s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		ed.putBoolean("checkupdate", s);
		return ed.commit();
	}
	
	public static String getLastIP(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		return sp.getString("lastip", "");
	}
	public static boolean setLastIP(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		ed.putString("lastip", s);
		return ed.commit();
	}
	public static int getLastISP(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		// 99 is returned both when the key is absent and, through the empty catch, when getInt
		// throws, for example because the key holds a value of another type.
		int lastisp = 99;
		try{
			lastisp = sp.getInt("lastisp", 99);
		}catch(Exception e){
			
		}
		return lastisp;
	}
	public static boolean setLastISP(Context mContext,int s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		ed.putInt("lastisp", s);
		return ed.commit();
	}
	
	public static String getUnSyncCamList(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		// The "[]" default lets callers always parse the result as a JSON array.
		return sp.getString("camlist", "[]");
	}
	public static boolean setUnSyncCamList(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		ed.putString("camlist", s);
		return ed.commit();
	}
	
	public static String getFavorList(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		String username = "";
		// With no default user the key becomes "favorlist_" with an empty suffix, so each user
		// gets a separate favourite list. The device and scene methods below build their keys the
		// same way.
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		return sp.getString("favorlist_"+username, "[]");
	}
	public static boolean setFavorList(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		String username = "";
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		ed.putString("favorlist_"+username, s);
		return ed.commit();
	}
	
	public static String getDevList(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		String username = "";
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		return sp.getString("devlist_"+username, "[]");
	}
	public static boolean setDevList(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		String username = "";
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		ed.putString("devlist_"+username, s);
		return ed.commit();
	}
	
	public static String getSceList(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		String username = "";
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		return sp.getString("scelist_"+username, "[]");
	}
	public static boolean setSceList(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		String username = "";
		ItemUserDropDown udd = getDefUser();
		if(udd!=null){
			username = udd.getUser();
		}
		ed.putString("scelist_"+username, s);
		return ed.commit();
	}
	
	public static void saveListsToPreference(Context mContext){
		// Devices go through Adapter4Devices, and only fields marked @Expose are written.
		Gson gson = new GsonBuilder().registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>()) 
				.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		ArrayList<Devices> list = new ArrayList<Devices>();
		// The live list is locked only while it is copied. Each device is cloned and reset is
		// called on the clone, so the objects in App.devList are not changed and serialization
		// runs outside the lock.
		synchronized(App.devList){
			Iterator<Devices> itD = App.devList.iterator();
			while (itD.hasNext()) {
				Devices d = itD.next();
				Devices clone = d.clone();
				clone.reset();
				list.add(clone);
			}
		}
		String s = gson.toJson(list);
		setDevList(mContext, s);
		
		// A second Gson without the Devices adapter is reused for favourites, scenes and cameras.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		synchronized(App.favorList){
			s = gson.toJson(App.favorList);
		}
		setFavorList(mContext, s);
		
		// Unlike the favourite list, sceneList and camList are serialized without taking a lock.
		s = gson.toJson(App.sceneList);
		setSceList(mContext, s);
		
		s = gson.toJson(App.camList);
		// Camera list goes to a single "camlist" key with no user suffix, unlike the three lists
		// above.
		setUnSyncCamList(mContext, s);
		
	}
	
	public static String getUserList(Context mContext){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		return sp.getString("userlist", "[]");
	}
	public static boolean setUserList(Context mContext, String s){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		Editor ed = sp.edit();
		ed.putString("userlist", s);
		return ed.commit();
	}
		
	/**
	 * Uses App.mContext rather than a caller's context, and parses the whole stored user list on
	 * every call. It returns null when no user is flagged default or when parsing yields no list.
	 */
	public static ItemUserDropDown getDefUser(){
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();
		String jsonStr = MyPreference.getUserList(App.mContext);
		ArrayList<ItemUserDropDown> userList = gson.fromJson(jsonStr, type);
		return findDefUser(userList);
	}
	/**
	 * First entry flagged as default wins, and a null list gives null.
	 */
	private static ItemUserDropDown findDefUser(ArrayList<ItemUserDropDown> list){
		ItemUserDropDown res = null;
		if(list!=null){
			Iterator<ItemUserDropDown> it = list.iterator();
			while (it.hasNext()) {
				ItemUserDropDown udd = it.next();
				if(udd.isDef()){
					res = udd;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Works like getDefUser but looks for the entry flagged as last user.
	 */
	public static ItemUserDropDown getLastUser(){
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
		Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();
		String jsonStr = MyPreference.getUserList(App.mContext);
		ArrayList<ItemUserDropDown> userList = gson.fromJson(jsonStr, type);
		return findLastUser(userList);
	}
	private static ItemUserDropDown findLastUser(ArrayList<ItemUserDropDown> list){
		ItemUserDropDown res = null;
		if(list!=null){
			Iterator<ItemUserDropDown> it = list.iterator();
			while (it.hasNext()) {
				ItemUserDropDown udd = it.next();
				if(udd.isLast()){
					res = udd;
					break;
				}
			}
		}
		return res;
	}
}
