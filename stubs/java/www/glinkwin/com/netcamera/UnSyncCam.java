/*
 * Plain bean of id, sn and pwd, each exposed to Gson.
 */
package www.glinkwin.com.netcamera;

import com.google.gson.annotations.Expose;

/**
 * Stand-in for the network camera library's bean www.glinkwin.com.netcamera.UnSyncCam: a camera
 * configured on the phone (device id, camera id sn and password) whose sn and password the cloud
 * does not know yet. The app keeps a list of them with Gson (exposed fields only).
 */
public class UnSyncCam {
	@Expose
	private String id;
	@Expose
	private String sn;
	@Expose
	private String pwd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
