package com.ds.remote;

/**
 * Stand-in for the vendor IR remote library's brand entry (com.ds.remote.Brand): a brand name and
 * the remote code groups to try for it, comma separated ("12,40,311,").
 */
public class Brand {
	public String name;
	public String group_list;

	/**
	 * The brand spinner shows this text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
