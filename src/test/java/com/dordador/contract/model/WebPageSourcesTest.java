/*
 * Checks the sources that draw through a web view. Each source is read from JSON with a fixed
 * place and shown into one shared AbsoluteLayout. The test then reads the URLs that the view's
 * shadow recorded. Before each test a local weather server starts on a free port, and both server
 * properties point at it; it is stopped after. show() checks the view's bounds and returns the
 * recorded list, which assertPage checks against the page asset. Order in that list matters: entry
 * 0 is the page, entry 1 the first javascript call, and later entries are updates.
 */
package com.dordador.contract.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.dordador.PageLoadShadow;
import com.dordador.PlayerHost;
import com.dordador.util.JacksonMapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import weather.WeatherServers;

/** Each kind drawn by a web view: it stands at its place in the layer once its page has loaded, and
 *  calls the page's function with its data. */
@RunWith(RobolectricTestRunner.class)
public class WebPageSourcesTest {
    /**
     * PLACE is spliced into every source's JSON, so each view should land at x 10, y 20, 300 wide
     * and 100 high; show() asserts exactly those four numbers.
     */
    private static final String PLACE = "\"left\":10,\"top\":20,\"width\":300,\"height\":100,";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AbsoluteLayout layer = new AbsoluteLayout(ctx);
    private HttpServer server;

    @Before
    public void weatherServers() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back to build the
        // address.
        server = WeatherServers.start(0, "examples/weather/weather_mini.json");
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both properties get the same address, so Weather and BaiduWeather sources both reach
        // this one local server.
        System.setProperty("weather.server", address);
        System.setProperty("baidu.server", address);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Source read(String json) throws Exception {
        // Drops the first character of json and puts "{" plus PLACE in front, so
        // {"_type":"Flash",...} becomes
        // {"left":10,"top":20,"width":300,"height":100,"_type":"Flash",...}. json must start with
        // "{" and hold at least one field, because PLACE ends with a comma.
        return JacksonMapper.getInstance().readValue("{" + PLACE + json.substring(1), Source.class);
    }

    private List<String> show(Source s) {
        // The source adds its view to whatever layerLayout holds, so the field must be set before
        // show.
        s.layerLayout = layer;
        s.show(ctx);
        // Idling the main looper runs the work queued by show before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only child 0 is inspected, so the weather test calls removeAllViews before showing a
        // second source.
        WebView view = (WebView) layer.getChildAt(0);
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 100), Arrays.asList(p.x, p.y, p.width, p.height));
        // Callers treat the shadow's loaded list as the URLs given to the view, in the order they
        // were loaded.
        return ((PageLoadShadow) Shadow.extract(view)).loaded;
    }

    /** The page was loaded first, then the call, a function that page defines, holding each part. */
    private void assertPage(List<String> loaded, String page, String call, String... parts) throws Exception {
        assertEquals("file:///android_asset/webView/" + page, loaded.get(0));
        // The call URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(loaded.get(1), loaded.get(1).startsWith("javascript:" + call + "("));
        for (String part : parts) assertTrue(loaded.get(1), loaded.get(1).contains(part));
        // The \A delimiter makes the whole asset one token, so html is the full page text.
        String html = new Scanner(ctx.getAssets().open("webView/" + page), "UTF-8").useDelimiter("\\A").next();
        // Each call name is checked against its own page: multiLineText expects execute, while the
        // others expect excute.
        assertTrue(html.contains("function " + call + "("));
    }

    @Test
    public void multiLineText() throws Exception {
        List<String> loaded = show(read("{\"_type\":\"MultiLineText\",\"speed\":5,\"html\":\"<p>{t}</p>\"}"));
        // The call carries the html, language "cn", and a data object whose t is "--".
        assertPage(loaded, "newText.html", "execute", "\"html\":\"<p>{t}</p>\"", "\"language\":\"cn\"", "{\"t\":\"--\"");
    }

    @Test
    public void jinHuaMultiLine() throws Exception {
        List<String> loaded = show(read("{\"_type\":\"JinHuaMultiLine\",\"speed\":5,\"html\":\"<p>{t}</p>\"}"));
        // Besides the width from PLACE, the call must hold the exact run }, 255, -1, after its
        // first object.
        assertPage(loaded, "multi-line-v3.html", "excute", "\"width\":300", "}, 255, -1, ");
    }

    @Test
    public void digitalClock() throws Exception {
        List<String> loaded = show(read("{\"_type\":\"DigitalClock\",\"timezone\":8,\"html\":\"{hour}:{minute}\"}"));
        // The integer timezone 8 in the JSON comes back as 8.0 in the call.
        assertPage(loaded, "digitalClock.html", "excute", "\"timezone\":8.0", "\"html\":\"{hour}:{minute}\"");
    }

    @Test
    public void digitalClockPreparedOffTheMainThreadShowsThePreparedView() throws Exception {
        Source s = read("{\"_type\":\"DigitalClock\",\"timezone\":8,\"html\":\"{hour}\"}");
        // prepare runs on its own thread, and the test thread keeps calling PlayerHost.run(50)
        // until that thread ends, instead of blocking on join.
        Thread t = new Thread(() -> s.prepare(ctx));
        t.start();
        while (t.isAlive()) PlayerHost.run(50);
        List<String> loaded = show(s);
        // The page URL appears at both entry 0 and entry 1, so assertPage looks at entries 1 and
        // 2.
        assertEquals(loaded.get(0), loaded.get(1));
        assertPage(loaded.subList(1, 3), "digitalClock.html", "excute");
    }

    @Test
    public void countdown() throws Exception {
        List<String> loaded = show(read("{\"_type\":\"Countdown\",\"time\":\"2030-1-1 10:30\",\"html\":\"{day}\"}"));
        assertPage(loaded, "countdown.html", "excute", "\"time\":\"2030-1-1 10:30\"");
    }

    @Test
    public void weatherFetchedFromStandInForItsCity() throws Exception {
        Source s = read("{\"_type\":\"Weather\",\"city\":\"上海\",\"html\":\"{wendu}\"}");
        // download runs before show, so the first call already holds this city's fetched data,
        // with wendu 24 and no other city's name.
        s.download(null, null, null, ctx, 0, 0, null, null);
        List<String> loaded = show(s);
        assertPage(loaded, "weather.html", "excute", "\"city\":\"上海\"", "\"wendu\":\"24\"");
        assertFalse(loaded.get(1), loaded.get(1).contains("北京"));
        PlayerHost.run(1000);
        s.clear();
        // After a second of running, a third entry exists, and it is an updateWeather call with a
        // data field.
        assertTrue(loaded.get(2), loaded.get(2).startsWith("javascript:updateWeather({\"data\":"));
        layer.removeAllViews();
        s = read("{\"_type\":\"Weather\",\"city\":\"杭州\",\"html\":\"{wendu}\"}");
        s.download(null, null, null, ctx, 0, 0, null, null);
        // For the second city the call carries status 1002.
        assertPage(show(s), "weather.html", "excute", "\"city\":\"杭州\"", "\"status\":1002");
        s.clear();
    }

    @Test
    public void weatherShownAgainAfterClearIsPolledByOneThread() throws Exception {
        Source s = read("{\"_type\":\"Weather\",\"city\":\"上海\",\"html\":\"{wendu}\"}");
        List<String> first = show(s);
        // Waits up to 100 rounds of 100 ms for the first updateWeather call, which is entry 2.
        for (int i = 0; i < 100 && first.size() < 3; i++) PlayerHost.run(100);
        assertTrue(first.get(2).startsWith("javascript:updateWeather("));
        s.clear();
        layer.removeAllViews();
        List<String> loaded = show(s);
        PlayerHost.run(33000);
        s.clear();
        // After clearing and showing again, exactly two update calls must be recorded over the 33
        // s run.
        assertEquals(2, loaded.stream().filter(u -> u.startsWith("javascript:updateWeather(")).count());
    }

    @Test
    public void baiduWeatherRefusedShowsWithoutWeather() throws Exception {
        Source s = read("{\"_type\":\"BaiduWeather\",\"city\":\"北京\",\"html\":\"{weather}\"}");
        s.download(null, null, null, ctx, 0, 0, null, null);
        // With the server refusing, the source still shows: its call holds the html and then a
        // second object beginning with status 200.
        assertPage(show(s), "baidu-weather.html", "excute", "\"html\":\"{weather}\"", "},{\"status\":200,");
    }

    @Test
    public void baiduWeatherImageShowsBeforeAnyFetch() throws Exception {
        // The call ends with the source's fields and null, so the page is called before any
        // weather has been fetched.
        assertPage(show(read("{\"_type\":\"BaiduWeatherImage\",\"day\":1,\"city\":\"北京\"}")),
                "baidu-weather-image.html", "excute", "{\"day\":1,\"city\":\"北京\"},null)");
    }

    @Test
    public void webURL() throws Exception {
        Source s = read("{\"_type\":\"WebURL\",\"url\":\"http://127.0.0.1/a.html\"}");
        s.layerLayout = layer;
        // Shown once here and again inside show(), yet the list holds the URL only once and no
        // javascript call.
        s.show(ctx);
        // Shown again before its page has loaded.
        assertEquals(Arrays.asList("http://127.0.0.1/a.html"), show(s));
    }

    @Test
    public void flash() throws Exception {
        assertEquals(Arrays.asList("file:///f/1.swf"), show(read("{\"_type\":\"Flash\",\"localPath\":\"/f/1.swf\"}")));
    }
}
