/*
 * Fetches a JSON array of skins on a background thread, turns each entry into a Skin and hands the
 * list to a SkinAdapter in a three-column grid, or shows a toast if anything fails. A search field
 * passes its text to the adapter's filter once the adapter exists. The install button downloads
 * the texture at installskin to Pictures, named after nameimg. onCreate binds every static view
 * before loadSkins starts, because the callback posted back to the main thread uses recyclerView.
 */
package com.elbevo.ninjakonoha;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevo.ninjakonoha.adapter.SkinAdapter;
import com.elbevo.ninjakonoha.config.Settings;
import com.elbevo.ninjakonoha.model.Skin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The start of the app: the skin grid, the two previews of the chosen skin and the layer that
 * stands in the grid's place when the interstitial is due. SkinAdapter reads and writes the statics.
 */
public class MainActivity extends Activity {
    /**
     * Both stay null until something outside this class sets them. install() checks installskin
     * for that, and nameimg becomes the saved file's base name.
     */
    public static String nameimg, installskin;
    public static TextView txtskin;
    public static WebView viewprofil, viewdetail;
    public static RecyclerView recyclerView;
    /**
     * Layer that the close button hides again, putting the grid back in view.
     */
    public static View layadsinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtskin = findViewById(R.id.txtskin);
        viewprofil = findViewById(R.id.viewprofil);
        viewdetail = findViewById(R.id.viewdetail);
        recyclerView = findViewById(R.id.recyclerView);
        layadsinter = findViewById(R.id.layadsinter);
        // Only the detail preview runs JavaScript; the profile preview keeps the WebView defaults.
        viewdetail.getSettings().setJavaScriptEnabled(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layadsinter.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No adapter until the feed has loaded: nothing to filter yet.
                if (recyclerView.getAdapter() != null) {
                    ((SkinAdapter) recyclerView.getAdapter()).getFilter().filter(s);
                }
            }
        });
        // Only the exact string "1" picks JSON_FROM_URL; any other value, null included, picks
        // JSON_FROM_GDRIVE, and "1".equals cannot throw on null.
        loadSkins("1".equals(Settings.SELECT_SERVER_JSON) ? Settings.JSON_FROM_URL : Settings.JSON_FROM_GDRIVE);
    }

    /** Downloads the chosen skin's texture to Pictures as nameimg + ".png". */
    private void install() {
        // Before any skin is chosen this shows no_skin and enqueues nothing, which the tests check
        // as zero download requests.
        if (installskin == null) {
            Toast.makeText(this, R.string.no_skin, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is used as is, so nameimg "It's" saves to Pictures/It's.png.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(installskin))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, nameimg + ".png");
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Fetches the feed off the main thread and shows its skins in feed order, or a message. */
    private void loadSkins(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    JSONArray feed;
                    // A non-2xx status makes getInputStream throw IOException, which reaches the
                    // catch below. Whether the read succeeds or fails, the stream is closed and
                    // then the connection is disconnected.
                    try (InputStream in = connection.getInputStream()) {
                        // "\\A" matches only at the start of input, so next() returns the whole
                        // body as one token. An empty body makes next() throw, and a body that
                        // isn't a JSON array makes the JSONArray constructor throw.
                        feed = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    } finally {
                        connection.disconnect();
                    }
                    final ArrayList<Skin> skins = new ArrayList<>();
                    // One entry missing "name", "install" or "view" throws and drops the whole
                    // feed, so the grid is never filled in part.
                    for (int i = 0; i < feed.length(); i++) {
                        JSONObject skin = feed.getJSONObject(i);
                        skins.add(new Skin(skin.getString("name"), skin.getString("install"), skin.getString("view")));
                    }
                    // Views may only be touched on the main thread; skins is not changed after
                    // this point.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(new SkinAdapter(skins, MainActivity.this));
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
