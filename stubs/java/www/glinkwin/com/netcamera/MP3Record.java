package www.glinkwin.com.netcamera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Stand-in for the network camera library's talk-back recorder
 * www.glinkwin.com.netcamera.MP3Record: between start and stop it records the microphone (mono,
 * 16-bit PCM at the given rate) and hands the sound to Net for the cameras whose video is on.
 * The first argument (a file name the app passes as " ") is not used: nothing is kept on disk.
 */
public class MP3Record {
	private static final String TAG = "MP3Record";
	private final int sampleRate;
	private volatile boolean running;
	private Thread thread;

	public MP3Record(String name, int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, TAG);
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		if (thread != null) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	private void record() {
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = null;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
			rec.startRecording();
		} catch (RuntimeException e) {
			// No microphone or no permission: there is nothing to send.
			Log.w(TAG, "microphone not available: " + e);
			if (rec != null) {
				rec.release();
			}
			return;
		}
		byte[] buf = new byte[Math.max(size, 2048)];
		try {
			while (running) {
				int n = rec.read(buf, 0, buf.length);
				if (n < 0) {
					break;
				}
				Net.getInstance().talk(buf, n);
			}
		} finally {
			rec.stop();
			rec.release();
		}
	}
}
