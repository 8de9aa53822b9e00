/*
 * Reads and writes key-value settings in a properties file named SystemConfig.cfg through one
 * static Properties table that both methods share. readConfig loads from a fixed absolute path,
 * while accessConfig loads from and writes to the app's private files directory through the
 * Context.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SystemConfigUtil {
	
	/**
	 * Properties.load adds or replaces entries without clearing, so keys loaded earlier, from
	 * either path, stay in this table.
	 */
	public static Properties properties = new Properties();
	
	private SystemConfigUtil(){
       /* cannot be instantiated */
	}

	public static String readConfig(String key){
		
		try{
			File sysConfigFile = new File("/data/data/com.zallania/files/SystemConfig.cfg");
			try (FileInputStream sysConfigIn = new FileInputStream(sysConfigFile)) {
				properties.load(sysConfigIn);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (properties == null)
			return null;

		return properties.getProperty(key);
	}

	public static String accessConfig(String key, String value, String method, Context context) {		
		
		try{
			try (FileInputStream sysConfigIn = context.openFileInput("SystemConfig.cfg")) {
				properties.load(sysConfigIn);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (properties == null)
			return null;

		String returnValue = "";

		// method must be non-null: "w" stores the value and rewrites the file from the whole
		// shared table, "r" returns the value or null when the key is absent, and any other string
		// returns an empty string.
		if (method.equals("w")) {
			
			properties.setProperty(key, value);
			
			try{
				try (FileOutputStream sysConfigOut = context.openFileOutput("SystemConfig.cfg", Context.MODE_PRIVATE)) {
					properties.store(sysConfigOut, "");
				}
			}catch(Exception e){
				e.getStackTrace();
			}
			
			returnValue = "ok";
		} else if (method.equals("r")){
			returnValue = properties.getProperty(key);
		}

		return returnValue;
	}
}
