/*
 * A Dev24GType01 whose constructor overwrites the inherited type byte 0x01 with 0x02; payload
 * handling is inherited.
 */
package com.soltera.real.objects;

/**
 * 2.4GPWM灯开关
 */
public class Dev24GType02 extends Dev24GType01 {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x02;

	public Dev24GType02(){
		type[0] = Dev24GType02.devType;
	} // Dev24GType02
	
} // class Dev24GType02
