/*
 * Returns the player background image as Base64 PNG text in a JSON reply, tagged with the card id
 * and this command's id.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dordador.util.Servant;
import com.dordador.xixunplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class GetPlayerBackground extends CommandBase {

    public String id;

    public GetPlayerBackground() {

    }

    public String execute(Context context) throws Exception{
        JSONObject jo = new JSONObject();
        jo.put("_type", "DataCallback");
        jo.put("cardId",Servant.getCardId());
        jo.put("commandId",id);

        // A custom image stored as image_logo in the app's files directory takes precedence;
        // without it, the bundled logo1 drawable is sent.
        if (new File(context.getApplicationContext().getFilesDir() + "/image_logo").exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(context.getApplicationContext().getFilesDir()+ "/image_logo");
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // The image is re-encoded as PNG whatever format it was stored in; PNG is
                // lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
                byte[] byteArray = bout.toByteArray();
                // Base64.DEFAULT breaks the text into lines, so the receiver must accept embedded
                // newlines.
                jo.put("img",Base64.encodeToString(byteArray, Base64.DEFAULT));
            } catch (Exception e) {
                throw e;
            }
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1);
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
                byte[] byteArray = bout.toByteArray();
                jo.put("img",Base64.encodeToString(byteArray, Base64.DEFAULT));
            } catch (Exception e) {
                throw e;
            }
        }
        return jo.toString();
    }
}
