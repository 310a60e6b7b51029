/*
 * Loads key=value settings from an asset text file into one shared Properties table and answers
 * lookups by key. Lines without '=' are ignored, and each file loaded is merged into the same
 * table.
 */
package com.pellalix.xyUtil;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class YSDK_GetDeploy {
	private transient Properties properties;
	private static YSDK_GetDeploy s_instance = new YSDK_GetDeploy();
	
	public YSDK_GetDeploy(){
		properties = new Properties();
	}
	
	public static YSDK_GetDeploy getInstance(){
		return s_instance;
	}
	
	/**
	 * Any failure opening or reading the asset is printed and swallowed, and earlier entries stay
	 * in place.
	 */
	public void IniReaderHasSection(Context context ,String path) throws IOException {
		BufferedReader reader = null;
		InputStream is  = null;
		try {
			AssetManager am = context.getResources().getAssets(); 
			is = am.open(path);
			reader  = new BufferedReader(new InputStreamReader(is));
			read(reader);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A null, empty or unknown key gives null.
	 */
	public String getValue(String key) {
		if(key == null || key.equals("")){
			return null;
		}
		return properties.getProperty(key);
	}

	
	/**
	 * Only the ends of the whole line are trimmed, then it is split at the first '=', so "a = b=c"
	 * stores key "a " with value " b=c". A repeated key keeps the last value.
	 */
	public void parseLine(String line) {
		line = line.trim();
		if (line.matches(".*=.*")) {
			if (properties != null) {
				int i = line.indexOf('=');
				String name  = line.substring(0, i);
				String value  = line.substring(i + 1);
				properties.setProperty(name, value);
			}
		}
	}

	
	public void read(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			parseLine(line);
		}
	}
}
