package com.renbenix.util;

public class NumberUtil
{

	/**
	 * 将boolean值转换为number值
	 * @param flag
	 * @return
	 */
	public static int booleanToNumber(boolean flag)
	{
		return flag ? 1 : 0;
	}
	
	/**
	 * 将number值转换为boolean值
	 * @param num
	 * @return
	 */
	public static boolean numberToBoolean(int num)
	{
		switch(num)
		{
		case 1:
			return true;
		case 0:
			return false;
		default:
			return false;
		}
	}
}
