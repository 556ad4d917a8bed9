package www.glinkwin.com.netcamera;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Stand-in for the network camera library's decoder/player www.glinkwin.com.netcamera.FFmpeg.
 * It keeps the speaker's state (audioPause/audioPlay: 0 is the talk-back pause, 1 the mute
 * button; the camera's sound plays while neither holds it) and the state of the local file
 * player. This stand-in opens no local video file (the app only shows network video), so the
 * player has no time or length to report.
 */
public class FFmpeg {
	private static FFmpeg instance;

	/** The frame of the local file player; never null. */
	public Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

	private Handler handler;
	/** Bit n set while audioPause(n) holds the speaker. */
	private int audioHold;
	private int playStatus;
	private int playPos;

	public static synchronized FFmpeg getInstance() {
		if (instance == null) {
			instance = new FFmpeg();
		}
		return instance;
	}

	public synchronized void setActivity(Handler h) {
		handler = h;
	}

	public synchronized void audioPause(int who) {
		audioHold |= 1 << who;
	}

	public synchronized void audioPlay(int who) {
		audioHold &= ~(1 << who);
	}

	public synchronized void closeAviFile() {
		playStatus = 0;
		playPos = 0;
	}

	public synchronized void SetPlayStatus(int status) {
		playStatus = status;
	}

	public synchronized void SeekVideoFile(int pos) {
		playPos = pos;
	}

	public synchronized int GetPlayStatus() {
		return playStatus;
	}

	public synchronized int GetVideoCurrTime() {
		return 0;
	}

	public synchronized int GetVideoTotalTime() {
		return 0;
	}

	public synchronized int GetVideoPos() {
		return playPos;
	}
}
