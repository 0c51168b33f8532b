/*
 * Holds a process-wide map from string keys to soft references, so the garbage collector may
 * reclaim values under memory pressure. When that happens, pull returns null and removes the stale
 * entry. Null or empty keys are ignored by push, pull and remove.
 */
package com.sellelor.base.local;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * @description: Android内存缓存管理 <br/>
 */
public class MemoryCache {

	private static final String TAG = "MemoryCache";

	private static class InstanceHolder {
		private static final MemoryCache instance = new MemoryCache();
	}

	public static MemoryCache instance() {
		return InstanceHolder.instance;
	}

	/**
	 * 用于保存对象的缓存集合
	 */
	private HashMap<String, SoftReference<Object>> cache;

	private MemoryCache() {
		// The starting capacity of 5 only sizes the table, and the map grows as keys are added.
		cache = new HashMap<String, SoftReference<Object>>(5);
	}

	/**
	 * 设置一个指定key和值对象的软引用
	 * 会把这个软引用保存进内部的字典里面
	 */
	public void push(String key, Object value) {
		// A null or empty key makes the call a no-op, and pull returns null for such keys.
		if (key == null || "".equals(key))
			return;

		SoftReference<Object> ref = cache.get(key);
		// The old reference is cleared before it is replaced, so earlier holders of that reference
		// object also see null.
		if (ref != null)
			ref.clear();

		ref = new SoftReference<Object>(value);
		cache.put(key, ref);
	}

	/**
	 * 根据指定key从内存中拉取缓存对象
	 */
	public Object pull(String key) {
		if (key == null || "".equals(key))
			return null;

		SoftReference<Object> ref = cache.get(key);
		if (ref != null) {
			Object result = ref.get();
			// A collected value leaves a dead entry, which is removed here so later pulls miss
			// cleanly.
			if (result == null) {// 软引用已被gc回收
				ref.clear();
				cache.remove(key);
			}
			return result;
		}
		return null;
	}

	/**
	 * 移除指定key的数据
	 */
	public void remove(String key) {
		if (key == null || "".equals(key))
			return;

		// Remove old reference
		SoftReference<Object> ref = cache.remove(key);
		if (ref != null) {
			ref.clear();
		}
	}

	/**
	 * 清空所有缓存
	 */
	public void clear() {
		// Drops the entries without clearing their references.
		cache.clear();
	}
}
