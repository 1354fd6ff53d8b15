/*
 * Replies with "play": true only when the stored "toggleGps" setting is exactly "true"; any other
 * value, including an unset one, gives false.
 */
package com.dordador.xycmd;

import android.content.Context;

import com.dordador.util.Configurations;

import org.json.JSONObject;

public class GetGpsTaskStatusCommand extends CommandBase {
    @Override
    public String execute(Context context) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("_type", "DataCallback");

        // getValue gives "" when the "toggleGps" value was never stored.
        String play = Configurations.getConfigurations(context).getValue("toggleGps");

        if (play.equals("true")) {
            jo.put("play", true);
        }else {
            jo.put("play", false);
        }

        return jo.toString();
    }
}
