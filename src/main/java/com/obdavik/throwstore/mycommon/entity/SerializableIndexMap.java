/*
 * Wraps a HashMap from Integer keys to string-keyed sub-maps, with getSubMap and setSubMap reading
 * and replacing one entry.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 该类功能：Implement Serializable MapAPI
 */
public class SerializableIndexMap implements Serializable {

	@Setter
	@Getter
	Map<Integer, Map<String,Object>> map = new HashMap<>();

	public  Map<String,Object> getSubMap(Integer key) {
		// Returns null for an absent key.
		return map.get(key);
	}
	public void setSubMap(Integer key,Map<String,Object> map) {
		this.map.put(key,map);
	}

}
