package com.ds.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor IR remote library's brand table (com.ds.remote.BrandList): the
 * air-conditioner brands and, for each, the remote code groups (0 to Device.C_ARC_GROUP_MAX - 1)
 * that the group search tries. The groups are this stand-in's own table, kept in code.
 */
public class BrandList {
	public List<Brand> arc = new ArrayList<Brand>();

	private static final String[][] ARC = {
		{ "格力", "0,1,2,3,4,5,96,97,98," },
		{ "美的", "10,11,12,13,14,15,108,109," },
		{ "海尔", "20,21,22,23,24,120,121," },
		{ "海信", "30,31,32,33,130,131," },
		{ "志高", "40,41,42,43,140," },
		{ "奥克斯", "50,51,52,53,150,151," },
		{ "长虹", "60,61,62,160," },
		{ "大金", "70,71,72,73,170,171," },
		{ "三菱", "80,81,82,83,84,180," },
		{ "松下", "90,91,92,93,190,191," },
	};

	public BrandList(Context context) {
		for (String[] row : ARC) {
			Brand b = new Brand();
			b.name = row[0];
			b.group_list = row[1];
			arc.add(b);
		}
	}
}
