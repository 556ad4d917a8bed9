package com.ds.remote;

/**
 * Stand-in for the vendor IR remote library's key argument (com.ds.remote.type_remote_ctl),
 * passed to Device.HBioctl with HB_IOCTL_KeyDn, HB_IOCTL_KeyUp and HB_IOCTL_SEND_Search.
 * device is a Device.DEVICE_TYPE ordinal, group the remote code group, keyval the key number.
 */
public class type_remote_ctl {
	public byte device;
	public short group;
	public byte keyval;
}
