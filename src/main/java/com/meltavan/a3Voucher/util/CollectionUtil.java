/*
 * Reads typed values from maps and lists, with defaults, so callers can pull loosely typed rows
 * without repeated null and instanceof checks.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.u3Common.busutil.MsgException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

	private static int PRECISION = 9;
	private static RoundingMode ROUNDMODE = RoundingMode.HALF_UP;

	/**
	 * The cast is unchecked: a wrong T fails with ClassCastException at the caller's use of the
	 * result, not here.
	 */
	public static <T> T getValue(Map map,Object key){
		Object result = map.get(key);
		if(result==null){
			return null;
		}
		return (T) result;
	}
	
	@SuppressWarnings("unchecked")
	public static <E> List<E> getList(Map map,Object key,List<E> defaultList){
		Object list = map.get(key);
		if(list==null){
			return defaultList;
		}
		if(list instanceof List<?>){
			return (List<E>) list;
		}
		return defaultList;
	}
	
	/**
	 * An index out of range throws from list.get. A null or non-Map element yields defaultMap.
	 */
	public static <K,V> Map<K,V> getMap(List list,int index,Map<K,V> defaultMap){
		Object map = list.get(index);
		if(map==null){
			return defaultMap;
		}
		if(map instanceof Map<?,?>){
			return (Map<K,V>) map;
		}
		return defaultMap;
	}
	
	public static <K,V> Map<K,V> getMap(Map map,Object key,Map<K,V> defaultMap){
		Object result = map.get(key);
		if(result==null){
			return defaultMap;
		}
		if(result instanceof Map<?,?>){
			return (Map<K,V>) result;
		}
		return defaultMap;
	}
	
	public static String getString(Map map,Object key){
		Object obj = map.get(key);
		if(obj==null){
			return null;
		}
		if(obj instanceof String){
			return (String)obj;
		}
		return obj.toString();
	}
	
	/**
	 * Non-Date values, date strings included, give null; nothing is parsed.
	 */
	public static Date getDate(Map map,Object key){
		Object obj = map.get(key);
		if(obj==null){
			return null;
		}
		if(obj instanceof Date){
			return (Date)obj;
		}
		return null;
	}
	/**
	 * Null and unsupported types give Integer 0. Strings and char arrays parse to a BigDecimal
	 * rounded half up to 9 decimals, e.g. "2.1234567895" becomes 2.123456790. Unparseable text
	 * raises MsgException.
	 */
	public static Number getNumber(Map map,Object key){
		Object number = map.get(key);
		if(number==null){
			return 0;
		}else if(number instanceof Number){
			return (Number) number;
		}
		try {
			if (number instanceof String) {
				return new BigDecimal((String) number).setScale(PRECISION, ROUNDMODE);
			} else if (number instanceof char[]) {
				return new BigDecimal((char[]) number).setScale(PRECISION, ROUNDMODE);
			}
		} catch (NumberFormatException e) {
			throw new MsgException("输入的值不是有效的数字！");
		}
		return 0;
	}
}
