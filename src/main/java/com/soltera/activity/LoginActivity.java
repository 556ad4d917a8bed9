/*
 * Runs the login screen: it optionally fetches update info, then either jumps straight to the main
 * tabs for a saved default user or shows the login form. Pressing login starts a timed retry task
 * that sends the credentials over the shared network channel once it is connected and keyed.
 * Replies arrive through an observer that is registered only while the activity is resumed; a
 * successful reply saves the user list to preferences and may open the main tabs. Background work
 * reports back through the handler, so all UI changes run on the main thread.
 */
package com.soltera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.CvMapping;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.UserInfo;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.listitem.UserDropListAdapter;
import com.soltera.protocol.app.AppCmd02;
import com.soltera.protocol.app.AppCmd03;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.update.UpdateManager;
import com.soltera.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LoginActivity extends Activity implements UserDropListAdapter.OnWidgetItemClicked,
        ObserverAppCmd.OnAppCmdRecieved, UpdateManager.LoginGoonInterface {

    /**
     * Message.what codes read by the handler; 10 and 11 report the outcome of the update-info
     * download.
     */
    private static final int TASK_SHOW_MSG = 1;
    private static final int TASK_SHOW_FAILER = 2;
    private static final int TASK_GO_LOGIN = 3;
    private static final int TASK_DWONXML_SUCCESS = 10;  
    private static final int TASK_DWONXML_FAILED = 11;  
  
    private String TAG = "LoginActivity"; 
    private String username = "", password="";
    /**
     * True once the login button has been pressed; when false, a success reply takes its password
     * from the saved default user instead of the form.
     */
    private boolean isFromUser = false;

    private EditText etUsername; 
    private ImageButton btnDropdown;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvRegister;
    private TextView tvReset;
    private Button btnTemp;
    private Context mContext;
    
    private RelativeLayout rlSplash;
    private RelativeLayout rlLogin;
    
	/**
	 * Saved accounts, parsed from the JSON kept in preferences; it backs the drop-down list and is
	 * rewritten after deletes and successful logins.
	 */
	private ArrayList<ItemUserDropDown> userList;
    private UserDropListAdapter dropDownAdapter;
    private PopupWindow popView;
    private ListView listView;

    /**
     * 观察者
     */
    private ObserverAppCmd observerAppCmd;
  
    private Run4Net waitingIspReadyTask = new Run4Net();
    /**
     * A single instance, so removeCallbacks can cancel pending retries before a new login or after
     * a reply.
     */
    private MyRun reLoginTask = new MyRun();
  
    
    /**
     * Set to 0 whenever the login form is shown, and otherwise to the value checkUpdate returns; a
     * successful login only opens the main tabs when it is 0.
     */
    int utype= -1;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        mContext = this;
        Lol.i(TAG, TAG + ".onCreate");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.layout_login);  
        App.addActivity(this);
        // Binds this activity to the app-wide command observable; it is attached in onResume and
        // detached in onPause.
        observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);
        
        // When the preference is set, gologin waits until the download thread reports back through
        // the handler.
        boolean isUpdated = MyPreference.getCheckUpdate(LoginActivity.this);
        if(isUpdated){
        	(new GetUpdateInfo()).start();
        }else{
        	gologin();
        }
        
    }
    
    
    @Override
    public void quitapp(){
    	App.exit();
    }
 
    @Override
	public void gologin() {
    	Lol.e(TAG, "showLoginOrPass!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    	// A saved default user skips the form unless App.isBackDeny is set; a missing network only
    	// raises a toast and never blocks either path.
    	ItemUserDropDown udd = MyPreference.getDefUser();
        if (udd !=null){
        	if (!Utils.CheckNetworkState(LoginActivity.this)) {
    			Utils.showToast(mContext, R.string.utils_tips_setnetwork);
    		}
    		
			if (App.isBackDeny) {
				utype = 0;
				setupView();
			} else {
		    	Intent iToMain = new Intent(mContext, MainTabActivity.class);
		    	startActivity(iToMain);
		    	finish();
			}
    	}else{
    		if (!Utils.CheckNetworkState(LoginActivity.this)) {
    			Utils.showToast(mContext, R.string.utils_tips_setnetwork);
    		}
    		utype = 0;
    		setupView();
    	}
	}
   
    @Override  
    protected void onResume() {  
        super.onResume();
        // Adding here and removing in onPause means server replies reach handleAppCmd only while
        // this screen is in the foreground.
        observerAppCmd.addToObservable();
    } 
  
    @Override  
    protected void onPause()  {   
        super.onPause();  
        
        Lol.i(TAG, TAG + ".onPause");  
        observerAppCmd.delFromObservable();
    } 
    
    @Override
    protected void onDestroy() { 
        super.onDestroy(); 
        App.removeActivity(this);
        Lol.i(TAG, TAG + ".onDestroy");  
    } 
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back without key repeat ends the whole process, not just this screen; every key returns
		// false, so other keys are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			System.exit(0);
		}
		return false; 
	}
	
    public void setupView(){
    	rlSplash = (RelativeLayout)findViewById(R.id.rlSplash);
    	rlLogin = (RelativeLayout)findViewById(R.id.rlLogin);
    	etUsername = (EditText)findViewById(R.id.eLblUsername);
    	btnDropdown = (ImageButton) findViewById(R.id.btnDropdown);
    	etPassword = (EditText)findViewById(R.id.eLblPassword);
    	btnTemp =(Button)findViewById(R.id.btnTemp);
    	btnLogin = (Button)findViewById(R.id.btnLogin);
        tvRegister = (TextView)findViewById(R.id.tvRegister);
        tvReset = (TextView)findViewById(R.id.tvReset);
        
        // The same layout holds a splash panel and the form; showing the form means hiding the
        // splash.
        rlSplash.setVisibility(View.GONE);
        rlLogin.setVisibility(View.VISIBLE);
        
        btnDropdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// Without saved accounts there is nothing to list, and initPopView would leave
            	// popView null.
            	if (userList==null || userList.size()<1){
            		 Utils.showToastShort(mContext, "无记录");
                     return;
            	}
                if (popView == null) {
                    initPopView();
                }
  
                if (!popView.isShowing()) {
                    popView.showAsDropDown(etUsername);
                } else {
                    popView.dismiss();
                }
            }
        });
        

        tvRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(); 
                i.setClass(mContext, RegisterActivity.class); 
                startActivity(i);     
                
                finish();
            }
        });

        btnTemp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(mContext, DevSettingT06Activity.class);
                startActivity(i);
            	
                finish();
            }
        });
        
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                isFromUser = true;
                
                // Both fields are trimmed, so a username of only spaces counts as empty; the
                // password may be empty.
                username    = etUsername.getText().toString().trim();
                password    = etPassword.getText().toString().trim();
                
                if (username==null || username.trim().length()<1) {
                    Utils.showTips(mContext, R.string.login_tips_user_notempty);
                    return;
                } 
                if(!Utils.CheckNetworkState(mContext)){
                	Utils.showToast(mContext, R.string.utils_tips_setnetwork);
                    return;
                }
                // The button stays disabled until a failure message, an error reply or the retry
                // timeout enables it again.
                btnLogin.setEnabled(false);
                
                // Removing pending runs and resetting the count restarts the retry sequence from
                // zero, so a second press never runs two sequences at once.
                handler.removeCallbacks(reLoginTask);
                reLoginTask.setCnt(0);
                handler.post(reLoginTask);
			}
		});

        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { 
            	Intent it = new Intent(mContext, ResetActivity.class); 
				startActivity(it); 
            	finish();
            }
        });

        // Only @Expose fields are read and written, matching the serializer used when the list is
        // saved.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();

        String jsonStr = MyPreference.getUserList(mContext);
        userList = gson.fromJson(jsonStr, type);
        
        // Only the username field is filled; login always reads the password from its field.
        ItemUserDropDown udd = MyPreference.getLastUser();
        if (udd != null ){
        	username = udd.getUser();
        	password = udd.getPass();
        	etUsername.setText(username);
        }else{
        	if (userList!=null && userList.size()>1){
        		ItemUserDropDown down = userList.get(0);
        	}
        }
    }
    
    /**
     * 获取弹出列表
     */
    private void initPopView() {
    	if (userList==null || userList.size()<1){
           return;
        }
        dropDownAdapter = new UserDropListAdapter(this, userList);
        dropDownAdapter.setListener(this);
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setAdapter(dropDownAdapter);
        // The popup is as wide as the username field, so it must be built after layout, when
        // getWidth is no longer 0; focusable plus outside-touchable lets a tap elsewhere close it.
        popView = new PopupWindow(listView, etUsername.getWidth(), LayoutParams.WRAP_CONTENT, true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.mm_listitem_normal));
    }

    @Override
	public void onDrogItemClicked(View v, int position) {
		if (userList!=null)
			etUsername.setText(userList.get(position).getUser());
		popView.dismiss();
	}
	
	@Override
	public void onDrogDelClicked(View v, int position) {
		if (userList!=null){
			// The shortened list is saved at once, so the removal survives even if no login
			// follows.
			userList.remove(position);
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
			String users = gson.toJson(userList);
			MyPreference.setUserList(mContext, users);
		}
		popView.dismiss();
	}
	
	/**
	 * Merges a successful login into the saved accounts, creating the list if it is null; the
	 * matching entry gets fresh details and becomes both default and last, and every other entry
	 * loses both flags.
	 */
	private ArrayList<ItemUserDropDown> updateUserInfo(ArrayList<ItemUserDropDown> list, String pass, UserInfo ui){
		boolean isFound = false;
		if (list == null){
			list = new ArrayList<ItemUserDropDown>();
		}
		for (ItemUserDropDown udd : list){
			// The server name carries App.oemNo appended to the username, so stored names are
			// compared with that suffix added.
			if (ui.getName().equals(udd.getUser() + App.oemNo)){
			    isFound = true;
				udd.setPass(pass);
				udd.setUserid(ui.getUserid());
				udd.setEmail(ui.getEmail());
				udd.setPhone(ui.getPhone());
				udd.setOffset(ui.getOffset());
				udd.setDef(true);
				udd.setLast(true);
			}else{
				udd.setDef(false);
				udd.setLast(false);
			}
		}
		if (!isFound){
			ItemUserDropDown nudd = new ItemUserDropDown();
			// A new entry keeps only the text before the first '%'; a name such as "alice%7" is
			// stored as "alice".
			String[] strarr = ui.getName().split("%");
			nudd.setUser(strarr[0]);
			nudd.setPass(pass);
			nudd.setUserid(ui.getUserid());
			nudd.setEmail(ui.getEmail());
			nudd.setPhone(ui.getPhone());
			nudd.setOffset(ui.getOffset());
			nudd.setDef(true);
			nudd.setLast(true);
			list.add(nudd);
		}
		return list;
	}
	
    @Override
  	public void handleAppCmd(AppProtocal appProtocal) { 
        int cmdCode = appProtocal.getCmdCodeInt();
          
        // Code 3 is the login result; code 255 below is an error reply whose code maps to a
        // message string.
        if(cmdCode==3){
        	AppCmd03  appCmd03 = (AppCmd03) appProtocal; 
        	  
        	boolean result = appCmd03.getAppCmdJson03().isResult();
        	if (result) {
        		Lol.i(TAG, TAG + ".LoginActReceiver 验证成功");
        		UserInfo uInfo = appCmd03.getAppCmdJson03().getInfo();
        		
        		ItemUserDropDown udd = MyPreference.getDefUser();
        		// A reply not started by the button comes from a login done elsewhere, so the
        		// saved default password is stored instead of the form's.
        		if (!isFromUser){
        			password = udd.getPass();
        		}
        		
        		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
                Type type = new TypeToken<ArrayList<ItemUserDropDown>>(){}.getType();

                String jsonStr = MyPreference.getUserList(mContext);
                // The list is reloaded from preferences rather than reusing the field, so it
                // reflects the last saved state before the merge.
                userList = gson.fromJson(jsonStr, type);
                
                ArrayList<ItemUserDropDown> ul = updateUserInfo(userList,password,uInfo);
                jsonStr = gson.toJson(ul);
                MyPreference.setUserList(mContext, jsonStr);
                
				if (utype==0){
					Intent iToMain = new Intent(mContext, MainTabActivity.class);
                	startActivity(iToMain);
                	finish();
                    // Stopping the retry task keeps it from sending the login again or showing a
                    // timeout after this screen has finished.
                    handler.removeCallbacks(reLoginTask);
                }
        	}else{
        		Lol.i(TAG, TAG + ".LoginActReceiver 验证失败");
        		sendHandleMsg(handler, TASK_SHOW_FAILER, getString(R.string.login_auth_failer));
                handler.removeCallbacks(reLoginTask);
        	}
        }
        
        if (cmdCode==255){
        	AppCmdFF  appCmdFF = (AppCmdFF) appProtocal; 
  	
  		  	int code = appCmdFF.getAppCmdJsonFF().getCode();
  		  	// CvMapping turns the server error code into a string resource id for the toast.
  		  	sendHandleMsg(handler, TASK_SHOW_FAILER, getString(CvMapping.getResIdByIdx(code)));
            handler.removeCallbacks(reLoginTask);
        }
  	}
    
  
    /**
     * Posting a Message lets the download thread and the retry tasks hand work to the handler,
     * which runs it on the main thread.
     */
    private void sendHandleMsg(Handler h, int what, Object amsg) {  
  
        Message msg = new Message();  
        msg.obj = amsg;  
        msg.what = what;  
        h.sendMessage(msg);  
    } 
    
    @SuppressLint("HandlerLeak") 
	final Handler handler = new Handler() {
  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {  
            case TASK_SHOW_FAILER:  
                // A failure also enables the login button again, since the press disabled it.
                Utils.showToast(mContext, (String) msg.obj);
                if (btnLogin != null) {
                    btnLogin.setEnabled(true);
                } 
                break;  
            case TASK_SHOW_MSG:  
                Utils.showToast(mContext, (String) msg.obj);  
                break;  
            case TASK_GO_LOGIN:  
                setupView(); 
                break; 
            case TASK_DWONXML_SUCCESS:
            	UpdateManager upm = new UpdateManager(mContext, LoginActivity.this);
            	// checkUpdate's result decides the next step: 2 stops here, 0 continues to login,
            	// and any other value just leaves this branch.
            	utype = upm.checkUpdate();
            	if (utype==2){
            		return;
            	}else if (utype==0){
            		gologin();
            		return;
            	}
        		break;
            case TASK_DWONXML_FAILED:
        		// With no break, this falls through to default, which only breaks.
        		gologin();
            default: 
                break;  
            }  
        }  
    };  

    /**
     * Login retry task: each run sends the login when the channel is connected and an init key is
     * present, then schedules itself one second later. Runs carry counts 0 through 6, so there are
     * seven attempts over about six seconds before the timeout toast.
     */
    class MyRun implements Runnable{
        int cnt = 0;
        int max = 6;
        /**
         * With max 6, mid is 3, so the fourth run closes a channel that is still not ready.
         */
        int mid = max/2;
        int timeInterval =1*1000;
        
        public void setCnt(int acnt){
        	cnt = acnt;
        }

    	@Override
		public void run() {
    		// Sending does not stop the cycle; only removeCallbacks in handleAppCmd ends it, so
    		// the login is resent each second until a reply comes.
    		if(App.netServices != null
    				&& App.netServices.getChannel() != null
    				&& App.netServices.getChannel().isConnected() 
    				&& App.initKey!=null && App.initKey.length() > 1){
    	    	new AppCmd02().send(username + App.oemNo, password);
    		}else{
    			if (cnt==mid
    					&& App.netServices != null
    					&& App.netServices.getChannel() != null){
    				Lol.w(TAG, "产生断开连接操作，准备重连！！");
    				// Closing the channel mid-sequence forces the network service to connect again
    				// while attempts remain.
    				App.netServices.getChannel().close();
    			}
    		}

    		if (cnt < max){
    			cnt++;
    			handler.postDelayed(reLoginTask, timeInterval);
    		}else{
                // Reached once cnt is 6; the button is enabled again so the user can retry.
                btnLogin.setEnabled(true);
                Utils.showToast(mContext, R.string.login_tips_user_timeout);  
    		}
		}
    }

    
    /**
     * Polls App.isIspReady every 500 ms, up to ten times (about five seconds), and then asks the
     * handler to show the form whether or not it became ready.
     */
    class Run4Net implements Runnable{
        int cnt;
        int max = 10;
        int mill = 500;

    	@Override
		public void run() {
    		if (App.isIspReady){
                sendHandleMsg(handler, TASK_GO_LOGIN, "");
    		}else{
    			if (cnt < max){
    				cnt++;
        			handler.postDelayed(waitingIspReadyTask, mill);
    			}else{
    				sendHandleMsg(handler, TASK_GO_LOGIN, "");
    			}
    		}
		}
    	
    }

    
	/**
	 * Downloads the update-info JSON from App.url4Update into the private file version.json on a
	 * worker thread, then reports the outcome through the handler.
	 */
	private class GetUpdateInfo extends Thread {

		@Override
		public void run() {
			String fileName = "version.json";
			String url4Version = App.url4Update;
			try {
				URL url = new URL(url4Version);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only connecting is bounded to five seconds; reads have no timeout set here.
				conn.setConnectTimeout(5000);
				conn.connect();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = mContext.openFileOutput(fileName, MODE_PRIVATE);
				byte[] buf = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at end of stream, which marks the download as complete;
					// success is reported before the streams are closed.
					if (numread <= 0) {
						sendHandleMsg(handler, TASK_DWONXML_SUCCESS, "");
						Lol.i(TAG, "从服务器上下载xml完成");
						fos.close();
						is.close();
						return;
					} else {
						fos.write(buf, 0, numread);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an exception, since success returns from inside the loop; the
			// failure message sends the flow on to gologin.
			sendHandleMsg(handler, TASK_DWONXML_FAILED, "");
		}
	}
    
}
