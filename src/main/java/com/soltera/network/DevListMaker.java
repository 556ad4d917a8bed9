/*
 * Keeps the app's shared device, favourite and scene lists in step with platform commands and LAN
 * UDP announcements. handelAppCmds and handleUdpCmd read each message's integer code and pass the
 * parsed payload to one handler per code; codes not listed are logged and otherwise ignored.
 * Device handlers lock App.devList, favourite handlers lock App.favorList and scene handlers lock
 * App.sceneList, and device deletion takes devList before favorList. handleUdpCmd01 and
 * settingLanInfo decide per device whether to open, keep, replace or close a LAN channel by
 * comparing the device's AP MAC with App.apMAC.
 */
package com.soltera.network;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.protocol.app.AppCmd04;
import com.soltera.protocol.app.AppCmd05;
import com.soltera.protocol.app.AppCmd09;
import com.soltera.protocol.app.AppCmd0D;
import com.soltera.protocol.app.AppCmd0F;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppCmd13;
import com.soltera.protocol.app.AppCmd27;
import com.soltera.protocol.app.AppCmd29;
import com.soltera.protocol.app.AppCmd2C;
import com.soltera.protocol.app.AppCmd2D;
import com.soltera.protocol.app.AppCmd2F;
import com.soltera.protocol.app.AppCmd31;
import com.soltera.protocol.app.AppCmd33;
import com.soltera.protocol.app.AppCmd34;
import com.soltera.protocol.app.AppCmd35;
import com.soltera.protocol.app.AppCmd43;
import com.soltera.protocol.app.AppCmd45;
import com.soltera.protocol.app.AppCmdFC;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.json.AppCmdJson0D;
import com.soltera.protocol.json.AppCmdJson0F;
import com.soltera.protocol.json.AppCmdJson11;
import com.soltera.protocol.json.AppCmdJson13;
import com.soltera.protocol.json.AppCmdJson27;
import com.soltera.protocol.json.AppCmdJson29;
import com.soltera.protocol.json.AppCmdJson2F;
import com.soltera.protocol.json.AppCmdJson31;
import com.soltera.protocol.json.AppCmdJson33;
import com.soltera.protocol.json.AppCmdJson45;
import com.soltera.protocol.udpserv.UdpCmdNo01;
import com.soltera.protocol.udpserv.UdpProtocal;
import com.soltera.utils.Utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jboss.netty.channel.Channel;

/**
 * 根据平台指令和UDP广播更新App中的设备列表、收藏列表和情景模式列表，
 * 操作时须锁定相应的列表。
 */
public class DevListMaker {
	
	public static String TAG="DevListMaker";
	
	/**
	 * Each case casts appProc to the subclass its code is expected to carry, so a payload of
	 * another type raises ClassCastException; isWanData is used only by code 0x05.
	 */
	public static void handelAppCmds(AppProtocal appProc,boolean isWanData){

		int cmdCode = appProc.getCmdCodeInt();
		Lol.i(TAG," 收到AppCmd"+Integer.toHexString(cmdCode));
		switch(cmdCode){
		case 0x03: //平台回应注册
		{
			// Sends AppCmd04 with a fixed string argument, then AppCmd2C, in that order.
			new AppCmd04("780525").send();
			new AppCmd2C().send();
		}
		break;
		
		case 0x05: //平台发布设备列表
		{
			handleAppCmd05(((AppCmd05)appProc).getDevList(),isWanData);
		}		
		break;
		case 0xFC: //平台下发设备状态列表
		{
			handleAppCmdFC(((AppCmdFC)appProc).getDevList());
		}
		break;
		case 0x09: //平台发送设备状态
		{
			handleAppCmd09(((AppCmd09)appProc).getDev());	
		}
		break;
		
		case 0x0d: //手机添加自动设备回应
		{
			handleAppCmd0D(((AppCmd0D)appProc).getAppCmdJson0D());	
		}
		break;
		case 0x0f: //手机添加手动设备回应
		{
			handleAppCmd0F(((AppCmd0F)appProc).getAppCmdJson0F());
		}
		break;
		case 0x11: //手机删除设备的回应
		{
			handleAppCmd11(((AppCmd11)appProc).getAppCmdJson11());		
		}
		break;
		
		case 0x13: //平台修改设备信息回应
		{
			handleAppCmd13(((AppCmd13)appProc).getAppCmdJson13());
		}
		break;
		
		case 0x27: //平台加收藏设备回应
		{
			handleAppCmd27(((AppCmd27)appProc).getAppCmdJson27());
		}
		break;
		case 0x29: //平台删收藏设备回应
		{
			handleAppCmd29(((AppCmd29)appProc).getAppCmdJson29());
		}
		break;
		
		case 0x2B: //平台上传收藏设备
		{
			handleAppCmd2B(((AppCmd2D)appProc).getFavorList());
		}
		break;
		
		case 0x2D: //平台被动获取收藏设备回应
		{
			handleAppCmd2D(((AppCmd2D)appProc).getFavorList());			
		}
		break;

		case 0x2F: //增加指定设备情景模式回应
		{
			handleAppCmd2F(((AppCmd2F)appProc).getAppCmdJson2F());
		}
		break;
		
		case 0x31: //删除指定设备情景模式回应
		{
			handleAppCmd31(((AppCmd31)appProc).getAppCmdJson31());			
		}
		break;
		
		case 0x33: //修改指定设备模式回应
		{
			handleAppCmd33(((AppCmd33)appProc).getAppCmdJson33());
		}
		break;
		
		case 0x35: //平台被动获取模式回应
		{
			handleAppCmd35(((AppCmd35)appProc).getSceneList());
		}
		break;
		case 0x45: //执行模式回应
		{
			handleAppCmd45(((AppCmd45)appProc).getAppCmdJson45());
		}
		break;
		
		}
	}
	
	
	
	public static void handleUdpCmd(UdpProtocal udpProc){
		int cmdCode =  udpProc.getCmdCodeInt();
		Lol.i(TAG," 收到UdpCmd"+Integer.toHexString(cmdCode));
		switch(cmdCode){
		case 0x01:
		{
			handleUdpCmd01((UdpCmdNo01)udpProc);
		}
		break;
		}
	}



	/**
	 * Counts every handleAppCmd05 call, including those with a null list, because it is
	 * incremented before the null check.
	 */
	private static long refreshCnt=0;
	
	/**
	 * Only refreshes a device already in App.devList; an announcement from an unknown MAC adds
	 * nothing. The lookup id is "00" plus the MAC as received, while the stored netinfo id uses
	 * the upper-cased MAC.
	 */
	public  static void handleUdpCmd01(UdpCmdNo01 cmd01) {
		Lol.i(TAG,"Cmd01内容：设备IP:" + cmd01.getDevIp() + ",设备MAC:" + cmd01.getDevMac() + ",ApMAC:"
				+ cmd01.getApMac() + ",设备类型:" + cmd01.getDevType() + ",控制中心:"
				+ cmd01.getIsCenter());
		synchronized(App.devList){
			Devices oDev = Utils.getDevPtrFromList(App.devList, "00"+cmd01.getDevMac());
			if(oDev!=null){
				Lol.i(TAG, "找到设备列表中相应设备，使用UDP数据包内容更新。");
				LanInfo oLanInfo = oDev.getLaninfo();
				// The LanInfo is detached while the new one is decided and reattached at the end,
				// so during the decision oLanInfo holds the only reference.
				oDev.setLaninfo(null);
				DevExtraInfo oNetInfo = oDev.getNetinfo();
				DevExtraInfo nNetInfo = new DevExtraInfo();
				nNetInfo.setDevip(cmd01.getDevIp());
				nNetInfo.setApmac(cmd01.getApMac());
				nNetInfo.setId("00"+cmd01.getDevMac().toUpperCase());
				nNetInfo.setIscenter(cmd01.getIsCenter());
				// Decision table: on the phone's AP with no channel, open one to devip at the
				// device's LAN port; on the same AP with a channel, replace it only when the old
				// netinfo is absent or names another AP, otherwise keep it even if the reported IP
				// changed; on another AP, close and drop any channel.
				if(nNetInfo.getApmac().equalsIgnoreCase(App.apMAC)){
					if(oLanInfo==null){
						Lol.w(TAG, "同一路由,新建连接："+oDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						oLanInfo = new LanInfo();
						InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), oDev.getLanPort());
						Channel ch = App.netServices.makeLanChannel(inet);
						oLanInfo.setChannel(ch);
						oLanInfo.setChannelId(ch.getId());
					}else{
						if(oNetInfo==null || (!oNetInfo.getApmac().equalsIgnoreCase(App.apMAC))){//刚刚加入或者改变了路由器，连接
							Lol.w(TAG, "同一路由,撤销之前连接："+oDev.getId()+": 原Apmac"+(oNetInfo==null?null:oNetInfo.getApmac())+", 现Apmac:"+nNetInfo.getApmac());
							if(oLanInfo.getChannel().isOpen()){
								oLanInfo.getChannel().close();
							}
							oLanInfo = new LanInfo();
							InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), oDev.getLanPort());
							Channel ch = App.netServices.makeLanChannel(inet);
							oLanInfo.setChannel(ch);
							oLanInfo.setChannelId(ch.getId());
						}
					}
				}else{
					if(oLanInfo!=null){
						Lol.i(TAG, "不同路由,删除连接："+oDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						if(oLanInfo.getChannel().isOpen()){
							oLanInfo.getChannel().close();
						}
						oLanInfo = null;
					}
				}
				oDev.setNetinfo(nNetInfo);
				oDev.setLaninfo(oLanInfo);
				// Publishes an AppCmd43 through App.observableAppCmd after every matched device
				// update, whatever the channel outcome.
				App.observableAppCmd.setAppCmd(new AppCmd43());
			}//if(oDev!=null)
		}//synchronized
		
	}
	
	/**
	 * Applies a status-only list: each entry updates the first device with the same id, ignoring
	 * case. Entries with no match are skipped, and a null or empty list returns before locking.
	 */
	public  static void handleAppCmdFC(List<Devices> list) {
		if(list==null || list.size()<1) return;
		synchronized (App.devList){
			Iterator<Devices> itN2 = list.iterator();
			while(itN2.hasNext()){
				Devices nDev = itN2.next();
				Iterator<Devices> itO2 = App.devList.iterator();
				while(itO2.hasNext()){
					Devices oDev = itO2.next();
					if(nDev.getId().equalsIgnoreCase(oDev.getId())){
						oDev.updateStatsByDev(nDev);
						// settingLanInfo runs before setOnline and clears oDev's laninfo itself,
						// so its result must be set back, as the next lines do.
						LanInfo li = settingLanInfo(oDev, nDev);
						oDev.setOnline(nDev.isOnline());
						oDev.setLaninfo(li);
						
						// Example: if control center "00AB" is reported offline, every device
						// whose pid is "00ab" or "00AB" is reset. The inner scan removes nothing,
						// so it can reuse App.devList inside the outer loop.
						if(oDev.isCtrlCenter() && !oDev.isOnline()){
							// 若是控制中心且断线，则重置其所属的子设备
							Iterator<Devices> it24G = App.devList.iterator();
							while(it24G.hasNext()){
								Devices d24G = it24G.next();
								if(d24G.getPid()!=null && d24G.getPid().equalsIgnoreCase(oDev.getId())){
									d24G.reset();
								}
							}
							
						}
						break;
					} 
				}//end while(itO2)
				
			}//end while(itN2)
		}//end synchronized
		
	}
	
	
	
	/**
	 * With isWanData the list is treated as authoritative: devices missing from it are removed,
	 * matching devices are fully updated, and new ones are added. Without it, only online state
	 * and stats of already listed devices change.
	 */
	public  static void handleAppCmd05(List<Devices> newDevList,boolean isWanData) {
		
		refreshCnt++;
		if(newDevList==null) return;
		synchronized (App.devList){
			
			if(isWanData){
				//1-找出老设备表中应删除的设备
				Iterator<Devices> itO = App.devList.iterator();
				while(itO.hasNext()){
					Devices oDev = itO.next();
					boolean isFound = false;
					Iterator<Devices> itN = newDevList.iterator();
					while(itN.hasNext()){
						Devices nDev = itN.next();
						if(oDev.getId().equalsIgnoreCase(nDev.getId())){
							isFound = true;
							break;
						}
					}
					if(!isFound){
						itO.remove();
					}
				}
				
				//2-找出新增的设备，并加入
				List<Devices> needAddList = new ArrayList<Devices>();
				// Step 2, for a matched device: settingLanInfo runs before updateAllInfoByDev so
				// it sees oDev's netinfo as it was before this update. The LanInfo it returns is
				// then reattached.
				Iterator<Devices> itN2 = newDevList.iterator();
				while(itN2.hasNext()){
					Devices nDev = itN2.next();
					boolean isFound=false;
					Iterator<Devices> itO2 = App.devList.iterator();
					while(itO2.hasNext()){
						Devices oDev = itO2.next();
						if(nDev.getId().equalsIgnoreCase(oDev.getId())){
							isFound = true;
							LanInfo li = settingLanInfo(oDev, nDev);
							oDev.updateAllInfoByDev(nDev);
							oDev.setLaninfo(li);
							// A device that is offline after the update is reset, so stale status
							// does not linger.
							if(!oDev.isOnline()){
								oDev.reset();
							}
							break;
						} 
					}//end while(itO2)
					// Unmatched devices are cloned and collected in needAddList, then appended
					// after the loop, so App.devList is not changed while it is being iterated. A
					// duplicate id within newDevList is therefore added twice.
					if(!isFound){
						
						LanInfo li= settingLanInfo(null, nDev);
						Devices myN = nDev.clone();
						myN.setLaninfo(li);
						needAddList.add(myN);
					}
				}//end while(itN2)
				App.devList.addAll(needAddList);
			}else{
				//仅更新设备状态
				if(newDevList.size()==0) return;
				// LAN-side list: no devices are added or removed and no channels are touched.
				// Online entries update stats, and offline entries are marked offline and reset.
				Iterator<Devices> itN = newDevList.iterator();
				while(itN.hasNext()){
					Devices nDev = itN.next();
					Iterator<Devices> itO = App.devList.iterator();
					while(itO.hasNext()){
						Devices oDev = itO.next();
						if(oDev.getId().equalsIgnoreCase(nDev.getId())){
							if(nDev.isOnline()){
								oDev.updateStatsByDev(nDev);
								oDev.setOnline(true);
							}else{
								oDev.setOnline(false);
								oDev.reset();
							}
							break;
						}
					}
				}
			}
			
		}//end synchronized
		
	}
	
	
	/**
	 * Returns the LanInfo the caller must attach to the device; oDev null means nDev is new.
	 * Whenever oDev is given, its laninfo is cleared here, and it is also stripped of netinfo when
	 * nDev carries none.
	 */
	private static LanInfo settingLanInfo(Devices oDev, Devices nDev){
		
		LanInfo oLanInfo=null;
		DevExtraInfo nNetInfo = nDev.getNetinfo();
		// Without netinfo no LAN link is kept: a new device gets null, and an existing one loses
		// its netinfo and has any open channel closed.
		if(nNetInfo==null){
			if(oDev==null){//新添加的设备既未进行UDP广播也无网络信息，可忽略。
				oLanInfo=null;
			}else{
				oLanInfo = oDev.getLaninfo();
				oDev.setLaninfo(null);
				DevExtraInfo oNetInfo = oDev.getNetinfo();
				oDev.setNetinfo(null);
				if(oLanInfo!=null){
					Lol.i(TAG,"从服务器获取的最新信息中不含网络信息，,删除连接!");
					if(oLanInfo.getChannel().isOpen()){
						oLanInfo.getChannel().close();
					}
					oLanInfo = null;
				}			
			}
		}else{
			if(oDev==null){//新添加的设备带有网络信息，同一路由时需建立连接
				// A new device on another AP gets no channel, so null is returned.
				if(nNetInfo.getApmac().equalsIgnoreCase(App.apMAC)){
					Lol.i(TAG, "同一路由,新建连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
					oLanInfo = new LanInfo();
					InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
					Channel ch = App.netServices.makeLanChannel(inet);
					oLanInfo.setChannel(ch);
					oLanInfo.setChannelId(ch.getId());
				}
			}else{
				// Same table as in handleUdpCmd01. Example: old netinfo names another AP and the
				// new one names App.apMAC, so the old channel is closed and a new one opened to
				// the new devip at nDev's LAN port.
				oLanInfo = oDev.getLaninfo();
				oDev.setLaninfo(null);
				DevExtraInfo oNetInfo = oDev.getNetinfo();
				if(nNetInfo.getApmac().equalsIgnoreCase(App.apMAC)){
					if(oLanInfo==null){
						Lol.i(TAG, "同一路由,新建连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						oLanInfo = new LanInfo();
						InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
						Channel ch = App.netServices.makeLanChannel(inet);
						oLanInfo.setChannel(ch);
						oLanInfo.setChannelId(ch.getId());
					}else{
						if(oNetInfo==null || (!oNetInfo.getApmac().equalsIgnoreCase(App.apMAC))){//刚刚加入或者改变了路由器，连接
							Lol.w(TAG, "同一路由,撤销之前连接："+nDev.getId()+": 原Apmac"+(oNetInfo==null?null:oNetInfo.getApmac())+", 现Apmac:"+nNetInfo.getApmac());
							if(oLanInfo.getChannel().isOpen()){
								oLanInfo.getChannel().close();
							}
							oLanInfo = new LanInfo();
							InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
							Channel ch = App.netServices.makeLanChannel(inet);
							oLanInfo.setChannel(ch);
							oLanInfo.setChannelId(ch.getId());
						}
					}
				}else{
					if(oLanInfo!=null){
						Lol.i(TAG, "不同路由,删除连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						if(oLanInfo.getChannel().isOpen()){
							oLanInfo.getChannel().close();
						}
						oLanInfo = null;
					}
				}
			}
		}
		
	
		return oLanInfo;
		
	}
	
	/**
	 * Makes the same decisions as settingLanInfo, but finds the old device itself by looking up
	 * nDev's id in oldDevList.
	 */
	private static LanInfo settingLanInfoOld(List<Devices> oldDevList, Devices nDev){
		
		LanInfo oLanInfo=null;
		Devices oDev = Utils.getDevPtrFromList(oldDevList, nDev.getId());
		DevExtraInfo nNetInfo = nDev.getNetinfo();
		if(nNetInfo==null){
			if(oDev==null){//新添加的设备既未进行UDP广播也无网络信息，可忽略。
				oLanInfo=null;
			}else{
				oLanInfo = oDev.getLaninfo();
				oDev.setLaninfo(null);
				DevExtraInfo oNetInfo = oDev.getNetinfo();
				oDev.setNetinfo(null);
				if(oLanInfo!=null){
					Lol.i(TAG,"从服务器获取的最新信息中不含网络信息，,删除连接!");
					if(oLanInfo.getChannel().isOpen()){
						oLanInfo.getChannel().close();
					}
					oLanInfo = null;
				}			
			}
		}else{
			if(oDev==null){//新添加的设备带有网络信息，同一路由时需建立连接
				if(nNetInfo.getApmac().equalsIgnoreCase(App.apMAC)){
					Lol.i(TAG, "同一路由,新建连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
					oLanInfo = new LanInfo();
					InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
					Channel ch = App.netServices.makeLanChannel(inet);
					oLanInfo.setChannel(ch);
					oLanInfo.setChannelId(ch.getId());
				}
			}else{
				oLanInfo = oDev.getLaninfo();
				oDev.setLaninfo(null);
				DevExtraInfo oNetInfo = oDev.getNetinfo();
				if(nNetInfo.getApmac().equalsIgnoreCase(App.apMAC)){
					if(oLanInfo==null){
						Lol.i(TAG, "同一路由,新建连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						oLanInfo = new LanInfo();
						InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
						Channel ch = App.netServices.makeLanChannel(inet);
						oLanInfo.setChannel(ch);
						oLanInfo.setChannelId(ch.getId());
					}else{
						if(oNetInfo==null || (!oNetInfo.getApmac().equalsIgnoreCase(App.apMAC))){//刚刚加入或者改变了路由器，连接
							Lol.w(TAG, "同一路由,撤销之前连接："+nDev.getId()+": 原Apmac"+(oNetInfo==null?null:oNetInfo.getApmac())+", 现Apmac:"+nNetInfo.getApmac());
							if(oLanInfo.getChannel().isOpen()){
								oLanInfo.getChannel().close();
							}
							oLanInfo = new LanInfo();
							InetSocketAddress inet = new InetSocketAddress(nNetInfo.getDevip(), nDev.getLanPort());
							Channel ch = App.netServices.makeLanChannel(inet);
							oLanInfo.setChannel(ch);
							oLanInfo.setChannelId(ch.getId());
						}
					}
				}else{
					if(oLanInfo!=null){
						Lol.i(TAG, "不同路由,删除连接："+nDev.getId()+": devApmac"+nNetInfo.getApmac()+", AppApmac:"+App.apMAC);
						if(oLanInfo.getChannel().isOpen()){
							oLanInfo.getChannel().close();
						}
						oLanInfo = null;
					}
				}
			}
		}
		
	
		return oLanInfo;
		
	}
	
	/**
	 * Updates stats and online flag of the first device matching the id. Unlike the 0x05 LAN path
	 * it does not reset offline devices, and it leaves LAN channels alone.
	 */
	public static void handleAppCmd09(Devices newDev) {
		synchronized (App.devList){
			Iterator<Devices> itDev = App.devList.iterator();
			while(itDev.hasNext()){
				Devices oDev = itDev.next();
				if(oDev.getId().equalsIgnoreCase(newDev.getId())){
					oDev.updateStatsByDev(newDev); 
					oDev.setOnline(newDev.isOnline());
					break;
				}
			}//while
		}//synchronized
		
	}
	
	/**
	 * On a successful add, the returned device is appended as is, with no duplicate-id check and
	 * no LAN channel set up.
	 */
	public static void handleAppCmd0D(AppCmdJson0D cmd0D) {
		if(cmd0D.isResult()){
			synchronized(App.devList){
				Devices addDev = cmd0D.getInfo();
				App.devList.add(addDev);
			}
		}
		
	}
	
	/**
	 * Same as the automatic-add handler: appended on success without a duplicate check.
	 */
	public static void handleAppCmd0F(AppCmdJson0F cmd0F) {
		if(cmd0F.isResult()){
			synchronized (App.devList) {
				Devices addDev = cmd0F.getInfo();
				App.devList.add(addDev);
			}
		}
		
	}
	
	/**
	 * On success, removes the device from App.devList and its entry from App.favorList.
	 */
	public static void handleAppCmd11(AppCmdJson11 cmd11) {
		if(cmd11.isResult()){
			synchronized (App.devList) {
				Devices delDev = cmd11.getInfo();
				Iterator<Devices> itO = App.devList.iterator();
				if(!delDev.getId().startsWith("00")){//非控制中心
					while(itO.hasNext()){
						Devices oDev = itO.next();
						if(oDev.getId().equalsIgnoreCase(delDev.getId())){
							itO.remove();
							break;
						}
					}
				}else{
					// Ids starting with "00" scan the whole list, removing every entry with that
					// id and every device whose pid equals it.
					while(itO.hasNext()){
						Devices oDev = itO.next();
						if(oDev.getId().equalsIgnoreCase(delDev.getId())){
							itO.remove();
						}else if((oDev.getPid() != null) && (oDev.getPid().equalsIgnoreCase(delDev.getId()))){
							//若是子设备，也要删除。
							itO.remove();
						}
					}
				}
				// Taken while devList is still held, so the lock order here is devList then
				// favorList. Only the first favourite with the deleted id is removed; favourites
				// of removed child devices stay.
				synchronized (App.favorList) {
					Iterator<FavorateDevices> it = App.favorList.iterator();
					while(it.hasNext()){
						FavorateDevices fde = it.next();
						if(fde.getDevId().equalsIgnoreCase(delDev.getId())){
							it.remove();
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Copies only name and place onto the first device with the same id.
	 */
	public static void handleAppCmd13(AppCmdJson13 cmd13) {
		if(cmd13.isResult()){
			synchronized (App.devList) {
				Devices modDev = cmd13.getInfo();
				Iterator<Devices> itO = App.devList.iterator();
				while(itO.hasNext()){
					Devices oDev = itO.next();
					if(oDev.getId().equalsIgnoreCase(modDev.getId())){
						oDev.setName(modDev.getName());
						oDev.setPlace(modDev.getPlace());
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * On success the new favourite is appended at the end, without a duplicate check or re-sorting
	 * by order.
	 */
	public static void handleAppCmd27(AppCmdJson27 cmd27) {
		synchronized (App.favorList) {
			boolean result = cmd27.isResult();
			if(result){
				App.favorList.add(cmd27.getInfo());
			}
		}	
	}
	
	/**
	 * Removes the first favourite whose devId matches the response's, without reading the
	 * response's result flag.
	 */
	public static void handleAppCmd29(AppCmdJson29 cmd29) {
		synchronized (App.favorList) {

			Iterator<FavorateDevices> it = App.favorList.iterator();
			while(it.hasNext()){
				FavorateDevices fde = it.next();
				if(fde.getDevId().equalsIgnoreCase(cmd29.getInfo().getDevId())){
					it.remove();
					break;
				}
			}
		}
		
	}
	
	public static void handleAppCmd2B(List<FavorateDevices> nFavorList) {
		synchronized (App.favorList) {

		}
	}



	/**
	 * Sorts favourites ascending by getOrder. Collections.sort is stable, so orders 3, 1, 3 become
	 * 1, 3, 3 with the two 3s in their original order.
	 */
	public static Comparator compByOrder=new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			FavorateDevices d1 = (FavorateDevices)o1;
			FavorateDevices d2 = (FavorateDevices)o2;
			return d1.getOrder()<d2.getOrder()?-1:(d1.getOrder()==d2.getOrder()?0:1);
		}
	};
	

	/**
	 * Replaces the whole favourite list. The incoming list is sorted in place before copying, and
	 * a null or empty list leaves favorList empty.
	 */
	public static void handleAppCmd2D(List<FavorateDevices> nFavorList) {
		synchronized (App.favorList) {
			App.favorList.clear();
			if(nFavorList!=null&&nFavorList.size()>0){
				Collections.sort(nFavorList,compByOrder);
				App.favorList.addAll(nFavorList);
			}
		}
		
	}
	
	/**
	 * On success the new scene is appended without a duplicate check or re-sorting.
	 */
	public static void handleAppCmd2F(AppCmdJson2F cmd2F) {
		synchronized (App.sceneList) {
			if(cmd2F.isResult()){
				App.sceneList.add(cmd2F.getScene());
			}
		}
		
	}
	
	/**
	 * On success removes only the first scene whose id matches, ignoring case.
	 */
	public static void handleAppCmd31(AppCmdJson31 cmd31) {
		synchronized (App.sceneList) {
			if(cmd31.isResult()){
				SceneMode nSm = cmd31.getScene();
				Iterator<SceneMode> it = App.sceneList.iterator();
				while(it.hasNext()){
					SceneMode sm = it.next();
					if(sm.getId().equalsIgnoreCase(nSm.getId())){
						it.remove();
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Updates image number, name and order in place; the list is not re-sorted, so a changed order
	 * does not move the scene.
	 */
	public static void handleAppCmd33(AppCmdJson33 cmd33) {
		synchronized (App.sceneList) {
			if(cmd33.isResult()){
				SceneMode nSm = cmd33.getScene();
				Iterator<SceneMode> it = App.sceneList.iterator();
				while(it.hasNext()){
					SceneMode sm = it.next();
					if(sm.getId().equalsIgnoreCase(nSm.getId())){
						sm.setImageno(nSm.getImageno());
						sm.setName(nSm.getName());
						sm.setOrder(nSm.getOrder());
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Same ascending, stable ordering as compByOrder, applied to SceneMode.
	 */
	public static Comparator compBySceOrder=new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			SceneMode d1 = (SceneMode)o1;
			SceneMode d2 = (SceneMode)o2;
			return d1.getOrder()<d2.getOrder()?-1:(d1.getOrder()==d2.getOrder()?0:1);
		}
	};
	
	/**
	 * Replaces the whole scene list, sorting the incoming list in place first; null or empty
	 * leaves sceneList empty.
	 */
	public static void handleAppCmd35(List<SceneMode> sceList) {
		synchronized (App.sceneList) {
			App.sceneList.clear();
			if(sceList!=null&&sceList.size()>0){
				Collections.sort(sceList,compBySceOrder);
				App.sceneList.addAll(sceList);
			}
		}
	}
	
	/**
	 * Ignores cmd45's content and sends AppCmd34 while holding the sceneList lock.
	 */
	public static void handleAppCmd45(AppCmdJson45 cmd45) {
		synchronized (App.sceneList) {
			new AppCmd34().send();
		}
	}
	
}
