package com.ds.remote;

/**
 * Stand-in for the vendor IR remote library's receive buffer (com.ds.remote.tagSerialPortRx),
 * passed to Device.HBioctl with HB_IOCTL_RX_PRO. RxBuf holds a state frame
 * 16 8A 0E + 14 state bytes (Device.ADR_* order); wRxLen is its length.
 */
public class tagSerialPortRx {
	public int RemoteCMD;
	public int RxDone;
	public byte[] RxBuf;
	public int wRxLen;
	public int wRxPos;
}
