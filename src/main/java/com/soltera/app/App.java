/*
 * Holds the process-wide state shared by the app's screens and network code, and sets it up when
 * the process starts. onCreate records the application context and camera autofocus support,
 * installs the crash handler unless sDebug is set, and derives innerKey. It then registers a
 * connectivity receiver and starts NetServices on its own thread. On every connectivity change the
 * receiver recomputes apMAC and, while isLogin is set, re-sends the login command with the saved
 * default user. The static lists are shared across threads, and the activity list lets exit and
 * cleanact finish every registered screen.
 */
package com.soltera.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.hqkl.trys.CrashHandler;
import com.cyvaza.activity.R;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.business.ObservableAppCmd;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.network.LanInfo;
import com.soltera.network.NetServices;
import com.soltera.protocol.app.AppCmd02;
import com.soltera.protocol.app.AppCmd43;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import www.glinkwin.com.netcamera.UnSyncCam;

public class App extends Application 
{
    private String TAG = App.class.getSimpleName();
    /**
     * Set once in onCreate to the application context, so it is null until the Application has
     * been created.
     */
    static public Context mContext;
    /**
     * Created and started on a dedicated thread at the end of onCreate; null before that.
     */
    public static NetServices netServices;
    public static String userIp = "";
    /**
     * Stored without colons and upper-cased, e.g. a BSSID of aa:bb:cc:01:02:03 becomes
     * AABBCC010203; reset to empty on every connectivity broadcast.
     */
    public static String apMAC = "";                   // 当前ap的MAC地址
    /**
     * Read once in onCreate to decide whether the crash handler is installed, so changing it later
     * has no effect on that.
     */
    public static boolean sDebug = false;              // 调试开关
    public static boolean isIspReady = false;
    public static boolean isLogin = false;
    public static boolean isBackDeny = false;          // 是否允许返回键
    public static boolean isNeedLoadLists= true;
    public static long timeStampInterval = 1200;       // 每隔1.2秒 检查一次
    public static long timeReConnInterval = 1000;      // 每次重连间隔1秒
    public static long timeRetryInterval = 3000;       // 一个流程重试 超时时间
    public static long timeRefreshInterval = 50000;    // 刷新设备状态间隔
    public static long RefreshCnt = 50;                 // 刷新设备状态次数控制
    public static long timeKeepDevAliveInterval = 30000;    // 保持设备活跃间隔
    /**
     * Replaced in onCreate by the 16-byte MD5 digest of ByteUtils.innerStr; if that call throws,
     * the initial array is kept.
     */
    public static byte[] innerKey = new byte[16];
    public static String initKey = "";
    /**
     * Appended to the user name when the receiver re-sends the login command.
     */
    public static String oemNo = "%007";
    public static int sosISP = 0;                      // 整体平台（企业）的服务器索引
    public static String sosIP = "203.0.113.10";       // 整体平台（企业）的服务器 IP
    public static int sosPort = 220;                   // 整体平台（企业）的服务器 端口
    public static int devPort = 221;                   // 设备上的默认端口
    /**
     * srvISP, srvPort and srvIP copy the sos defaults once at class initialization, so later
     * changes to the sos fields do not carry over to them.
     */
    public static int srvISP = sosISP;
    public static int srvPort = sosPort;               // 保存云端口设置项
    public static String srvIP = sosIP;                // 保存云IP设置项
    public static boolean hasFeatAutoFocus = false;    // 摄像机硬件是否具有自动聚焦功能
    public static boolean isSameIsp = true;
    public static int svrListIdx = 0;                  // 服务器列表索引
    public static int udpPort = 50006;
    public static String url4Update = "http://203.0.113.10:223/update/version.json";
    public static ObservableAppCmd observableAppCmd = new ObservableAppCmd();
    /**
     * Atomic so several threads can draw values from it without locking; starts at 10.
     */
    public static AtomicInteger xID = new AtomicInteger(10);
    /**
     * synchronizedList locks single calls only; iterating needs a synchronized block on the list
     * itself, as clearChMap does.
     */
    public static List<Devices> devList = Collections.synchronizedList(new ArrayList<Devices>());
    
    public static List<FavorateDevices> favorList = Collections.synchronizedList(new ArrayList<FavorateDevices>());
    public static List<SceneMode> sceneList = Collections.synchronizedList(new ArrayList<SceneMode>());
    // 添加到摄像机列表，为切换、现实的列表，一般需要线程同步处理
    public static List<UnSyncCam> camList = Collections.synchronizedList(new ArrayList<UnSyncCam>());
    
    /**
     * Not synchronized, unlike the lists above, so activities must not be added or removed from
     * another thread while exit or cleanact is looping.
     */
    public static ArrayList<Activity> activityList = new ArrayList<Activity>();
    
    private Handler handler = new Handler();
    private CloseConnTask closeConnTask = new CloseConnTask();
    
    /**
     * When run, hands a new AppCmd43 to observableAppCmd and logs a warning.
     */
    class CloseConnTask implements Runnable
    {
        public void run() 
        {
            App.observableAppCmd.setAppCmd(new AppCmd43());
            Lol.w(TAG, "发更新界面指令！！！！");
        }
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        mContext = getApplicationContext();
        // Queried once at startup so camera code can read hasFeatAutoFocus without a
        // PackageManager.
        hasFeatAutoFocus = getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        
        // 调试开关未置位时，开启错误处理类
        if(!sDebug)
        {
            // Configured fully before init, which receives the application context; the crash user
            // falls back to noname when no default user is saved.
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.setAddrTo("crash-report@mail.example");
            crashHandler.setHost("203.0.113.20");
            crashHandler.setUserName("crash-report@mail.example");
            crashHandler.setUserPass("YOUR_MAIL_PASSWORD");
            String crashUser = "noname";
            ItemUserDropDown udd = MyPreference.getDefUser();
             if(udd != null){ crashUser = udd.getUser();}
            crashHandler.setCrashUser(crashUser);
            crashHandler.setShowMsg(R.string.unexcept_handler_tips_note);
            crashHandler.init(getApplicationContext());
            
        } // end of if(!sDebug) ...
        
        try
        {
            // An exception here is swallowed and startup continues with the earlier key.
            innerKey = ByteUtils.getMD5Array(ByteUtils.innerStr);
        } 
        catch (Exception e)
        {
        }
        
        // Kept in a field so onTerminate can unregister the same instance.
        mNetConnStateReceiver = new NetConnStateReceiver();
        IntentFilter netConnFilter = new IntentFilter();
        netConnFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetConnStateReceiver, netConnFilter);
        
        netServices = new NetServices();
        // NetServices runs as a Runnable on its own named thread, keeping its work off the main
        // thread.
        Thread tNetServices = new Thread(netServices);
        
        tNetServices.setName("NetServices thread");
        tNetServices.start();
    } 

    public class NetConnStateReceiver extends BroadcastReceiver 
    {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Only CONNECTIVITY_ACTION is handled; any other intent is ignored.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))  
            {  
                // Cleared first so that a lost connection or a non-Wi-Fi network leaves apMAC
                // empty.
                apMAC = "";
                ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
                
                if(activeNetInfo != null && activeNetInfo.isConnected() )  
                {  
                   Lol.e(TAG, "当前网络名称："+activeNetInfo.getTypeName());
                   
                   if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                   {
                       // Each step is null-checked because the BSSID can be null when no access
                       // point is associated.
                       WifiManager w = (WifiManager)getApplicationContext()
                               .getSystemService(Context.WIFI_SERVICE);
                       if(w != null && w.getConnectionInfo()!=null
                               && w.getConnectionInfo().getBSSID() != null)
                       {
                           apMAC = w.getConnectionInfo().getBSSID().replace(":", "").toUpperCase();
                       }
                   } // end of if(activeNetInfo.getType() == ...
                   
                   // Re-login after a network change, only when already logged in and the saved
                   // default user has both name and password; e.g. user1 is sent as user1%007.
                   ItemUserDropDown iu = MyPreference.getDefUser();
                   if(isLogin && iu != null 
                           && iu.getUser() != null && iu.getPass() != null)
                   {
                       AppCmd02 ac02 = new AppCmd02();
                       ac02.send(iu.getUser() + oemNo, iu.getPass());
                   }
                }  
                else
                {
                    Lol.e(TAG, "当前网络名称：" + "没有可用网络");
                }
                
                Lol.i(TAG, "当前ApMAC："+ apMAC);
            }  
        }  
    }  
    private NetConnStateReceiver mNetConnStateReceiver;
    
    @Override
    public void onTerminate() 
    {
        super.onTerminate();
        // Unregisters the receiver registered in onCreate, then ends the process.
        unregisterReceiver(mNetConnStateReceiver);
        System.exit(0);
    }
    
    public static void addActivity(Activity act)
    {
        // Adding the same activity twice stores it twice; removeActivity drops one occurrence per
        // call.
        activityList.add(act);
    }
    
    public static void removeActivity(Activity act)
    {
        activityList.remove(act);
    }
    
    public static void exit()
    {
        // Asks every registered activity to finish, then System.exit(0) stops the process right
        // away.
        for(Activity act : activityList)
        {
            act.finish();
        }
        
        System.exit(0);
    }
    
    /**
     * Same loop as exit but keeps the process alive; the list itself is not cleared here.
     */
    public static void cleanact()
    {
        for(Activity act : activityList)
        {
            act.finish();
        }
    }
    
    /**
     * 清空信道和其它连接
     */
    private void clearChMap()
    {
        // Locks the list for the whole walk so other threads cannot change it mid-iteration.
        synchronized (devList) 
        {
            Iterator<Devices> itN = devList.iterator();
            while(itN.hasNext())
            {
                Devices dev = itN.next();
                // Each device is reset and its LAN device key dropped; its channel is closed only
                // if one exists and is still open.
                dev.reset();
                LanInfo li = dev.getLaninfo();
                if(li != null)
                {
                    li.setDevKey(null);
                    if(li.getChannel() != null)
                    {   // 连接都初始化未生效之前要关掉
                        if(li.getChannel().isOpen())
                            li.getChannel().close();
                    }
                }
            } // end of while(itN.hasNext()) ...
        }
    } // end of clearChMap() ...
}
