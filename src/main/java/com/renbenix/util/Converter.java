/*
 * Converts values to storage or wire forms. An int becomes four big-endian bytes, and a friend
 * list is wrapped in a FriendListResult so JsonUtils can turn it into JSON and back.
 */
package com.renbenix.util;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.FriendListResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Converter {
	
	public static byte[] int2bytea(int n)
	{
		// Big-endian puts the most significant byte first, so 258 (0x00000102) becomes {0, 0, 1,
		// 2}.
		ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
		bb.putInt(n);
		return bb.array();
	}
	
	
	public static List<FriendInfo> String2ContactList(String json)
	{
		
		// Null or empty input returns a new empty list without calling the JSON parser.
		if (json == null || json.isEmpty())
			return new ArrayList<FriendInfo>();
		
		FriendListResult r = JsonUtils.jsonToBean(json, FriendListResult.class);
		return r.getFriendlst();
	}
	
	public static String ContactList2String(List<FriendInfo> arr)
	{
		FriendListResult r = new FriendListResult();
		r.setFriendlst(arr);	
		return JsonUtils.objectToJson(r);		
	}

}
