/*
 * Holds one device's LAN link as plain fields with getters and setters. channelId is the value
 * that LinkState4Client matches against a channel's id to find this record.
 */
package com.soltera.network;

import org.jboss.netty.channel.Channel;

import java.io.Serializable;

/**
 * 设备的局域网连接信息：到设备的通道、通道ID和设备发来的密钥（null表示尚未握手）。
 */
public class LanInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/** 通道不能序列化，设备对象经Bundle传递后为null */
	private transient Channel channel;
	private int channelId;
	private byte[] devKey;

	public LanInfo() {
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public byte[] getDevKey() {
		return devKey;
	}

	public void setDevKey(byte[] devKey) {
		this.devKey = devKey;
	}

	/** 浅拷贝：克隆与原对象共用同一通道和密钥，所以克隆也能发送 */
	@Override
	public LanInfo clone() {
		try {
			return (LanInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable; wrapping the exception
			// in AssertionError keeps the checked exception out of clone's signature.
			throw new AssertionError(e);
		}
	}
}
