/*
 * Stores the play flag as the string "true" or "false" under the configuration key toggleGps, then
 * returns a serialized Success with the command's id.
 */
package com.dordador.xycmd;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.util.Configurations;

public class ToggleGpsTaskCommand extends CommandBase {

	public boolean play;

	@Override
	public String execute(Context context) throws Exception {
		
		// A play field left unset keeps Java's default of false, so it writes "false".
		if (this.play) {
			Configurations.getConfigurations(context.getApplicationContext()).setValue("toggleGps", "true");
		} else {
			Configurations.getConfigurations(context.getApplicationContext()).setValue("toggleGps", "false");
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);

		return mapper.writeValueAsString(new Success(id));
	}
}
