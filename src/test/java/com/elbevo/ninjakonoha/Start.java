package com.elbevo.ninjakonoha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbevo.ninjakonoha.adapter.SkinAdapter;
import com.elbevo.ninjakonoha.config.Settings;
import com.elbevo.ninjakonoha.model.Skin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its host here. The HTTP server below stands in for the skin
 * feed server, which can't be had here: it serves stubs/ (the feed and its images) on
 * 127.0.0.1:8089, the port that stubs/skin_ninja.json names. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            // "/skin_ninja.json" maps to stubs/skin_ninja.json, relative to the working directory.
            Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gets 404 with length -1, meaning no body, so the following
            // write of an empty array sends nothing.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Settings.JSON_FROM_URL = "http://127.0.0.1:8089/skin_ninja.json";
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 500 && MainActivity.recyclerView.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(MainActivity.recyclerView.getChildCount() + " cards");
        // Skips the listing when the list was never set.
        if (SkinAdapter.mFilteredList != null) {
            for (Skin skin : SkinAdapter.mFilteredList) {
                System.out.println(skin.getName());
            }
        }
        server.stop(0);
    }
}
