/*
 * Saves the upload settings carried by the command into the app's configuration and returns a
 * serialized Success with the command's id.
 */
package com.dordador.xycmd;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.util.Configurations;

public class UploadPlayLogCommand extends CommandBase {

    public String url;
    public String url2;
    public int interval;
    public String encoding;

    @Override
    public String execute(Context context) throws Exception {

        // The four values go under the keys uploadurl, resource_url, interval and encoding; url2
        // is the one stored as resource_url.
        Configurations conf = Configurations.getConfigurations(context.getApplicationContext());
        conf.setValue("uploadurl", this.url);
        conf.setValue("resource_url", this.url2);
        // The interval is stored as text, so 60 becomes "60", and an unset interval stores "0".
        conf.setValue("interval", String.valueOf(this.interval));
        conf.setValue("encoding", this.encoding);

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);

        return mapper.writeValueAsString(new Success(id));
    }
}
