/*
 * Checks that GPS positions choose the playing program. The end-to-end test starts a local HTTP
 * server that answers every path with three bytes, stores an offline task "N", and switches GPS
 * play on. It then sends a GPS task with one polygon area and one point area, broadcasts
 * positions, and reads back which program name plays. A second test sets the static position on
 * TaskMessageReceiver directly and asks Servant.isInArea about a triangle and a 1000 m circle. A
 * third pins the GCJ-02 to WGS-84 conversion to fixed numbers.
 */
package com.dordador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dordador.PlayerHost;
import com.dordador.contract.model.Coords;
import com.dordador.contract.model.PlayPoint;
import com.dordador.contract.model.Polygon;
import com.dordador.contract.model.Program;
import com.dordador.dataStorage.DataStorage;
import com.dordador.util.Gps;
import com.dordador.util.PositionUtil;
import com.dordador.util.Servant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GpsTaskTest {
    PlayerHost host;

    /**
     * Broadcasts one position fix, runs the main looper for 300 ms so the receiver can react, then
     * returns the name of the program now playing.
     */
    String at(double lat, double lng) throws Exception {
        host.activity.sendBroadcast(new Intent("com.dordador.joey.gpsinfo").putExtra("latitude", lat).putExtra("longitude", lng));
        PlayerHost.run(300);
        return host.activity.getProgram().name;
    }

    @Test
    public void theProgramOfTheAreaHoldingThePositionPlays() throws Exception {
        // Port 0 takes any free port; the handler answers every request with the three bytes
        // "png", which matches the size 3 declared for both media in the task.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write("png".getBytes());
            x.close();
        });
        http.start();
        // Set before PlayerHost starts, so the player is already pointed at the local server when
        // it begins.
        System.setProperty("conn.serverURL", "http://127.0.0.1:" + http.getAddress().getPort());
        host = new PlayerHost().start();
        // "N" is what plays while the position lies outside every area, as the first and last
        // position checks show.
        DataStorage.getDataStorage(host.activity).addOfflineTask(RemoteControlTest.task("N"));
        host.player.executeJosnCommand("{\"_type\":\"ToggleGpsTask\",\"id\":\"1\",\"play\":true}");
        // The polygon is the triangle (22,113), (22,114), (23,114) and the point is a circle of
        // radius 1000 around (30,120), both given in wgs84.
        host.player.executeJosnCommand("{\"_type\":\"PlayGpsTask\",\"id\":\"2\",\"task\":{\"system\":\"wgs84\",\"polygons\":[{\"_id\":\"poly\","
                + "\"name\":\"poly\",\"media\":\"a.png\",\"mime\":\"image/png\",\"size\":3,\"paths\":[{\"lat\":22,\"lng\":113},"
                + "{\"lat\":22,\"lng\":114},{\"lat\":23,\"lng\":114}]}],\"points\":[{\"_id\":\"pt\",\"name\":\"pt\",\"media\":\"b.png\","
                + "\"mime\":\"image/png\",\"size\":3,\"lat\":30,\"lng\":120,\"radius\":1000}]}}");
        // Waits up to 100 rounds of 100 ms until storage holds both GPS programs, the polygon's
        // and the point's.
        for (int i = 0; i < 100 && DataStorage.getDataStorage(host.activity).getGpsPrograms().size() < 2; i++) PlayerHost.run(100);
        // At latitude 22.5 the triangle spans longitudes 113.5 to 114, because its slanted edge
        // runs lng = lat + 91; 113.1 is outside, so N stays.
        assertEquals("N", at(22.5, 113.1));
        // At latitude 22.2 the slanted edge is at 113.2, and 113.2 ≤ 113.9 ≤ 114, so the position
        // is inside the polygon.
        assertEquals("poly", at(22.2, 113.9));
        // 0.005 degrees of latitude is about 556 m, inside the 1000 m radius.
        assertEquals("pt", at(30.005, 120));
        assertEquals("N", at(0, 0));
        http.stop(0);
    }

    @Test
    public void areasOfPolygonAndPoint() {
        Program triangle = new Program();
        triangle.polygon = new Polygon();
        triangle.polygon.paths = Arrays.asList(coords(0, 0), coords(0, 10), coords(10, 10));
        Program point = new Program();
        point.point = new PlayPoint();
        point.point.radius = 1000;
        TaskMessageReceiver.latitude = 2;
        TaskMessageReceiver.longitude = 8;
        // For the triangle (0,0), (0,10), (10,10), a point is inside when its longitude is at
        // least its latitude; (2,8) is inside and (2,1) is not. The context passed is null.
        assertTrue(Servant.isInArea(null, triangle));
        TaskMessageReceiver.longitude = 1;
        assertFalse(Servant.isInArea(null, triangle));
        // The circle's centre is left at its defaults; 0.0089 degrees north is about 990 m and
        // 0.0091 about 1012 m, on either side of the 1000 m radius.
        TaskMessageReceiver.latitude = 0.0089;
        TaskMessageReceiver.longitude = 0;
        assertTrue(Servant.isInArea(null, point));
        TaskMessageReceiver.latitude = 0.0091;
        assertFalse(Servant.isInArea(null, point));
    }

    static Coords coords(double lat, double lng) {
        Coords c = new Coords();
        c.lat = lat;
        c.lng = lng;
        return c;
    }

    @Test
    public void gcj02ToWgs84() {
        // The expected values are fixed reference results, checked to within 1e-9 degrees.
        Gps gps = PositionUtil.gcj_To_Gps84(39.915, 116.404);
        assertEquals(39.91359571849836, gps.getWgLat(), 1e-9);
        assertEquals(116.39775550083061, gps.getWgLon(), 1e-9);
    }
}
