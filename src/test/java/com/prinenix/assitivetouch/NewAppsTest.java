/*
 * Robolectric tests for the "new apps" list in DisplaySettingActivity, using a local HttpServer in
 * place of the app host. startHost() serves a two-entry JSON list, records the posted form and
 * sets the apphost.url system property to the server. tapNewApps() clicks the button and waits for
 * a dialog or a toast. openList() combines both steps and lays the list out so its rows exist. A
 * third test points the URL at a closed port and expects a toast.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenix.assitivetouch.UI.DisplaySettingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NewAppsTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String form;

    @After
    public void tearDown() {
        // Clears the host URL so the next test cannot reach a stopped server.
        System.clearProperty("apphost.url");
        if (server != null) {
            server.stop(0);
        }
    }

    private void startHost() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int port = server.getAddress().getPort();
        server.createContext("/api/getPallanduimList.php", exchange -> {
            // The \A delimiter makes the whole request body a single token.
            form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // The image URLs carry no scheme. The list test expects the logo placeholder in each
            // row while images load.
            byte[] body = ("{\"resultList\":["
                    + "{\"appName\":\"Notes\",\"imageUrl\":\"127.0.0.1:" + port + "/img/notes.png\",\"appUrl\":\"https://apps.example/notes\"},"
                    + "{\"appName\":\"Radio\",\"imageUrl\":\"127.0.0.1:" + port + "/img/radio.png\",\"appUrl\":\"https://apps.example/radio\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL ends in /api/, matching the context path the server registered.
        System.setProperty("apphost.url", "http://127.0.0.1:" + port + "/api/");
    }

    private void tapNewApps() throws InterruptedException {
        DisplaySettingActivity activity = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        activity.findViewById(R.id.bt_new_app_container).performClick();
        // The request completes off the main thread, so the main looper is drained every 20 ms for
        // up to 5 seconds until a dialog or toast appears. On timeout it returns quietly and the
        // caller's assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == null && ShadowToast.getLatestToast() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private RecyclerView openList() throws Exception {
        startHost();
        tapNewApps();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.new_apps_recycler);
        // Measuring and laying out at 480 by 800 px makes the RecyclerView create its row views;
        // until then getChildCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void newAppButtonShowsHostAppsWithLogoWhileLoading() throws Exception {
        RecyclerView list = openList();
        // The form must name this package as the database and ask for the "new" category.
        assertTrue(form.contains("databaseName=com.prinenix.assitivetouch"));
        assertTrue(form.contains("category=new"));
        assertEquals(2, list.getChildCount());
        String[] names = {"Notes", "Radio"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.ImageNameTextView)).getText().toString());
            ImageView image = (ImageView) row.findViewById(R.id.imageView);
            assertEquals(R.mipmap.ic_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingAnAppOpensItsUrl() throws Exception {
        RecyclerView list = openList();
        // Tapping the second row's image opens its appUrl with ACTION_VIEW.
        list.getChildAt(1).findViewById(R.id.imageView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://apps.example/radio", intent.getDataString());
    }

    @Test
    public void unreachableHostShowsToastAndNoList() throws Exception {
        int port;
        // Binding and then closing a socket gives a port with nothing listening, so the connection
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        System.setProperty("apphost.url", "http://127.0.0.1:" + port + "/api/");
        tapNewApps();
        // A failed load shows "Cannot load apps" and opens no dialog.
        assertEquals("Cannot load apps", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
