package com.google.zxing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具
 *
 */
public class PrefersUtil{
	private static final String DATA = "system_data";

	private static PrefersUtil PREFERSUTIL;
	
	private static SharedPreferences cache;
	private SharedPreferences.Editor editor;
	
	private PrefersUtil(){
		cache = Qr.getContext().getSharedPreferences(DATA, Context.MODE_PRIVATE);
		editor = cache.edit();
	}
	/**
	 *
	 * 获取单例
	 * @return PrefersUtil
	 */
	public static PrefersUtil getSingle(){
		if(PREFERSUTIL==null){
			PREFERSUTIL = new PrefersUtil();
		} 
        return PREFERSUTIL;
	}
	
	/**
	 *
	 * 获取记录值
	 * @param key String
	 * @param defaultValue int
	 * @return int
	 */
	public int getIntValue(String key,int defaultValue){
		// The second argument is the default returned when the key is absent.
		return cache.getInt(key, defaultValue);
	}
	
	/**
	 *
	 * 获取记录值
	 * @param key String
	 * @return String, "" when absent
	 */
	public String getStrValue(String key){
		return cache.getString(key, "");
	}

	/**
	 *
	 * 获取记录值
	 * @param key String
	 * @param defaultValue long
	 * @return long
	 */
	public long getLongValue(String key,long defaultValue){
		return cache.getLong(key, defaultValue);
	}

	/**
	 * 删除记录
	 *
	 * @param key
	 */
	public void remove(String key){
		// This uses a fresh editor rather than the shared one. Both commit synchronously on the
		// calling thread.
		cache.edit().remove(key).commit();
	}
	/**
	 * 添加记录
	 *
	 * @param key
	 * @param value
	 */
	public void setValue(String key, int value) {
		editor.putInt(key, value) ;
		editor.commit() ;
	}

	/**
	 * 添加记录
	 *
	 * @param key
	 * @param value
	 */
	public void setValue(String key, long value) {
		editor.putLong(key, value) ;
		editor.commit() ;
	}

	/**
	 * 添加记录
	 *
	 * @param key
	 * @param value
	 */
	public void setValue(String key, Boolean value) {
		// A null Boolean is unboxed here and throws NullPointerException.
		editor.putBoolean(key, value) ;
		editor.commit() ;
	}

	/**
	 * 添加记录值
	 *
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		editor.putString(key, value) ;
		editor.commit() ;
	}

	
}
