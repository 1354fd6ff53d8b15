/*
 * Robolectric tests that show one source of each kind as UberActivity would. place() lays the
 * source into a one-layer program at 10,20 sized 120x60, the test calls show, and shownAtPlace
 * checks the view sits there. Each kind's behaviour is then watched by driving the main looper in
 * real time with run and until. Downloading kinds fetch from a local MockWebServer whose picture
 * widths encode their ids, so shownWidth tells which picture is on screen.
 */
package com.dordador.contract.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dordador.screen.UberActivity;
import com.dordador.view.SingleLineTextView;
import com.dordador.xixunplayer.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import cn.mivavan.www.analogclock.ClockData;
import okio.Buffer;

/** Each kind drawn with views, shown in its layer of a program as UberActivity shows it, then finished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SourceViewsTest {
    UberActivity ua;

    @Before
    public void start() {
        System.setProperty("card.id", "y1-test");
        // setup() takes the activity through create, start and resume, so its views, ly_play among
        // them, exist before place() runs.
        ua = Robolectric.buildActivity(UberActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Puts the source at 10,20 (120x60) in the one layer of a program laid into ly_play. */
    <T extends Source> T place(T s) {
        s.left = 10; s.top = 20; s.width = 120; s.height = 60; s.timeSpan = 5;
        s.entryEffect = s.exitEffect = EffectType.None;
        Program p = new Program();
        Layer l = new Layer();
        // The ArrayList copy makes the list resizable, which Arrays.asList alone is not.
        l.sources = new ArrayList<>(Arrays.asList((Source) s));
        p.layers = Arrays.asList(l);
        p.initLayerLayout(ua, (FrameLayout) ua.findViewById(R.id.ly_play));
        return s;
    }

    static View shownAtPlace(Source s) {
        assertEquals(1, s.layerLayout.getChildCount());
        View v = s.layerLayout.getChildAt(0);
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        // Compared as lists so a failure shows all four values at once.
        assertEquals(Arrays.asList(10, 20, 120, 60), Arrays.asList(p.x, p.y, p.width, p.height));
        return v;
    }

    static void run(long ms) throws InterruptedException {
        // Each pass advances the looper clock by 20 ms, then sleeps 20 ms of wall time, so delayed
        // posts and real background threads both move on.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, 6 s at most. */
    static boolean until(java.util.function.BooleanSupplier c) throws InterruptedException {
        // 300 passes of run(20) give the 6 s. The condition is checked once more so the caller can
        // assert the result.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) run(20);
        return c.getAsBoolean();
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A default ARGB bitmap compressed losslessly; only its size matters to the tests.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Serves picture "wN" as an N pixels wide PNG, as the download prefix + id. */
    static MockWebServer pictures() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // The id is the path after "/w", so "/w9" yields a PNG 9 pixels wide and 4 high. A
                // path not of that form throws NumberFormatException.
                return new MockResponse().setBody(new Buffer().write(png(Integer.parseInt(r.getPath().substring(2)), 4)));
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    static ArrayPics pic(String id, int picDuration) {
        ArrayPics p = new ArrayPics();
        p.id = id; p.picDuration = picDuration; p.effect = "no";
        return p;
    }

    static int shownWidth(View v) {
        // Tests compare this with the N of "wN" to tell which downloaded picture or clock glyph is
        // on screen.
        return ((ImageView) v).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void gifPlaysThroughGlide() throws Exception {
        ImageSource s = place(new ImageSource());
        s.mime = "image/gif";
        // Resolved against the working directory, so the file must exist under it.
        s.localPath = new File("examples/media/anim.gif").getAbsolutePath();
        s.show(ua);
        ImageView v = (ImageView) shownAtPlace(s);
        // Glide decodes asynchronously, so the drawable is waited for. A frame index that changes
        // afterwards shows the GIF animating.
        assertTrue(until(() -> v.getDrawable() instanceof GifDrawable));
        GifDrawable gif = (GifDrawable) v.getDrawable();
        int frame = gif.getFrameIndex();
        assertTrue(gif.isRunning() && until(() -> gif.getFrameIndex() != frame));
        s.finish();
        assertEquals(0, s.layerLayout.getChildCount());
    }

    @Test
    public void audioLoopsUntilFinished() throws Exception {
        // Gives the shadow player media info for any file, which it needs before it will play.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioSource s = place(new AudioSource());
        s.localPath = new File("examples/media/tone.wav").getAbsolutePath();
        s.show(ua);
        assertTrue(s.media.isPlaying() && s.media.isLooping());
        MediaPlayer first = s.media;
        s.remove();
        s.show(ua);
        // Showing again after remove must release the first player, which the shadow reports as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        s.finish();
        assertNull(s.media);
    }

    @Test
    public void plainTextScrollsOneLine() throws Exception {
        PlainText s = place(new PlainText());
        s.text = "Scrolling plain text";
        s.textSize = 20; s.lineHeight = "1"; s.animation = 1; s.elapse = 300;
        s.textColor = "#FFFF00"; s.backgroundColor = "#000000";
        s.show(ua);
        ScrollTextView v = (ScrollTextView) shownAtPlace(s);
        run(100);
        Bitmap a = draw(v);
        run(100);
        // The text stays the same while two snapshots 100 ms apart differ, so the line moves by
        // drawing, not by changing its text.
        assertTrue(s.text.equals(v.getText().toString()) && !a.sameAs(draw(v)));
        s.finish();
        assertEquals(0, s.layerLayout.getChildCount());
    }

    @Test
    public void plainTextFinishedBeforeItsFirstLayout() throws Exception {
        PlainText s = place(new PlainText());
        s.multiLine = true;
        s.text = "text"; s.textSize = 20; s.lineHeight = "1"; s.textColor = "#FFFFFF"; s.backgroundColor = "#000000";
        s.show(ua);
        s.finish();
        // finish comes before the looper has run any layout pass. run(100) then lets posted work
        // execute, and the layer must stay empty.
        run(100);
        assertEquals(0, s.layerLayout.getChildCount());
    }

    static PlainText pages(PlainText s) {
        s.multiLine = true;
        // Long enough that the paging tests see more than one page.
        s.text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
        s.textSize = 20; s.lineHeight = "1"; s.textColor = "#FFFFFF"; s.backgroundColor = "#000000";
        return s;
    }

    @Test
    public void plainTextPagesWhatDoesNotFit() throws Exception {
        PlainText s = pages(place(new PlainText()));
        s.interval = 1;
        s.show(ua);
        TextView v = (TextView) shownAtPlace(s);
        assertTrue(until(() -> v.getText().length() > 0));
        String first = v.getText().toString();
        // The first page is a leading part of the text, and the shown text must later change to
        // another page.
        assertTrue(s.text.startsWith(first) && until(() -> !first.equals(v.getText().toString())));
        Thread.sleep(1100);
        s.finish();
        run(100);
    }

    @Test
    public void plainTextsPageEachInItsOwnView() throws Exception {
        PlainText a = pages(place(new PlainText())), b = pages(place(new PlainText()));
        a.interval = 1;
        b.height = 20;
        a.show(ua);
        b.show(ua);
        TextView v = (TextView) b.layerLayout.getChildAt(0);
        assertTrue(until(() -> v.getText().length() > 0));
        // b is cut to 20 px high and only a sets an interval. b's text must still change after a
        // is finished, so b's paging does not depend on a.
        a.finish();
        String shown = v.getText().toString();
        assertTrue(until(() -> !shown.equals(v.getText().toString())));
        b.finish();
    }

    @Test
    public void plainTextShownAgainPagesAtItsInterval() throws Exception {
        PlainText s = pages(place(new PlainText()));
        s.interval = 1;
        s.show(ua);
        TextView v = (TextView) shownAtPlace(s);
        assertTrue(until(() -> v.getText().length() > 0));
        run(500);
        // Shown again while already showing. Over the next 1.5 s, with layouts requested, at most
        // two changes may occur, so repeated show and relayout neither add pagers nor shorten the
        // interval.
        s.show(ua);
        String last = v.getText().toString();
        int changes = 0;
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; run(20)) {
            if (end - System.currentTimeMillis() < 1200)
                v.requestLayout(); // the window is laid out again after the first page
            if (!last.equals(v.getText().toString())) {
                last = v.getText().toString();
                changes++;
            }
        }
        assertTrue("" + changes, changes <= 2);
        s.finish();
    }

    static Bitmap draw(View v) {
        // The view must already be laid out, since createBitmap throws on a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void pictureTextShowsItsPng() throws Exception {
        // A 300x30 PNG passed inline as a base64 data URI, so nothing is downloaded.
        String src = "data:image/png;base64," + Base64.encodeToString(png(300, 30), Base64.DEFAULT);
        MultiLineTextV2Source m = place(new MultiLineTextV2Source());
        m.src = src; m.imgHeight = 30; m.fixCenter = true; m.backgroundColor = "#000000";
        m.entryEffect = EffectType.ALPHA_IN; m.entryEffectTimeSpan = 1;
        m.show(ua);
        ViewGroup bg = (ViewGroup) shownAtPlace(m);
        assertNotNull(bg.getAnimation());
        // fixCenter with a 30 px image in the 60 px high box puts the image at y = (60 - 30) / 2 =
        // 15.
        assertEquals(15, ((AbsoluteLayout.LayoutParams) bg.getChildAt(0).getLayoutParams()).y);
        SingleLineTextV2Source l = place(new SingleLineTextV2Source());
        l.src = src; l.imgWidth = 300; l.speed = 100;
        l.show(ua);
        // With a speed, the single-line kind animates its inner child rather than the outer view.
        assertNotNull(((ViewGroup) shownAtPlace(l)).getChildAt(0).getAnimation());
        m.finish();
        l.finish();
        assertEquals(0, m.layerLayout.getChildCount() + l.layerLayout.getChildCount());
    }

    @Test
    public void pictureTextShownAgainAfterRemove() throws Exception {
        MultiLineTextV2Source m = place(new MultiLineTextV2Source());
        m.src = "data:image/png;base64," + Base64.encodeToString(png(300, 30), Base64.DEFAULT);
        m.imgHeight = 30; m.fixCenter = true; m.backgroundColor = "#fff";
        m.entryEffect = EffectType.ALPHA_IN; m.entryEffectTimeSpan = 1;
        m.show(ua);
        ViewGroup bg = (ViewGroup) shownAtPlace(m);
        assertEquals(Color.WHITE, ((ColorDrawable) bg.getBackground()).getColor());
        assertNotNull(bg.getAnimation());
        m.remove();
        m.show(ua);
        // remove then show reuses the same background view, and its white background from the
        // short "#fff" form.
        assertEquals(bg, shownAtPlace(m));
        m.finish();
    }

    @Test
    public void multiPngDownloadsItsPicturesAndShowsThemInTurn() throws Exception {
        MockWebServer server = pictures();
        MultiPng s = place(new MultiPng());
        // Every id is wN so the mock server can answer it. download must succeed before show.
        s.id = "w9"; s.url = server.url("/w9").toString();
        s.arrayPics = new ArrayList<>(Arrays.asList(pic("w7", 1), pic("w8", 1)));
        assertTrue(s.download(new OkHttpClient(), "c", "p", ua, 0, 0, null, null));
        s.show(ua);
        View v = shownAtPlace(s);
        assertTrue(until(() -> ((ImageView) v).getDrawable() != null));
        // The 7 px wide picture comes first, and the 8 px one follows in turn.
        assertEquals(7, shownWidth(v));
        assertTrue(until(() -> shownWidth(v) == 8));
        s.finish();
        assertEquals(0, s.layerLayout.getChildCount());
        server.shutdown();
    }

    @Test
    public void multiPngScrollsOnePictureByItsSizeARandomWay() throws Exception {
        MockWebServer server = pictures();
        MultiPng s = place(new MultiPng());
        s.id = "w300"; s.url = server.url("/w300").toString();
        ArrayPics p = pic("w300", 0);
        p.effect = "random"; p.effectSpeed = 1;
        s.arrayPics = new ArrayList<>(Arrays.asList(p));
        assertTrue(s.download(new OkHttpClient(), "c", "p", ua, 0, 0, null, null));
        s.show(ua);
        assertEquals(1, s.layerLayout.getChildCount());
        View v = s.layerLayout.getChildAt(0);
        assertEquals(300, v.getLayoutParams().width);
        ObjectAnimator a = s.animations.get(0);
        boolean x = a.getPropertyName().equals("translationX");
        a.setCurrentFraction(0);
        float from = x ? v.getTranslationX() : v.getTranslationY();
        a.setCurrentFraction(1);
        // random picks one axis, named by the animator's property. From fraction 0 to 1 the view
        // moves exactly the picture's size on it: 300 px horizontally or 4 px vertically.
        assertEquals(x ? 300 : 4, Math.abs((x ? v.getTranslationX() : v.getTranslationY()) - from), 0);
        s.finish();
        server.shutdown();
    }

    /** A zone in which it is now hour:30. */
    static TimeZone at(int hour) {
        // Minutes past midnight UTC are now/60000 % 1440. The target hour*60+30 minus that,
        // wrapped twice into 0..1439, is the offset. Example: at 14:10 UTC (850) and hour 9, 570 -
        // 850 = -280 becomes 1160, then -280 below, giving GMT-04:40, where it is 9:30.
        long off = ((hour * 60 + 30 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
        // Offsets above 12 h are taken the other way round so they stay within ±12 h.
        off = off > 720 ? off - 1440 : off;
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60));
    }

    @Test
    public void digitalClockShowsTheTimeWithItsDownloadedGlyphs() throws Exception {
        MockWebServer server = pictures();
        DigitalClockNew s = place(new DigitalClockNew());
        s.id = "w20"; s.url = server.url("/w20").toString();
        s.hour = s.min = true;
        s.arrayPics = new ArrayList<>();
        // The glyph for digit d is served (d + 1) px wide and "maohao" 11 px, so each glyph's
        // width identifies it.
        for (int d = 0; d < 11; d++) {
            com.dordador.addtools.ArrayPics p = new com.dordador.addtools.ArrayPics();
            p.name = d < 10 ? "" + d : "maohao";
            p.id = "w" + (d + 1);
            s.arrayPics.add(p);
        }
        assertTrue(s.download(new OkHttpClient(), "c", "p", ua, 0, 0, null, null));
        String before = String.format("%tH%<tM", Calendar.getInstance());
        s.show(ua);
        // The shown view's third child is the row. Its children 0, 1, 3 and 4 hold the digits, and
        // child 2 holds the glyph between them.
        ViewGroup row = (ViewGroup) ((ViewGroup) shownAtPlace(s)).getChildAt(2);
        assertTrue(until(() -> ((ImageView) row.getChildAt(4)).getDrawable() != null));
        String shown = "";
        for (int i : new int[] {0, 1, 3, 4})
            shown += shownWidth(row.getChildAt(i)) - 1;
        // Width minus one gives back each digit, so shown reads HHMM. The time is taken before and
        // after in case the minute turns during the wait.
        assertTrue(shown.equals(before) || shown.equals(String.format("%tH%<tM", Calendar.getInstance())));
        assertEquals(11, shownWidth(row.getChildAt(2)));
        TimeZone zone = TimeZone.getDefault();
        try {
            s.hour12 = true; s.timeStyle = 1;
            TimeZone.setDefault(at(9));
            // At 9:30 in 12-hour style the leading digit is hidden and the next shows 9 (width
            // 10).
            assertTrue(until(() -> row.getChildAt(0).getVisibility() == View.GONE && shownWidth(row.getChildAt(1)) == 10));
            TimeZone.setDefault(at(12));
            // At 12:30 the hour stays 12: glyph widths 2 and 3 are the digits 1 and 2.
            assertTrue(until(() -> row.getChildAt(0).getVisibility() == View.VISIBLE
                    && shownWidth(row.getChildAt(0)) == 2 && shownWidth(row.getChildAt(1)) == 3));
        } finally {
            // Restored even if an assertion fails, so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
        s.finish();
        assertEquals(0, s.layerLayout.getChildCount());
        server.shutdown();
    }

    @Test
    public void analogClockAtItsPlace() throws Exception {
        ClockData s = place(new ClockData());
        // Not a valid hex colour; the clock must still show at its place.
        s.bgColor = "#GG0000";
        s.show(ua);
        View v = shownAtPlace(s);
        assertTrue(v instanceof cn.mivavan.www.analogclock.DrawClock);
        run(50);
        draw(v);
        s.remove();
        s.show(ua);
        run(50);
        shadowOf(v).clearWasInvalidated();
        run(1100);
        // After remove and show again, the clock must still invalidate itself within 1.1 s, so its
        // redrawing restarts.
        assertTrue(shadowOf(v).wasInvalidated());
        s.finish();
        assertEquals(0, s.layerLayout.getChildCount());
    }

    @Test
    public void singleLineTextViewScrollsTheTextItIsGiven() throws Exception {
        SingleLineText t = new SingleLineText();
        t.text = "Single line"; t.textColor = "#FFFFFF"; t.fontSize = 20; t.speed = 1; t.width = 200; t.height = 30;
        // Built directly, without a source or layer, and added to ly_idle so it is laid out at the
        // 200 px width it was given.
        SingleLineTextView v = new SingleLineTextView(ua, t);
        ((FrameLayout) ua.findViewById(R.id.ly_idle)).addView(v);
        run(100);
        Bitmap a = draw(v);
        run(100);
        assertTrue(v.getWidth() == 200 && !a.sameAs(draw(v)));
    }

    @Test
    public void exitEffectRemovesTheViewWhenItEndsNoneAtOnce() throws Exception {
        for (EffectType e : EffectType.values()) {
            ClockData s = place(new ClockData());
            s.entryEffect = e; s.entryEffectTimeSpan = 1;
            s.show(ua);
            View v = shownAtPlace(s);
            // Every effect except None and RANDOM attaches an entry animation at once. ALPHA_IN
            // and the ZOOM_IN kinds only check that.
            assertEquals(e.name(), e != EffectType.None && e != EffectType.RANDOM, v.getAnimation() != null);
            if (e == EffectType.ALPHA_IN || e.name().startsWith("ZOOM_IN"))
                continue;
            s.exitEffect = e; s.exitEffectTimeSpan = 1;
            s.finish();
            boolean at = e == EffectType.None || e == EffectType.RANDOM;
            // An exit of None or RANDOM removes the view at once. Any other keeps it while the
            // exit runs; 100 ms later it is gone and clockView is cleared.
            assertEquals(e.name(), at ? 0 : 1, s.layerLayout.getChildCount());
            run(100);
            assertEquals(e.name(), 0, s.layerLayout.getChildCount());
            assertNull(s.clockView);
        }
    }
}
