/*
 * Static helpers that report the device model and the CPU hardware string, and read files packed
 * in the app's assets. Both asset methods go through ReadStream, which returns null when the open
 * fails and logs the message. In that case ReadFileBytes gives an empty array and IsFileExists
 * gives false.
 */
package com.tencent.msgame.utility;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AndroidBridge
{
	/**
	 * Returned by GetCPUName when no usable "Hardware" line is found or reading /proc/cpuinfo
	 * throws.
	 */
	static String DEF_STR_NA = "Unknown";

	public static String GetDeviceName()
	{
		return Build.MODEL;
	}
	
	public static String GetCPUName() 
	{
		BufferedReader bufferedReader = null;
		try 
		{
			bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8 * 1024);
			String text = null;
			while ((text = bufferedReader.readLine()) != null)
			{
				// Only the first line containing "Hardware" counts: "Hardware : Foo Bar" splits on
				// ':' into "Hardware " and " Foo Bar", giving "foo bar". Text after a second ':'
				// is dropped.
				if (text.contains("Hardware")) 
				{
					String[] array = text.split(":");
					if (array != null && array.length >= 2) 
					{
						if (array[1] != null) 
						{
							return array[1].trim().toLowerCase(Locale.ENGLISH);
						} else 
							return DEF_STR_NA;
					} else 
					{
						return DEF_STR_NA;
					}
				}
			}
			
			return DEF_STR_NA;
			
		} 
		catch (Exception ex) 
		{
			return DEF_STR_NA;
		} 
		finally
		{
			// Runs on every return path, including the early returns inside the loop.
			if (bufferedReader != null)
			{
				try {
					bufferedReader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static byte[] ReadFileBytes(Activity activity, String fileName)
	{
		InputStream is = ReadStream(activity, fileName);
		// A missing asset yields an empty array, never null.
		return is != null ? ReadTextBytes(is) : new byte[0];
	}
	
	public static boolean IsFileExists(Activity activity, String fileName)
	{
		InputStream is = ReadStream(activity, fileName);
		if(is != null)
		{
			try
			{
				// Opening the stream is the existence test, so it is closed at once; a failed
				// close reports false.
				is.close();
			}catch (IOException e) 
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	private static InputStream ReadStream(Activity activity, String fileName)
	{
		InputStream is = null;
		try 
		{
			is = activity.getAssets().open(fileName);
		} catch (IOException e) 
		{
			Log.v("unity", e.getMessage());
		}
		return is;
	}

	private static byte[] ReadTextBytes(InputStream is)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
	    byte[] buf = new byte[1024];
	    int len = 0;

	    try
	    {
	        // Copies in 1 KB chunks until read returns -1; on an IOException the bytes copied so
	        // far are still returned.
	        while( ( len = is.read( buf ) ) != -1 )
	        {
	            os.write( buf, 0, len );
	        }
	        os.close();
	        is.close();
	    }
	    catch( IOException e )
	    {
	    }

	    return os.toByteArray();
	}
}
