/*
 * Extends the org.json JSONObject so that reads and writes never throw: missing keys or bad values
 * come back as 0 or null, and failed writes are ignored. Nested objects are read back as new
 * instances of this class. Keys can also be listed in sorted order, and the define overloads look
 * up keys through getParam().
 */
package com.renralia.activity;

import com.renralia.g.define.define;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VLJSONObject extends JSONObject
{
	private VLJSONObject(){
		super();
	}
	
	private VLJSONObject(String source) throws JSONException{
		super(source);
	}
	
	public static VLJSONObject create(){
		return new VLJSONObject();
	}
	
	/**
	 * Returns null instead of throwing when the source text cannot be parsed, so callers must
	 * null-check the result.
	 */
	public static VLJSONObject create(String source){
		try {
			return new VLJSONObject(source);
		} catch (JSONException e) {
		}
		
		return null;
	}
	
	public int getInt(define def){
		return getInt(def.getParam());
	}
	
	@Override
	public int getInt(String name){
		try {
			if(this.has(name)){
				return super.getInt(name);
			}
		} catch (JSONException e) {
		}
		// A missing key and a value that cannot be read as an int both give 0, so they cannot be
		// told apart from a stored 0.
		return 0;
	}
	
	public VLJSONObject getJSONObject(define def){
		return getJSONObject(def.getParam());
	}
	
	@Override
	public VLJSONObject getJSONObject(String name){
		try {
			if(this.has(name)){
				// The nested object is serialised and parsed again, so the result is a separate
				// instance that also gets the lenient getters.
				org.json.JSONObject jsonObj = super.getJSONObject(name);
				String source = jsonObj.toString();
				return new VLJSONObject(source);
			}
		} catch (JSONException e) {
		}
		return null;
	}
	
	public List<String> getKeyList(){
		List<String> keys = new ArrayList<String>();
		Iterator<String> ite = super.keys();
		while(ite.hasNext()){
			String key = ite.next();
			keys.add(key);
		}
		// The sort is lexicographic on strings, so keys "10" and "2" come out as "10", "2".
		Collections.sort(keys);
		
		return keys;
	}
	
	public String getString(define def){
		return getString(def.getParam());
	}
	
	@Override
	public String getString(String name){
		try {
			if(this.has(name)){
				return super.getString(name);
			}
		} catch (JSONException e) {
		}
		return null;
	}
	
	@Override
	public JSONObject put(String name, Object value){
		try {
			// A JSONException is ignored, and the method returns null rather than this object.
			super.put(name, value);
		} catch (JSONException e) {
		}
		return null;
	}
	
	public void put(define def, Object value){
		this.put(def.getParam(), value);
	}
}
