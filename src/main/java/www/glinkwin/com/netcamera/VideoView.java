/*
 * Full-screen Activity that shows a live camera feed taken from the Net singleton's bitmap, or
 * plays an AVI file through the FFmpeg singleton, and drives both with touch and buttons. In
 * network mode the inner PlayerView starts a thread that polls net.getCloudInfo once a second into
 * shared fields (recording count, earliest and latest times, current playback time) and posts
 * codes 4 and 6 to a main-thread Handler, which formats those times into labels. The same Handler
 * is given to Net and FFmpeg, and its codes 2, 3 and 9 redraw or resize the player. The cloud seek
 * bar maps its position onto the recorded time range and sends a seek command, and drags send pan
 * commands. Other controls take snapshots, record, talk, mute, open a settings popup, and delete
 * the device through AppCmd10, whose reply arrives in handleAppCmd as code 17.
 */
package www.glinkwin.com.netcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.ObserverAppCmd;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.protocol.app.AppCmd10;
import com.soltera.protocol.app.AppCmd11;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class VideoView extends Activity implements ObserverAppCmd.OnAppCmdRecieved {
	/**
	 * videoMode holds one of these two values: NET_MODE when the intent extra "VideoMode" equals
	 * "NET", PLAY_MODE for any other value.
	 */
	private static final int NET_MODE = 0;
	private static final int PLAY_MODE = 1;
	private Bundle bundle;
	private int videoMode;
	private String aviFilePathName;
	private String camcid;
	private String camname;
	private String strRealtimeVideo;
	private static TextView showMessageView;
	private Context mContext;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private CFile cfile;
	private Net net;
	private FFmpeg ff;
	private PlayerView playerView;

	private ProgressDialog progressDialog;
	private MP3Record recorder = null;
	/**
	 * Session number from net.getThreadId(camcid). Handler codes 3 and 9 overwrite it with their
	 * arg1, and the polling loop passes it to net.getCloudInfo.
	 */
	private int threadId;
	private int scaleMode = 0;

	/**
	 * handler is the reference that gets posted to, and onStop sets it to null so the polling loop
	 * stops sending. viewHandler keeps the same instance so onRestart can restore it.
	 */
	private Handler handler;
	private Handler viewHandler;
	private PopupWindow PopSettingWindow;
	private boolean playViewExit;
	/**
	 * Screen size and source bitmap size in pixels, filled by PlayerView.viewNewSize.
	 */
	private int clientw, clienth, video_w, video_h;
	private RelativeLayout rlbar;
	private SeekBar VideoSeekBar;
	private TextView txtTime;
	private int UITotalTime;
	private SeekBar seekBar;
	private boolean photoFlash = false;
	private static boolean uiactok = false;
	private int videoOk = 0;
	private boolean threadRun = false;
	public static int ui_keydown = 0;
	/**
	 * vga_mode and video_pfs are loaded from preferences. The *temp copies hold the settings
	 * popup's edits until Set commits them or Cancel discards them.
	 */
	private int vga_mode = 0;
	private int vga_modetemp = 0;
	private int video_pfs = 12;
	private int video_pfstemp = 0;

	/**
	 * Time of the last pan command, so a drag sends at most one command every 100 ms.
	 */
	private long touchSpeedTimes = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// The observer is unregistered in onPause and re-registered in onResume, so handleAppCmd
		// only runs while the Activity is in the foreground.
		observerAppCmd.delFromObservable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		observerAppCmd.addToObservable();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ending the flag stops the polling loop in PlayerView.run; dropping the handler stops its
		// messages. onRestart brings both back, and the wake lock with them.
		threadRun = false;
		Log.i("active", "onStop");
		handler = null;
		// The lock is not reference counted, so this single release frees it however many times
		// acquire ran.
		wakeLock.release();
		if (videoMode == PLAY_MODE)
			ff.closeAviFile();
		Log.i("active", "onStop ok");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
		handler = viewHandler;
		// play reloads the record icons and, in NET_MODE, starts a fresh polling thread whose run
		// sets threadRun back to true.
		playerView.play(videoMode);
	}

	/**
	 * Returns null between onStop and onRestart.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Spinner dialog; cancelling it ends the polling loop and closes the Activity.
	 */
	private void showWaitProgressDlg() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("");
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setMessage(getString(R.string.str_ui_net_link));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("videoView", "dialog cancel");
				threadRun = false;
				finish();
			}
		});
		progressDialog.show();
	}

	/**
	 * The position is set with play status 2 around the seek and status 1 after it. Handler code 2
	 * refreshes the time text and seek bar only while GetPlayStatus returns 1.
	 */
	private void initPlayModeUI() {
		VideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				ff.SetPlayStatus(2);
				Log.i("seekbar", " seek.....");
				ff.SeekVideoFile(seekBar.getProgress());
				ff.SetPlayStatus(1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * playNow is 1 while following live video, which keeps the cloud seek bar pinned to its end.
	 * cloudTimes, minCloudTimes, maxCloudTimes and playTimes are copied from param[0..3] by the
	 * polling loop, and the times are in seconds.
	 */
	private int playNow;
	private int cloudTimes;
	private long minCloudTimes, maxCloudTimes;
	private int playTimes;

	private static TextView curTextView;
	private static TextView minTextView;
	private SeekBar seekBarCld;
	/**
	 * Countdown for hiding the overlay message: set to 1 on seek release, raised by each handler
	 * code 3, and it hides the overlay when it passes 5, so on the fifth frame message after
	 * release.
	 */
	private int cldShowMsg = 0;

	private void initSeekBar() {
		playNow = 1;
		cloudTimes = 0;
		maxCloudTimes = 0L;
		minCloudTimes = 0L;
		playTimes = 0;
		seekBarCld = (SeekBar) this.findViewById(R.id.seekBar);
		seekBarCld.setOnSeekBarChangeListener(new SeekBarListener());
		// cloudTimes was just set to 0, so the max starts at 0. The polling loop sets the real max
		// once getCloudInfo reports recordings.
		if (cloudTimes > 0)
			seekBarCld.setMax(cloudTimes + 1);
		else
			seekBarCld.setMax(0);
		minTextView = (TextView) this.findViewById(R.id.textViewMinTimes);
		curTextView = (TextView) this.findViewById(R.id.textViewCurTimes);
		minTextView.setText("");
		curTextView.setText("");
	}

	private void initNetModeUI() {
		this.findViewById(R.id.imageButtonVoiceing).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.imageButtonVol).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.imageButtonVolmute).setVisibility(View.VISIBLE);
		// Push-to-talk: a press pauses channel 0 audio and records from the microphone at 22050
		// Hz, and a release stops the recorder and resumes audio. The null checks stop a repeated
		// press from opening a second recorder. Returning false leaves the event unconsumed.
		this.findViewById(R.id.imageButtonVoice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case (MotionEvent.ACTION_DOWN):
					if (recorder == null) {
						ff.audioPause(0);
						recorder = new MP3Record(" ", 22050);
						recorder.start();
						findViewById(R.id.imageButtonVoice).setVisibility(View.INVISIBLE);
						findViewById(R.id.imageButtonVoiceing).setVisibility(View.VISIBLE);
					}
					break;
				case (MotionEvent.ACTION_UP):
					if (recorder != null) {
						recorder.stop();
						recorder = null;
						ff.audioPlay(0);
						findViewById(R.id.imageButtonVoice).setVisibility(View.VISIBLE);
						findViewById(R.id.imageButtonVoiceing).setVisibility(View.INVISIBLE);
					}
					break;
				}
				return false;
			}
		});
		this.findViewById(R.id.imageButtonPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("videoview", "photo");
				// Makes the polling loop redraw three times with the brightening filter in onDraw.
				photoFlash = true;
				long seconds = playTimes;
				GregorianCalendar gc = new GregorianCalendar();
				// playTimes is read as epoch seconds and formatted in the device's time zone. For
				// example, 0 gives 1970-01-01(00-00-00) under UTC, so the snapshot is named
				// camname_1970-01-01(00-00-00).jpeg.
				gc.setTimeInMillis(seconds * 1000);
				SimpleDateFormat ftd = new SimpleDateFormat("yyyy-MM-dd(HH-mm-ss)");
				String str = ftd.format(gc.getTime()).toString();
				try {
					cfile.saveBitmap(net.bitmap, camname + "_" + str + ".jpeg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		this.findViewById(R.id.imageButtonVol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.INVISIBLE);
				VideoView.this.findViewById(R.id.imageButtonVolmute).setVisibility(View.VISIBLE);
				// Vol and Volmute swap visibility as a toggle. They use channel 1 of
				// audioPause/audioPlay, and the talk button uses channel 0.
				ff.audioPause(1);
			}
		});
		this.findViewById(R.id.imageButtonVolmute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.INVISIBLE);
				VideoView.this.findViewById(R.id.imageButtonVol).setVisibility(View.VISIBLE);
				ff.audioPlay(1);
			}
		});
		this.findViewById(R.id.ImageButtonSet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("videoview", "setting");
				// The popup is rebuilt on every click, so it always shows the current saved
				// settings.
				initsettingwindow();
				PopSettingWindow.showAtLocation(VideoView.this.findViewById(R.id.ImageButtonSet).getRootView(),
						Gravity.CENTER, 0, 0);
			}
		});
		this.findViewById(R.id.imageButtonRecord).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 0 starts a recording to cfile.filePath plus camname_time.avi, and the
				// icon switches to the stop image only when openRecordFile returns a positive
				// value. Status 1 restores the icon and closes the file. Any other status does
				// nothing.
				int ret = net.getRecordStatus(camcid);
				if (ret == 0) {
					long seconds = playTimes;
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTimeInMillis(seconds * 1000);
					SimpleDateFormat ftd = new SimpleDateFormat("yyyy-MM-dd(HH-mm-ss)");
					String str = ftd.format(gc.getTime()).toString();
					if (net.openRecordFile(camcid, cfile.filePath + camname + "_" + str + ".avi") > 0) {
						ImageButton btn = (ImageButton) findViewById(R.id.imageButtonRecord);
						btn.setImageBitmap(playerView.stopRecordBitmap);
					}
				} else if (ret == 1) {
					ImageButton btn = (ImageButton) findViewById(R.id.imageButtonRecord);
					btn.setImageBitmap(playerView.recordBitmap);
					net.closeRecordFile(camcid);
				}
			}
		});

		// initNetModeUI runs in both modes, so the delete button is hidden here for playback.
		if (!bundle.getString("VideoMode").equals("NET")) {
			findViewById(R.id.imageButtonDel).setVisibility(View.GONE);
		}

		findViewById(R.id.imageButtonDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.utils_tips_confirm_del_msg).setCancelable(false)
						.setTitle(R.string.utils_tips_title).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.utils_tips_submit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Deletion only proceeds when the server is reachable. The device
								// is removed from Net by serial and from the server by id through
								// AppCmd10, and the server's reply is handled in handleAppCmd.
								if (!App.netServices.isServerReachable()) {
									Utils.showToast(mContext, R.string.net_server_unreachable);
								} else {
									Log.i("msgddd", "dle");
									net.delCam(devTFF.getSn());
									new AppCmd10().send(devTFF.getId());
									dialog.dismiss();
								}
							}
						}).setNegativeButton(R.string.utils_tips_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});

	}

	/** 初始化界面元素 */
	private void initUI() {
		// The layout is inflated first so that PlayerView can be inserted at index 0 of viewVideo,
		// which places it beneath the other children there.
		setContentView(R.layout.layout_ff_videoviewnet);
		playerView = new PlayerView(this);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.mainScreenUI);
		RelativeLayout rlview = (RelativeLayout) layout.findViewById(R.id.view);
		RelativeLayout rlvideo = (RelativeLayout) rlview.findViewById(R.id.viewVideo);
		Log.i("videoView", "int uibar");
		rlvideo.addView(playerView, 0);
		setContentView(layout);

		showMessageView = (TextView) findViewById(R.id.textViewShowMessage);
		showMessageView.setText(" ");
		txtTime = (TextView) findViewById(R.id.textviewTime);

		// The same control setup is used for playback files as for live video.
		initNetModeUI();
		Log.i("videoView", "NET_MODE init");
		Log.i("ui", "play..");
		RelativeLayout rlbar = (RelativeLayout) findViewById(R.id.CamAddBar);
		// The control bar and overlay start hidden; a tap near the bar shows it, as handled in
		// onTouchEvent.
		showMessageView.setVisibility(View.INVISIBLE);
		rlbar.setVisibility(View.INVISIBLE);
	}

	/** 隐藏状态栏 */
	private void hideStatusBar() {
		// requestWindowFeature must run before any setContentView, so onCreate calls this before
		// initUI.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window curWindow = getWindow();
		curWindow.setFlags(flag, flag);
	}

	private TimerTask task;
	private Timer mTimer;

	private void initTimerTask() {
	}

	/**
	 * Does nothing unless a task is set. Otherwise it cancels the task and timer and drops both
	 * references so a later call is a no-op.
	 */
	private void clearTimerTask() {
		if (task != null) {
			task.cancel();
			task = null;
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/** Activity被创建时调用此方法，初始化相关变量 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The observer is created here but only registered in onResume.
		observerAppCmd = new ObserverAppCmd(App.observableAppCmd, this);

		// 隐藏状态栏
		hideStatusBar();

		cfile = CFile.getInstance();
		net = Net.getInstance();
		ff = FFmpeg.getInstance();
		// The wake lock is taken before the device check, so every path that finishes still
		// reaches the release in onDestroy. It is not counted: onStop releases it too.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on while the video shows.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Bklight Lock");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		Log.i("VideoView", "onCreate");

		// The extras must hold "devId" and "VideoMode", and "FileName" in playback mode.
		// Class.cast passes null through, which leads to the error toast, but throws if the device
		// is of another type.
		bundle = this.getIntent().getExtras();
		String camid = bundle.getString("devId");
		devTFF = Dev24GTypeFF.class.cast(Utils.getDevCloneFromGlobalDevList(camid));
		if (devTFF == null) {
			Utils.showToast(VideoView.this, R.string.devices_tips_show_dev_exception);
			finish();
		} else {
			touchSpeedTimes = 0;
			strRealtimeVideo = getString(R.string.str_ui_realtime_video);
			if (bundle.getString("VideoMode").equals("NET")) {
				Log.i("videoView", "NET_MODE");
				videoMode = NET_MODE;
				camcid = devTFF.getSn();
				camname = devTFF.getName();
				threadId = net.getThreadId(camcid);
				// A negative id means Net has no session for this serial, so the Activity closes
				// before the handler or UI exist.
				if (threadId < 0) {
					finish();
					return;
				}
			} else {
				videoMode = PLAY_MODE;
				aviFilePathName = bundle.getString("FileName");
				Log.i("videoView", aviFilePathName);
			}
			/** 定义一个handler用于更新界面元素 */
			handler = viewHandler = new Handler() {
				long seconds = 0;
				GregorianCalendar gc = new GregorianCalendar();
				SimpleDateFormat ft = new SimpleDateFormat("  HH:mm:ss \nyyyy-MM-dd");

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:// 清除定时器
						findViewById(R.id.CamAddBar).setVisibility(View.INVISIBLE);
						showMessageView.setVisibility(View.INVISIBLE);
						clearTimerTask();
						break;
					case 2:// ff播放
						playerView.postInvalidate();
						if (videoMode == PLAY_MODE) {
							if (ff.GetPlayStatus() == 1) {
								int curtime = ff.GetVideoCurrTime();
								int totaltime = ff.GetVideoTotalTime();
								// Minutes and seconds of both times. For example, curtime 75 and
								// totaltime 3600 give "01:15/60:00".
								String timestr = String.format("%02d:%02d/%02d:%02d", curtime / 60, curtime % 60,
										totaltime / 60, totaltime % 60);
								txtTime.setText(timestr);
								VideoSeekBar.setProgress(ff.GetVideoPos());
							}
						} else {
							// videoOk goes from 0 to 1 on the first frame message and stays 1.
							if (videoOk == 0)
								videoOk = 1;
						}
						break;
					case 3:// 网络播放
						threadId = msg.arg1;
						playerView.postInvalidate();
						if (videoOk == 0)
							videoOk = 1;
						if (cldShowMsg > 0) {
							cldShowMsg++;
							if (cldShowMsg > 5) {
								cldShowMsg = 0;
								showMessageView.setVisibility(View.INVISIBLE);
							}
						}
						break;
					case 4:// 显示最早时间
						// Shows the earliest recording time set by the polling loop.
						seconds = minCloudTimes;
						gc.setTimeInMillis(seconds * 1000);
						minTextView.setText(ft.format(gc.getTime()).toString());
						break;
					case 5:// 拖动Bar显示
						seconds = msg.arg1;
						// An arg1 of -1 means the seek bar is at its end, which is live video; any
						// other value is epoch seconds to show as a date.
						if (seconds == -1) {
							showMessageView.setText(strRealtimeVideo);
						} else {
							gc.setTimeInMillis(seconds * 1000);
							SimpleDateFormat ftd = new SimpleDateFormat("    yyyy-MM-dd    \n       HH:mm:ss    ");
							showMessageView.setText(ftd.format(gc.getTime()).toString());
						}
						break;
					case 6:// 显示播放时间
						seconds = msg.arg1;
						gc.setTimeInMillis(seconds * 1000);
						curTextView.setText(ft.format(gc.getTime()).toString());
						break;
					case 9:// viewNewSize
						threadId = msg.arg1;
						playerView.postInvalidate();
						// Resizing rereads the bitmap size, so a new stream resolution rescales
						// the view.
						playerView.viewNewSize();
						break;
					case 525:
						Utils.showToast(mContext, (String) msg.obj);
						break;
					}
				}
			};
			ff.setActivity(handler);
			net.setActivity(handler);
			// Settings are read before the UI so the popup starts from saved values.
			getSetVideoSeting(false);

			initUI();// 界面初始化
			initSeekBar();

			playerView.play(this.videoMode);// 播放
		}
	}

	/** 处理横竖屏切换 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the scale and offsets for the rotated screen size.
		playerView.viewNewSize();
	}

	/**
	 * Called with false, it loads FPS (default 6) and VGA (default 2). Called with true, it saves
	 * the current values with a synchronous commit.
	 */
	public void getSetVideoSeting(boolean set) {
		SharedPreferences cidset = getSharedPreferences("VIDEOSETING", MODE_PRIVATE);
		if (!set) {
			video_pfs = cidset.getInt("FPS", 6);
			vga_mode = cidset.getInt("VGA", 2);
		} else {
			SharedPreferences.Editor edit = cidset.edit();
			edit.putInt("FPS", video_pfs);
			edit.putInt("VGA", vga_mode);
			edit.commit();
		}
	}

	/** 处理Activity关闭 */
	@Override
	protected void onDestroy() {
		// The lock was acquired in onCreate before the device check, so it is held on every path
		// that reaches here.
		wakeLock.release();
		Log.i("videoview", "ondestroy1");
		threadRun = false;
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		// In NET_MODE, any recording is closed and command 2 is sent for the camera.
		if (videoMode == NET_MODE) {
			net.closeRecordFile(camcid);
			net.command(camcid, 2, 0, 0);
		}
		Log.i("videoview", "ondestroy3");
		clearTimerTask();
		super.onDestroy();
		Log.i("videoview", "ondestroy");
	}

	private float touchX, touchY;
	private boolean touch_move = false;

	/** 处理屏幕点击显示隐藏控制界面 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touch_move) {
				touch_move = false;
				return super.onTouchEvent(event);
			}
			RelativeLayout rlbar = (RelativeLayout) this.findViewById(R.id.CamAddBar);
			float y = event.getY();
			int[] location = new int[2];
			rlbar.getLocationOnScreen(location);
			// True for taps within 150 px above the bar's top or lower. For example, with the top
			// at 1000, a tap at y 900 shows a hidden bar, and a visible bar hides only for taps
			// above 1000.
			if (150 + y > location[1]) {
				if (rlbar.getVisibility() == View.INVISIBLE) {
					rlbar.setVisibility(View.VISIBLE);
					clearTimerTask();
					initTimerTask();
				} else if (location[1] > y)
					rlbar.setVisibility(View.INVISIBLE);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (videoMode == PLAY_MODE) {
				return super.onTouchEvent(event);
			} else {
				float nx = event.getX();
				float ny = event.getY();
				float dx = nx - touchX;
				float dy = ny - touchY;
				if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
					touch_move = true;
					if (System.currentTimeMillis() - touchSpeedTimes > 100) {
						// Pans along the dominant axis with the delta negated. For example, dx -30
						// and dy 10 send command(camcid, 4, 30, 0).
						if (Math.abs(dx) > Math.abs(dy))
							net.command(camcid, 4, (int) -dx, 0);
						else
							net.command(camcid, 4, 0, (int) -dy);
						// The origin moves only when a command is sent, so movement during the 100
						// ms wait adds to the next command.
						touchX = nx;
						touchY = ny;
						touchSpeedTimes = System.currentTimeMillis();
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds a new focusable popup each time. A touch that reaches the root view dismisses it and
	 * clears the reference.
	 */
	private void initsettingwindow() {
		View Setting_view = getLayoutInflater().inflate(R.layout.layout_ff_video_setting, null, false);
		PopSettingWindow = new PopupWindow(Setting_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		PopSettingWindow.setBackgroundDrawable(dw);

		Setting_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (PopSettingWindow != null && PopSettingWindow.isShowing()) {
					PopSettingWindow.dismiss();
					PopSettingWindow = null;
				}
				return false;
			}
		});
		RadioButton Radio0 = (RadioButton) Setting_view.findViewById(R.id.radionormal);
		RadioButton Radio1 = (RadioButton) Setting_view.findViewById(R.id.radiohigh);
		RadioButton Radio2 = (RadioButton) Setting_view.findViewById(R.id.radiosuperhigh);
		SeekBar Ratebar = (SeekBar) Setting_view.findViewById(R.id.ratebar);
		// The rate bar is clamped to at most 4, so the stored default of 6 shows as 4.
		if (video_pfs > 4)
			video_pfs = 4;
		Ratebar.setProgress(video_pfs);
		video_pfstemp = video_pfs;
		Ratebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("videoView", "progress" + progress);
				video_pfstemp = progress;
			}
		});
		if (vga_mode == 0) {
			Radio0.setChecked(true);
		} else if (vga_mode == 1) {
			Radio1.setChecked(true);
		} else if (vga_mode == 2) {
			Radio2.setChecked(true);
		} else {
			// Any stored mode outside 0 to 2 is reset to 2, the highest setting.
			vga_mode = 2;
			Radio2.setChecked(true);
		}
		vga_modetemp = vga_mode;
		Button btn_setting = (Button) Setting_view.findViewById(R.id.buttonset);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("videoview", "vga mod:" + vga_mode);
				// Commits the pending choices, saves them, and closes the Activity, so the new
				// settings apply to the next viewing.
				video_pfs = video_pfstemp;
				vga_mode = vga_modetemp;
				getSetVideoSeting(true);
				PopSettingWindow.dismiss();
				finish();
			}
		});

		Button btn_cancel = (Button) Setting_view.findViewById(R.id.buttoncancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("videoview", "vga mod:" + vga_mode);
				PopSettingWindow.dismiss();
				PopSettingWindow = null;
				// Cancel drops pending edits by copying the saved values back.
				video_pfstemp = video_pfs;
				vga_modetemp = vga_mode;
			}
		});
		RadioGroup Rbtn_VGA = (RadioGroup) Setting_view.findViewById(R.id.radioGroup1);
		Rbtn_VGA.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getLayoutInflater().inflate(R.layout.layout_ff_video_setting, null, false);
				if (checkedId == R.id.radiohigh) {
					vga_modetemp = 1;
					Log.i("videoview", "radio1");
				}
				if (checkedId == R.id.radionormal) {
					vga_modetemp = 0;
					Log.i("videoview", "radio0");
				}
				if (checkedId == R.id.radiosuperhigh) {
					vga_modetemp = 2;
					Log.i("videoview", "radio2");
				}
			}
		});
	}

	/** 处理播放窗口的绘制与控制 */
	class PlayerView extends View implements Runnable {
		/**
		 * Identifies the current polling thread; the loop in run compares against it.
		 */
		private Thread thread;
		/**
		 * Offsets in source-bitmap pixels, because onDraw scales the canvas before drawing at (x,
		 * y).
		 */
		private int x = 0, y = 0;
		private float scalew, scaleh;

		private Bitmap recordBitmap, stopRecordBitmap;
		
		private int photoFlashCnt = 0;

		private Paint p = new Paint();
		public PlayerView(Context context) {
			super(context);
			viewNewSize();
			p.setAntiAlias(true);
		}

		/**
		 * Fits the source inside the screen with its aspect ratio kept and centres it. For
		 * example, a 1920x1080 screen and a 640x480 source give 1.78 < 1.33 false, so the scale is
		 * 1080/480 = 2.25, x = (1920 - 1440) / 2 / 2.25 = 106 and y = 0.
		 */
		public void viewNewSize() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			clientw = dm.widthPixels;
			clienth = dm.heightPixels;
			if(net == null){
				Log.e("Null Pointer", "net null pointer exception!");
			}
			if(net.bitmap == null){
				Log.e("Null Pointer", "net.bitmap null pointer exception!");
			}
			if (videoMode == NET_MODE) {
				video_w = net.bitmap.getWidth();
				video_h = net.bitmap.getHeight();
			} else {
				video_w = ff.bitmap.getWidth();
				video_h = ff.bitmap.getHeight();
			}
			if ((float) clientw / (float) clienth < (float) video_w / (float) video_h) {
				scalew = (float) clientw / (float) video_w;
				scaleh = scalew;
			} else {
				scaleh = (float) clienth / (float) video_h;
				scalew = scaleh;
			}
			x = (int) ((clientw - video_w * scalew) / 2 / scalew);
			y = (int) ((clienth - video_h * scaleh) / 2 / scaleh);
		}

		public void setContext(VideoView Activity) {

		}

		/**
		 * Loads the record and stop icons used by the record button, and starts the polling thread
		 * only in NET_MODE.
		 */
		public void play(int mode) {
			Log.i("play", "play start");
			Resources myRes = this.getResources();
			try (InputStream rec = myRes.openRawResource(R.drawable.ff_record);
					InputStream stop = myRes.openRawResource(R.drawable.ff_recstop)) {
				recordBitmap = BitmapFactory.decodeStream(rec);
				stopRecordBitmap = BitmapFactory.decodeStream(stop);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (videoMode == NET_MODE) {
				thread = new Thread(this);
				thread.start();
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			// The matrix adds 100 to red, green and blue of every pixel, which gives the snapshot
			// flash; the filter is cleared after drawing.
			int flash_bright = 100;
			if (videoMode == PLAY_MODE) {
				canvas.scale(scalew, scaleh);
				super.onDraw(canvas);
				canvas.drawBitmap(ff.bitmap, x, y, p);
			} else {
				if (photoFlash) {
					canvas.scale(scalew, scaleh);
					super.onDraw(canvas);
					ColorMatrix mCm = new ColorMatrix();
					mCm.set(new float[] { 1, 0, 0, 0, flash_bright, 0, 1, 0, 0, flash_bright, 0, 0, 1, 0, flash_bright,
							0, 0, 0, 1, 0 });
					p.setColorFilter(new ColorMatrixColorFilter(mCm));
					canvas.drawBitmap(net.bitmap, x, y, p);
					p.setColorFilter(null);
				} else {
					canvas.scale(scalew, scaleh);
					super.onDraw(canvas);
					canvas.drawBitmap(net.bitmap, x, y, p);
				}
			}
		}

		@Override
		public void run() {
			threadRun = true;
			// getCloudInfo fills this array; only the first four values are read.
			int[] param = new int[9];
			int oldcldt = 0;
			// A thread that onRestart has replaced with a new one ends as well.
			while (threadRun && thread == Thread.currentThread()) {
				try {
					// During a flash, three redraws 50 ms apart happen before the normal
					// one-second poll resumes.
					if (photoFlash) {
						photoFlashCnt++;
						if (photoFlashCnt <= 3) {
							playerView.postInvalidate();
							Thread.sleep(50);
							continue;
						} else {
							photoFlashCnt = 0;
							photoFlash = false;
						}
					}
					Thread.sleep(1000);
					net.getCloudInfo(threadId, param);
					cloudTimes = param[0];
					minCloudTimes = param[1];
					maxCloudTimes = param[2];
					playTimes = param[3];
					if (handler != null) {
						// The max and earliest label are updated only when the recording count
						// changes. When following live, the bar moves to its end.
						if (cloudTimes != oldcldt) {
							oldcldt = cloudTimes;
							if (cloudTimes > 0)
								seekBarCld.setMax(cloudTimes + 1);
							else
								seekBarCld.setMax(0);
							if (playNow == 1 && cloudTimes > 0)
								seekBarCld.setProgress(cloudTimes + 1);
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
						}
						Message msg = new Message();
						// The current playback time is posted on every poll.
						msg.what = 6;
						msg.arg1 = playTimes;
						handler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (cloudTimes > 0) {
				// Integer division comes first. For example, min 1000, max 4600, bar max 11 and
				// progress 5 give 3600/11 = 327, times 5 = 1635, plus 1000 = 2635. Progress at the
				// max sends -1 for live.
				long step = (maxCloudTimes - minCloudTimes) / seekBar.getMax() * progress;
				step += minCloudTimes;
				Message message = new Message();
				message.what = 5;
				if (progress == seekBar.getMax())
					message.arg1 = -1;
				else
					message.arg1 = (int) step;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			showMessageView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (cloudTimes > 0) {
				// Releasing at the end sets playNow to 1 and sends command 6 with -1 to return to
				// live. Releasing anywhere else clears playNow and sends the absolute seconds.
				int step = (int) (maxCloudTimes - minCloudTimes) / seekBar.getMax() * seekBar.getProgress();
				if (seekBar.getProgress() == seekBar.getMax()) {
					playNow = 1;
					net.command(camcid, 6, -1, 0);
				} else {
					playNow = 0;
					net.command(camcid, 6, (int) (minCloudTimes + step), 0);
				}
				cldShowMsg = 1;
			}
		}
	}

	private ObserverAppCmd observerAppCmd;
	private Dev24GTypeFF devTFF = null;

	@Override
	public void handleAppCmd(AppProtocal appProtocal) {
		int cmdCode = appProtocal.getCmdCodeInt();
		Lol.i(VideoView.class.getSimpleName(), "Activity 收到AppCmd " + cmdCode);

		if (cmdCode == 17) {
			AppCmd11 appCmd11 = (AppCmd11) appProtocal;
			boolean result = appCmd11.getAppCmdJson11().isResult();
			if (result) {
				sendHandleMsg(handler, 525,
						getString(R.string.devices_t0_tips_del_dev_success));
				finish();
			} else {
				sendHandleMsg(handler, 525,
						getString(R.string.devices_t0_tips_del_dev_fail));
			}
		}
	}

	/**
	 * h must not be null. Since onPause removes the observer before onStop clears handler, and
	 * onRestart restores it before onResume re-adds it, handleAppCmd sees a set handler.
	 */
	private void sendHandleMsg(Handler h, int what, Object amsg) {
		Message msg = new Message();
		msg.obj = amsg;
		msg.what = what;
		h.sendMessage(msg);
	}

}
