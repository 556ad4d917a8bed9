/*
 * A Dev24GType01 whose constructor overwrites the inherited type byte 0x01 with 0x03; payload
 * handling is inherited.
 */
package com.soltera.real.objects;

/**
 * 2.4G数字灯开关
 */
public class Dev24GType03 extends Dev24GType01 {
	private final static long serialVersionUID = 1L;
	public static final byte devType = 0x03;

	public Dev24GType03(){
		type[0] = Dev24GType03.devType;
	} // Dev24GType03
	
} // class Dev24GType03
