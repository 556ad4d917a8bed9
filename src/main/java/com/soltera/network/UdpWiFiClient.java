/*
 * Runs one UDP request and reply exchange with a single device. The local socket binds to the
 * device port 50000. settingDev sends the request, waits up to 3 s and keeps the reply trimmed to
 * its real length. Failures are stored rather than thrown, so callers check the return value and
 * getE.
 */
package com.soltera.network;

import com.soltera.business.Lol;
import com.soltera.utils.ByteUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpWiFiClient {

	private	String	TAG = "UdpWiFiClient";
	
	private String devIP = System.getProperty("soltera.apdevice.ip", "192.168.1.100");
	private int devPort = 50000;
	private int readTimeOut = 3000;
 
	private DatagramSocket ds = null;
	private Exception e;
	/**
	 * Holds 1024 zero bytes until a reply arrives.
	 */
	private byte[] result = new byte[1024];

	public UdpWiFiClient() {
		try {
			// If binding fails, ds stays null; settingDev then fails with a caught exception that
			// getE returns.
			ds = new DatagramSocket(devPort);
		} catch (SocketException e) {
			this.e = e;
			Lol.i(TAG, "UDP SocketException ......");
		}
	}

	public void dsClose() {
		if (ds != null) {
			ds.close();
		}
	}

	public DatagramSocket getDs() {
		return ds;
	}

	public Exception getE() {
		return e;
	}

	public byte[] getResult() {
		return result;
	}

	public boolean settingDev(byte[] req) {
		boolean sFlag = false;
		byte[] res = new byte[1024];
		try {
			InetAddress serverAddr = InetAddress.getByName(devIP);
			DatagramPacket dp = new DatagramPacket(req, req.length, serverAddr, devPort);
			ds.send(dp);
			ds.setSoTimeout(readTimeOut);
			DatagramPacket rdp = new DatagramPacket(res,res.length);
			ds.receive(rdp);
			// Trimmed to the received length: a 37-byte reply gives a 37-byte result. Longer
			// datagrams are cut to the 1024-byte buffer.
			result = ByteUtils.getSubArray(res, 0, rdp.getLength());
			Lol.i(TAG, "Received UDP packet length: " +result.length);
			sFlag = true;
		} catch (Exception e) {
			this.e = e;
		} finally {
			// After an answer the socket stays open for the caller, who closes it; a failure
			// closes it here to free the fixed port for the next client.
			if (ds != null && !sFlag) {
				ds.close();
			}
		}
		return sFlag;
	}
}
