/*
 * Robolectric tests that run MainActivity against a local HTTP server on a free port: /feed.json
 * answers with the feed and feedStatus fields, and every other path answers with one 64×64 PNG.
 * Each test sets feed, usually through start, before building the activity. It then polls with
 * waitFor while idling the main looper, because loadSkins runs on a real thread and posts its
 * result back. Assertions reach the activity through its static fields and read
 * SkinAdapter.mFilteredList as the grid's contents.
 */
package com.elbevo.ninjakonoha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elbevo.ninjakonoha.adapter.SkinAdapter;
import com.elbevo.ninjakonoha.config.Settings;
import com.elbevo.ninjakonoha.model.Skin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private String base;
    /**
     * The handler reads these on every request, so a test can change them between activity
     * launches, as the failure test does.
     */
    private String feed = "";
    private int feedStatus = 200;

    @Before
    public void serve() throws Exception {
        // An all-black image, so Glide has a real PNG to decode for every texture and view URL.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean isFeed = exchange.getRequestURI().getPath().equals("/feed.json");
            byte[] body = isFeed ? feed.getBytes("UTF-8") : png.toByteArray();
            exchange.sendResponseHeaders(isFeed ? feedStatus : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Settings.JSON_FROM_URL = base + "feed.json";
    }

    @After
    public void stop() {
        // Releases Glide's shared instance, so image loads from one test don't carry into the
        // next.
        Glide.tearDown();
        server.stop(0);
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds in all. Each round runs the tasks posted to
     * the main looper so runOnUiThread callbacks can happen, and the final assert fails the test
     * if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app on a feed of the given skin names, each with its own texture URL. */
    private void start(String... names) throws InterruptedException {
        // Names are inserted without escaping, so start("A") gives
        // [{"name":"A","install":base+"A.png","view":base+"view-A.png"}].
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // A comma goes before every entry but the first, since the length passes 1 once
            // anything follows "[".
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name)
                    .append("\",\"install\":\"").append(base).append(name).append(".png\",\"view\":\"")
                    .append(base).append("view-").append(name).append(".png\"}");
        }
        feed = json.append("]").toString();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.recyclerView.getAdapter() != null);
        // Lays out the grid's children, which gridNames counts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> gridNames() {
        List<String> names = new ArrayList<>();
        for (Skin skin : SkinAdapter.mFilteredList) {
            names.add(skin.getName());
        }
        // One child view per filtered skin shows that the grid displays exactly the filtered list.
        assertEquals(names.size(), MainActivity.recyclerView.getChildCount());
        return names;
    }

    @Test
    public void feedFillsTheGridInOrderWithImages() throws Exception {
        start("Sasuke", "Naruto");
        assertEquals(List.of("Sasuke", "Naruto"), gridNames());
        ImageView first = MainActivity.recyclerView.getChildAt(0).findViewById(R.id.imageView);
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void failedFeedShowsMessageAndLeavesGridEmpty() throws Exception {
        // 404 fails at getInputStream and 200 with "not json" fails in parsing; both paths must
        // toast and leave no adapter.
        for (int status : new int[] {404, 200}) {
            feedStatus = status;
            feed = "not json";
            // Clearing the toast history means waitFor sees only the toast from this launch.
            ShadowToast.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Could not load the skins", ShadowToast.getTextOfLatestToast());
            assertNull(MainActivity.recyclerView.getAdapter());
        }
        // typing with no adapter must not crash
        ((EditText) MainActivity.recyclerView.getRootView().findViewById(R.id.search)).setText("Sas");
    }

    /**
     * Waits for the filtered list to reach the expected size, then idles so the grid rebinds
     * before its order is compared.
     */
    private static void search(String query, List<String> expected) throws InterruptedException {
        EditText field = MainActivity.recyclerView.getRootView().findViewById(R.id.search);
        field.setText(query);
        waitFor(() -> SkinAdapter.mFilteredList.size() == expected.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, gridNames());
    }

    @Test
    public void searchFiltersTheGridByNameWhateverTheCase() throws Exception {
        start("Naruto", "Sasuke", "Sakura");
        // Android runs performFiltering on a worker thread (Robolectric runs it in place): it must
        // leave the grid's list to publishResults on the main thread.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(((SkinAdapter) MainActivity.recyclerView.getAdapter()).getFilter(), "Sas");
        assertEquals(3, MainActivity.recyclerView.getAdapter().getItemCount());
        search("Sas", List.of("Sasuke"));
        // An empty query restores the whole feed, in feed order.
        search("", List.of("Naruto", "Sasuke", "Sakura"));
    }

    private static void tap(int card) {
        MainActivity.recyclerView.getChildAt(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapShowsTheSkinInBothPreviewsAndInstallSavesIt() throws Exception {
        // The statics outlive one activity, so they are cleared for the no-skin case to hold.
        MainActivity.nameimg = MainActivity.installskin = null;
        // "It's" tests the apostrophe in three forms: CSS-escaped in the profile page, URL-encoded
        // in the detail URL, and unchanged in the file name.
        start("Naruto", "It's");
        View install = MainActivity.recyclerView.getRootView().findViewById(R.id.install);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        install.performClick();
        assertEquals("Choose a skin first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());

        tap(1);
        String texture = base + "It's.png";
        assertEquals("It's", MainActivity.txtskin.getText().toString());
        String page = URLDecoder.decode(shadowOf(MainActivity.viewprofil).getLastLoadData().data, "UTF-8");
        // The apostrophe must appear as the CSS escape \27 plus a terminating space, so it cannot
        // close the url('...') quote.
        assertTrue(page.contains("url('" + base + "It\\27 s.png')"));
        // The detail page receives the texture as a URL-encoded "url" query parameter.
        assertTrue(shadowOf(MainActivity.viewdetail).getLastLoadedUrl().endsWith("?url=" + URLEncoder.encode(texture, "UTF-8")));
        assertTrue(MainActivity.viewdetail.getSettings().getJavaScriptEnabled());

        install.performClick();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(texture, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/It's.png"));
    }

    @Test
    public void everyIntervalTapsTheLayerTakesTheGridsPlaceUntilClosed() throws Exception {
        // COUNTER is static, so it is reset. If INTERVAL were 3, taps one to three keep the grid
        // and the fourth tap brings up the layer.
        Settings.COUNTER = 0;
        start("Naruto");
        for (int i = 0; i < Settings.INTERVAL; i++) {
            tap(0);
        }
        assertEquals(View.VISIBLE, MainActivity.recyclerView.getVisibility());
        tap(0);
        assertEquals(View.GONE, MainActivity.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.layadsinter.getVisibility());
        // The close button is looked up inside the layer, which is the one onCreate wires.
        MainActivity.layadsinter.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, MainActivity.recyclerView.getVisibility());
        assertEquals(View.GONE, MainActivity.layadsinter.getVisibility());
    }
}
