/*
 * Plays an offline task with one MultiLineText source, then feeds temperature, humidity and PM10
 * values to the player. Each value must reach the source's web view as its last loaded javascript
 * call.
 */
package com.dordador.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordador.PlayerHost;
import com.dordador.contract.model.MultiLineTextSource;
import com.dordador.dataStorage.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    @Test
    public void sensorValuesReachThePlayingTextPage() throws Exception {
        PlayerHost host = new PlayerHost().start();
        DataStorage.getDataStorage(host.activity).addOfflineTask("{\"_type\":\"PlayDordadorTask\",\"id\":\"t\",\"task\":{\"_id\":\"t\",\"items\":[{\"_id\":\"i\","
                + "\"repeatTimes\":1,\"_program\":{\"_id\":\"p\",\"name\":\"p\",\"layers\":[{\"sources\":[{\"_type\":\"MultiLineText\",\"id\":\"m\","
                + "\"timeSpan\":60,\"width\":400,\"height\":200,\"html\":\"<p>t</p>\"}]}]}}]}}");
        PlayerHost.run(500);
        // The text source is reached through the first source of the first layer of the playing
        // program.
        MultiLineTextSource text = (MultiLineTextSource) host.activity.getProgram().layers.get(0).sources.get(0);
        host.player.setExternalTemperature(21.5f);
        assertEquals("javascript:updateTemperature(21.5)", shadowOf(text.webView).getLastLoadedUrl());
        // 40f reaches the page as 40.0, just as 21.5f reached it as 21.5.
        host.player.setHumidity(40f);
        assertEquals("javascript:updateHumidity(40.0)", shadowOf(text.webView).getLastLoadedUrl());
        // pm10 is put as the int 50, yet after a run it is passed to the page quoted, as "50".
        host.activity.sendBroadcast(new Intent("dordador.intent.action.TEMPERATURE_HUMIDITY").putExtra("pm10", 50));
        PlayerHost.run(100);
        assertEquals("javascript:updatePM10(\"50\")", shadowOf(text.webView).getLastLoadedUrl());
    }
}
