package com.ds.remote;

/**
 * Stand-in for the vendor IR remote library's init argument (com.ds.remote.type_updatatime),
 * passed to Device.HBioctl with HB_IOCTL_INIT: the remote code group and the clock.
 */
public class type_updatatime {
	public short arc_group;
	public byte clk_hour;
	public byte clk_min;
}
