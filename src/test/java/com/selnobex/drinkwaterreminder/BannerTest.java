/*
 * Drives the goal screen's banner and AddsActivity against a local HTTP server from AdServer. The
 * app's HTTP requests reach that server through the http.proxyHost and http.proxyPort system
 * properties. Downloads run on the calling thread, and their results arrive once the main looper
 * is idled, so each load() advances the fetch by one step. The tests check the fetch order across
 * loads, the cache files, the next-download time, the clearing of the cache, the frame pager and
 * its indicators, and parse failures.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

/**
 * The goal screen's house-ad banner against the ad-server stand-in, and the ad frames it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    Context context;
    HttpServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Written before load() builds the goal screen, for every test.
        context.getSharedPreferences("pref_vseobecne", 0).edit().putBoolean("first_goal", false).commit();
        // the downloads run at once; their results arrive when the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Points the app's HTTP requests at the stand-in serving folder. */
    void serve(String folder) throws Exception {
        // The port the server actually listens on is read back from its address below.
        server = AdServer.start(new File(folder), 0);
        // The JVM's HttpURLConnection sends plain http requests for any host through this proxy,
        // which here is the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Cleared after each test so that a later test does not send requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // server stays null in tests that never call serve(), such as the last two.
        if (server != null) {
            server.stop(0);
        }
    }

    Banner load() {
        // Each call builds a new goal screen; idling the looper delivers the results of the
        // downloads it started.
        GoalActivity goal = Robolectric.buildActivity(GoalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (Banner) goal.findViewById(R.id.goal_banner);
    }

    @Test
    public void theBannerIsFetchedCachedShownAndOpensItsFrames() throws Exception {
        serve("stubs/adserver");
        // banner.xml, then the frame pictures, then the banner picture, then it shows
        assertEquals(View.GONE, load().getVisibility());
        assertTrue(new File(context.getFilesDir(), "banner1.xml").exists());
        // banner.xml is fetched again tomorrow, not a minute later
        long next = context.getSharedPreferences("pref_vseobecne", 0).getLong("nextdownload_1", 0);
        // The next fetch must lie more than 23 hours ahead.
        assertTrue(next > System.currentTimeMillis() + 23 * 3600 * 1000L);
        // Second load fetches the frame pictures; third load fetches the banner picture; the
        // fourth shows the banner.
        assertEquals(View.GONE, load().getVisibility());
        assertTrue(new File(context.getFilesDir(), "img1_2.png").exists());
        assertEquals(View.GONE, load().getVisibility());
        assertTrue(new File(context.getFilesDir(), "banner1.png").exists());
        Banner banner = load();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());

        banner.performClick();
        // The click starts AddsActivity, and its intent is taken from the application's queue of
        // started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so AddsActivity gets whatever extras the banner put on
        // it.
        AddsActivity adds = Robolectric.buildActivity(AddsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) adds.findViewById(R.id.viewPager);
        // ViewPager keeps one page on each side of the current one by default, so page 1 exists
        // once the looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup frame = (ViewGroup) pager.getChildAt(1);
        assertEquals("A warm day?", ((TextView) frame.findViewById(R.id.adds_text_header)).getText().toString());
        assertTrue(((TextView) frame.findViewById(R.id.adds_text)).getText().toString().startsWith("Set today's"));
        assertNotNull(((ImageView) frame.findViewById(R.id.adds_image)).getDrawable());

        LinearLayout indicators = (LinearLayout) adds.findViewById(R.id.indicator_layout);
        // One indicator per frame.
        assertEquals(2, indicators.getChildCount());
        // After moving to page 1, each indicator is checked by the resource its drawable was made
        // from.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.indicator_unselected, shadowOf(((ImageView) indicators.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) indicators.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aServerWithNoBannerClearsTheCache() throws Exception {
        // The test expects this folder to hold no banner for the app to fetch.
        serve("target");
        File[] cached = {new File(context.getFilesDir(), "banner1.xml"), new File(context.getFilesDir(), "banner1.png"),
                new File(context.getFilesDir(), "img1_1.png"), new File(context.getFilesDir(), "img1_2.png")};
        for (File file : cached) {
            FileOutputStream out = new FileOutputStream(file);
            // The cached document names id 1 with two empty frames; the pictures only need to
            // exist, so each holds a single byte.
            out.write(file == cached[0] ? "<banner><id>1</id><frame/><frame/></banner>".getBytes() : new byte[]{1});
            out.close();
        }
        // One load, with the looper idled, is expected to delete all four files.
        load();
        for (File file : cached) {
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void noFramesAreShownWithoutADocumentReadWhole() {
        // No xml extra, a document cut off mid-way, and a well-formed document with one frame;
        // each is expected to give an empty pager.
        String[] documents = {null, "<banner><frame><title>A</title>", "<banner><frame><title>A</title></frame></banner>"};
        for (String xml : documents) {
            // The extras are passed directly, so no goal screen or server is involved.
            Intent intent = new Intent(context, AddsActivity.class).putExtra("banner_id", 1).putExtra("xml", xml);
            AddsActivity adds = Robolectric.buildActivity(AddsActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((ViewPager) adds.findViewById(R.id.viewPager)).getAdapter().getCount());
        }
    }

    @Test
    public void aMalformedBannerDocumentThrows() {
        try {
            // <id> is closed by </banner>, so the parser throws before fail() is reached.
            new XMLParser().getDomElement("<banner><id>1</banner>");
            fail();
        } catch (Exception expected) {
        }
    }
}
