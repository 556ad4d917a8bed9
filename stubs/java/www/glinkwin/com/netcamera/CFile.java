package www.glinkwin.com.netcamera;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the network camera library's file helper www.glinkwin.com.netcamera.CFile:
 * filePath is the folder (ending in "/") for snapshots and recordings, NetCamera in the app's
 * external files folder (Net.netInit gives the context); saveBitmap writes a snapshot as JPEG.
 */
public class CFile {
	private static CFile instance;

	public String filePath;

	private CFile() {
		File dir = new File(Net.getInstance().context.getExternalFilesDir(null), "NetCamera");
		dir.mkdirs();
		filePath = dir.getAbsolutePath() + "/";
	}

	public static synchronized CFile getInstance() {
		if (instance == null) {
			instance = new CFile();
		}
		return instance;
	}

	public void saveBitmap(Bitmap bmp, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(filePath + fileName);
		try {
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG not written: " + fileName);
			}
		} finally {
			out.close();
		}
	}
}
