package www.glinkwin.com.netcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the network camera library's link object www.glinkwin.com.netcamera.Net (the
 * vendor's wrapper of its native camera client). The cameras are devices, so this stand-in plays
 * them, in memory and with no network:
 * - it keeps the cameras the app adds (addCam/delCam), each with its own thread id;
 * - a camera links for LINK_MS, then is "video ok" (with card and time flags) if its password
 *   has 8 characters, else it answers the password error;
 * - command 1 streams the camera's video: a thread draws frames (setCamParam size, fps) into
 *   bitmap and posts what=9 (size change) and what=3 (new frame), arg1 = thread id, to the
 *   Handler given by setActivity; command 2 stops it; 4 pans/tilts (the picture follows);
 *   6 seeks the card playback to a time in seconds (-1 = live);
 * - the card holds one recording per whole minute the camera has been online (getCloudInfo);
 * - openRecordFile/closeRecordFile write the streamed frames, each as a JPEG one after the other
 *   (motion JPEG), to the given file;
 * - getCamInfo/setCamInfo read and write the settings block of the camera the phone is set up
 *   with (see CamInfo for the layout); that camera has a generated id.
 */
public class Net {
	/** Status codes of getCamStatus (low 16 bits) and its flags. */
	private static final int ST_NOLINK = 0, ST_LINKING = 2, ST_VIDEO_OK = 4, ST_PWD_ERR = 5;
	private static final int FL_CARD = 0x2000000, FL_TIME_SYNC = 0x4000000, FL_CARD_OK = 0x10000000;
	/** Time a camera takes to link after addCam. */
	private static final long LINK_MS = 1500;
	private static final int PWD_LEN = 8;

	private static Net instance;

	/** The frame on show; never null. */
	public Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
	public CamInfo camInfo = new CamInfo();

	Context context;
	private Handler handler;
	private final Map<String, Cam> cams = new HashMap<String, Cam>();
	private int nextThreadId = 0;
	/** Settings block of the camera the phone is set up with. */
	private final byte[] setupBlock = new byte[CamInfo.SIZE];

	private static class Cam {
		final String sn;
		final int threadId;
		String pwd;
		long linkedAt;
		int width = 320, height = 240, fps = 6;
		int pan, tilt;
		/** Card playback time in seconds at seekAt, or -1 for live video. */
		int seek = -1;
		long seekAt;
		Thread streamer;
		OutputStream record;
		long frames;
		long talkBytes;

		Cam(String sn, String pwd, int threadId) {
			this.sn = sn;
			this.pwd = pwd;
			this.threadId = threadId;
			this.linkedAt = System.currentTimeMillis() + LINK_MS;
		}
	}

	private Net() {
		CamInfo setup = new CamInfo();
		setup.cid = String.format(Locale.US, "GLW%09d", new Random().nextInt(1000000000));
		setup.dhcp = "1";
		setup.classMemberToByteArray(setupBlock);
	}

	public static synchronized Net getInstance() {
		if (instance == null) {
			instance = new Net();
		}
		return instance;
	}

	/**
	 * Keeps the application context; later calls change nothing.
	 */
	public synchronized void netInit(Context c) {
		if (context == null) {
			context = c.getApplicationContext();
		}
	}

	public synchronized void setActivity(Handler h) {
		handler = h;
	}

	public synchronized void addCam(String sn, String pwd, String ip, String port) {
		Cam c = cams.get(sn);
		if (c == null) {
			cams.put(sn, new Cam(sn, pwd, nextThreadId++));
		} else if (c.pwd == null ? pwd != null : !c.pwd.equals(pwd)) {
			// A new password links again.
			c.pwd = pwd;
			c.linkedAt = System.currentTimeMillis() + LINK_MS;
		}
	}

	public synchronized void delCam(String sn) {
		Cam c = cams.remove(sn);
		if (c != null) {
			c.streamer = null;
			closeRecord(c);
		}
	}

	public synchronized int getThreadId(String sn) {
		Cam c = cams.get(sn);
		return c == null ? -1 : c.threadId;
	}

	public synchronized void setCamParam(int tid, int sdir, int level, int fps, int w, int h) {
		Cam c = byThreadId(tid);
		if (c != null) {
			c.width = w;
			c.height = h;
			c.fps = Math.max(1, fps);
		}
	}

	public synchronized int getCamStatus(String sn) {
		Cam c = cams.get(sn);
		if (c == null) {
			return ST_NOLINK;
		}
		return status(c);
	}

	private int status(Cam c) {
		if (System.currentTimeMillis() < c.linkedAt) {
			return ST_LINKING;
		}
		if (c.pwd == null || c.pwd.length() != PWD_LEN) {
			return ST_PWD_ERR;
		}
		return ST_VIDEO_OK | FL_CARD | FL_TIME_SYNC | FL_CARD_OK;
	}

	/**
	 * cmd 1 start video, 2 stop video, 4 pan/tilt by (a, b), 6 card playback from a seconds
	 * (-1 live). Below 0 for an unknown camera or command.
	 */
	public synchronized int command(String sn, int cmd, int a, int b) {
		final Cam c = cams.get(sn);
		if (c == null) {
			return -1;
		}
		switch (cmd) {
			case 1:
				if (c.streamer == null) {
					c.streamer = new Thread(new Runnable() {
						@Override
						public void run() {
							stream(c);
						}
					}, "NetCam " + sn);
					c.streamer.setDaemon(true);
					c.streamer.start();
				}
				return 0;
			case 2:
				c.streamer = null;
				return 0;
			case 4:
				c.pan += a;
				c.tilt += b;
				return 0;
			case 6:
				c.seek = a;
				c.seekAt = System.currentTimeMillis();
				return 0;
			default:
				return -1;
		}
	}

	/**
	 * p[0] recordings on the card, p[1] earliest and p[2] latest recorded time, p[3] the time
	 * being played (all in seconds). Zeros while the camera is not online.
	 */
	public synchronized void getCloudInfo(int tid, int[] p) {
		p[0] = p[1] = p[2] = p[3] = 0;
		Cam c = byThreadId(tid);
		if (c == null || (status(c) & 0xffff) != ST_VIDEO_OK) {
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		long first = c.linkedAt / 1000;
		p[0] = (int) ((now - first) / 60);
		p[1] = (int) first;
		p[2] = (int) now;
		p[3] = c.seek < 0 ? (int) now : (int) (c.seek + (System.currentTimeMillis() - c.seekAt) / 1000);
	}

	public synchronized int getRecordStatus(String sn) {
		Cam c = cams.get(sn);
		return c != null && c.record != null ? 1 : 0;
	}

	/**
	 * Starts writing the camera's frames to path. 1 when the file is open, -1 otherwise.
	 */
	public synchronized int openRecordFile(String sn, String path) {
		Cam c = cams.get(sn);
		if (c == null) {
			return -1;
		}
		if (c.record == null) {
			try {
				c.record = new BufferedOutputStream(new FileOutputStream(path));
			} catch (IOException e) {
				return -1;
			}
		}
		return 1;
	}

	public synchronized void closeRecordFile(String sn) {
		Cam c = cams.get(sn);
		if (c != null) {
			closeRecord(c);
		}
	}

	private void closeRecord(Cam c) {
		if (c.record != null) {
			try {
				c.record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			c.record = null;
		}
	}

	/**
	 * Copies the settings block of the camera being set up into p. Returns its length.
	 */
	public synchronized int getCamInfo(byte[] p) {
		System.arraycopy(setupBlock, 0, p, 0, CamInfo.SIZE);
		return CamInfo.SIZE;
	}

	/**
	 * Stores a settings block in the camera being set up. 1 when the camera takes it, 0 when the
	 * block holds no camera id.
	 */
	public synchronized int setCamInfo(byte[] p) {
		if (!new CamInfo().byteArrayToClassMember(p)) {
			return 0;
		}
		System.arraycopy(p, 0, setupBlock, 0, CamInfo.SIZE);
		return 1;
	}

	/**
	 * Talk-back audio (PCM) from MP3Record for the cameras whose video is streaming.
	 */
	synchronized void talk(byte[] pcm, int len) {
		for (Cam c : cams.values()) {
			if (c.streamer != null) {
				c.talkBytes += len;
			}
		}
	}

	private Cam byThreadId(int tid) {
		for (Cam c : cams.values()) {
			if (c.threadId == tid) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The camera's video: draws a frame, shows it in bitmap, records it, and waits for the next.
	 */
	private void stream(Cam c) {
		int[] px = new int[0];
		int seed = c.sn.hashCode();
		while (true) {
			int w, h, pan, tilt, delay;
			long frame;
			synchronized (this) {
				if (c.streamer != Thread.currentThread()) {
					return;
				}
				int st = status(c) & 0xffff;
				if (st == ST_PWD_ERR) {
					// The camera refuses the password: the stream ends.
					c.streamer = null;
					return;
				}
				w = c.width;
				h = c.height;
				pan = c.pan;
				tilt = c.tilt;
				frame = c.frames;
				delay = st == ST_VIDEO_OK ? 1000 / c.fps : 100;
				if (st != ST_VIDEO_OK) {
					w = 0;
				}
			}
			if (w > 0) {
				if (px.length != w * h) {
					px = new int[w * h];
				}
				// A colour field that moves with pan/tilt, a bar that sweeps across per frame.
				int bar = (int) ((frame * 8) % w);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int r = (x + pan) & 0xFF;
						int g = (y + tilt) & 0xFF;
						int b = (int) ((frame * 5 + seed) & 0xFF);
						px[y * w + x] = Math.abs(x - bar) < 4 ? 0xFFFFFFFF : 0xFF000000 | (r << 16) | (g << 8) | b;
					}
				}
				show(c, px, w, h);
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized void show(Cam c, int[] px, int w, int h) {
		if (c.streamer != Thread.currentThread()) {
			return;
		}
		boolean newSize = bitmap.getWidth() != w || bitmap.getHeight() != h;
		if (newSize) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		c.frames++;
		if (c.record != null) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, c.record)) {
				closeRecord(c);
			}
		}
		if (handler != null) {
			if (newSize) {
				Message.obtain(handler, 9, c.threadId, 0).sendToTarget();
			}
			Message.obtain(handler, 3, c.threadId, 0).sendToTarget();
		}
	}
}
