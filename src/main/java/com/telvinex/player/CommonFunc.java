/*
 * Copies three bundled asset files into the app's data directory, replacing any old copies, and
 * exposes the device's manufacturer, model and product names.
 */
package com.telvinex.player;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CommonFunc {

	public static String ManuFacturer  = Build.MANUFACTURER;
	public static String model = Build.MODEL;
	public static String product = android.os.Build.PRODUCT;
	
	public static void copyConfigfiles(Context context){
		copyfile(context, "voVidDec.dat", "voVidDec.dat");
		copyfile(context, "vompPlay.cfg", "vompPlay.cfg");
		copyfile(context, "voHLScfg.cfg", "voHLScfg.cfg");		
	}
	
	private static void copyfile(Context context, String assetsName, String desName){
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try{
			inputStream = context.getAssets().open(assetsName);
			// The destination path is built from the package name and keeps the given file name.
			File desFile = new File("/data/data/" + context.getPackageName() + "/" + desName);
			// Any old copy is removed so that the new file fully replaces it.
			if (desFile.exists())
				desFile.delete();
			
			desFile.createNewFile();
			fos = new FileOutputStream(desFile);
			
		    byte[] buf = new byte[4096];
		    int len;
		    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		    while ((len = inputStream.read(buf)) != -1) {
		        fos.write(buf, 0, len);
		    }
		    fos.flush();
			fos.close();			
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			closeQuietly(inputStream);
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(Closeable c){
		if (c == null)
			return;
		try{
			c.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
