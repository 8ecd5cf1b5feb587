/*
 * Loads text files bundled in the app's assets (about, licenses, pro detail and notice) as UTF-8
 * strings through one shared reader.
 */
package com.evvilin.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsHelper {

	public static String getAbout(Context mContext)
	{
		return getResourceText(mContext, "about.txt");
	}
	public static String getLicenses(Context mContext)
	{
		return getResourceText(mContext, "licenses.html");
	}
	public static String getProDetail(Context mContext)
	{
		return getResourceText(mContext, "pro.txt");
	}
	public static String getNotice(Context mContext)
	{
		return getResourceText(mContext, "notice.txt");
	}
	
	private static String getResourceText(Context myContext, String resoureName)
	{
		String result = "";
		try {
			
			AssetManager assetManager = myContext.getAssets();
			InputStreamReader sr;
			sr = new InputStreamReader(assetManager.open(resoureName),"UTF-8"); 
			BufferedReader br = new BufferedReader(sr);    
			String readString;     
	        // Đọc tất cả các dòng với vòng lặp     
	        while((readString = br.readLine()) != null){         
	                // Each line gets a newline in front, so the result starts with one: a file
	                // holding lines a and b yields newline, a, newline, b.
	                result +="\n" + readString;         
	        }     
	  
	        // Đóng dòng, giải phóng tài nguyên     
	        br.close();
				        
		} catch (IOException e) {
		} 
		// A missing asset or a read failure is swallowed, and the result is the empty string or
		// the lines read before the failure.
		return result;
	}
}
