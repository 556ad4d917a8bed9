/*
 * Plain holder for one scan entry, built by WifiAdmin.getScanAp4ListView and sorted there by
 * lelvel, strongest first.
 */
package com.soltera.listitem;

/**
 * A scanned access point; lelvel is the signal as a 0-100 percentage. keytype is its security:
 * 0 open, 1 WEP, 3 WPA-PSK, 4 WPA2-PSK (WiFiSetup hands it to the camera, which takes 1 and 2 as
 * WEP).
 */
public class ItemApInfo
{
	/**
	 * There are no defaults, so ssid and bssid stay null until they are set.
	 */
	private String ssid;
	private String bssid;
	private int lelvel;
	private int keytype;

	public ItemApInfo()
	{
	}

	public String getSsid()
	{
		return ssid;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public String getBssid()
	{
		return bssid;
	}

	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

	public int getLelvel()
	{
		return lelvel;
	}

	public void setLelvel(int lelvel)
	{
		this.lelvel = lelvel;
	}

	public int getKeytype()
	{
		return keytype;
	}

	public void setKeytype(int keytype)
	{
		this.keytype = keytype;
	}
}
