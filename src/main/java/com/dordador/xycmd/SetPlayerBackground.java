/*
 * Replaces or clears the logo image kept as image_logo in the app's private files directory, then
 * asks the running screen to reload it. A non-empty url is downloaded into that file over a plain
 * URLConnection. A null or empty url only deletes the file. Either way a MSG_CHANGE_LOGO message
 * is posted to the screen's handler, and the command answers with a Success for its id, serialized
 * as JSON.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.screen.UberActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SetPlayerBackground extends CommandBase {

	public String url;
	
	@Override
	public String execute(Context context) throws Exception {
		
		try {
			
			if (url != null && !url.equals("")){
				
		        File logoFile = new File(context.getApplicationContext().getFilesDir() + "/image_logo");
		        if (logoFile.exists()){
		        	logoFile.getAbsoluteFile().delete();
		        }
		        logoFile.setReadable(true);
		        logoFile.setWritable(true);
		        logoFile.setExecutable(true);
		        
		        int bytesRead = 0;
		        int bytesWritten = 0;

		        URL url2 = new URL(this.url);
		        URLConnection conn2 = url2.openConnection();
		        InputStream inStream = conn2.getInputStream();
		        byte[] byteBuffer = new byte[1024*100];
		        // FileOutputStream creates the file anew, so if reading fails midway a partial
		        // image is left behind and the exception reaches the caller.
		        OutputStream outStream = new FileOutputStream(logoFile);
		        try {
		        // Copies in chunks of up to 100 KB (102400 bytes). The offset stays zero, so each
		        // chunk is written from the start of the buffer.
		        while ((bytesRead = inStream.read(byteBuffer)) != -1) {
		             outStream.write(byteBuffer, bytesWritten, bytesRead);
		            }
		        } finally {
		        // Both streams are closed even when the copy throws.
		        outStream.close();
		        inStream.close();
		        }
		        
		        try {
					// An exception here, including an absent screen instance, is swallowed, so a
					// finished download still reports success.
					Message msg = UberActivity.getMe().getHandler().obtainMessage();
					msg.what = UberActivity.MSG_CHANGE_LOGO;
					UberActivity.getMe().getHandler().sendMessage(msg);
		        } catch (Exception e) {
		        	// the screen may not be running; the logo is picked up later
		        }
			}else{
		        File logoFile = new File(context.getApplicationContext().getFilesDir() + "/image_logo");
		        if (logoFile.exists()){
		        	logoFile.getAbsoluteFile().delete();
		        }
		        
		        try {
					UberActivity ua = UberActivity.getMe();
					if (ua != null) {
						Message msg = ua.getHandler().obtainMessage();
						msg.what = UberActivity.MSG_CHANGE_LOGO;
						ua.getHandler().sendMessage(msg);
					}
		        } catch (Exception e) {
		        	// the screen may not be running; the logo is picked up later
		        }
			}
		}catch(Exception e){
			throw e;
		}
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
		
		return mapper.writeValueAsString(new Success(id));
	}
}
