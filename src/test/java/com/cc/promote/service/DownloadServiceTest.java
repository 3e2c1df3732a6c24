/*
 * Runs the promotion download end to end. A local HttpServer serves a config JSON and two PNG
 * images; AdInitializer starts DownloadService, and the test runs that service by hand. The
 * service must store the ad config and self-promotion data, with image paths inside the app's
 * image folder. The test then checks that a second start-up within the update interval starts no
 * service, and that SelectTimeActivity shows the preloaded card once its images are bound. The
 * @After hook stops the server the test creates.
 */
package com.cc.promote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.promote.AdInitializer;
import com.cc.promote.settings.AdSettings;
import com.cc.promote.settings.PromoSettings;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.menu.SelectTimeActivity;
import com.dralavia.fakecall.obj.Call;
import com.dralavia.fakecall.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void storesServedConfigThenSelfPromotionCardFillsSlot() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves one promoted app whose icon and cover names match the two contexts below, an ad
        // order of "s", an interstitial count of 3 and an update_interval of 60.
        serve("/promo", ("{\"apps\":[{\"package\":\"com.example.promoted\",\"market_url\":\"market://details?id=com.example.promoted\","
                + "\"app_name\":\"Promoted App\",\"app_des\":\"Try it\",\"app_icon\":\"icon.png\",\"app_cover\":\"cover.png\","
                + "\"action\":\"Install\"}],\"native_ad_order\":[\"s\"],\"interstitial\":{\"interstitialad_count\":3},"
                + "\"update_interval\":60}").getBytes("UTF-8"));
        serve("/icon.png", png());
        serve("/cover.png", png());
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/promo";
        String folder = FileUtils.getImageDirectory(app);

        AdInitializer.startDownloadIfDue(app, url, folder);
        // Robolectric records started services instead of running them; the test checks the
        // target, then builds the service and calls onHandleIntent on this thread.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().get().onHandleIntent(start);

        // The stored ad config must expose interstitialad_count 3 from the served JSON.
        assertEquals(3, new JSONObject(AdSettings.getAdConfig(app)).getInt("interstitialad_count"));
        // The stored entry's app_icon must now be a path to a local file, not the served name.
        File icon = new File(new JSONArray(PromoSettings.getSelfAdData(app)).getJSONObject(0).getString("app_icon"));
        assertTrue(icon.isFile());
        // Canonical forms keep relative segments and links from breaking the folder comparison.
        assertEquals(new File(folder).getCanonicalFile(), icon.getParentFile().getCanonicalFile());
        // The next check is an hour away, so a new start-up does not fetch again.
        AdInitializer.startDownloadIfDue(app, url, folder);
        // The first start was already taken from the queue, so null here means no new start was
        // made.
        assertNull(shadowOf(app).getNextStartedService());

        // Leaving the time screen preloads the next card ("s" only), which the next visit shows.
        Intent pick = new Intent(app, SelectTimeActivity.class).putExtra("call", new Call());
        Robolectric.buildActivity(SelectTimeActivity.class, pick).setup().destroy();
        SelectTimeActivity screen = Robolectric.buildActivity(SelectTimeActivity.class, pick).setup().get();
        ViewGroup slot = (ViewGroup) screen.findViewById(R.id.select_time_native_layout);
        // The card is the first child of the slot's first child.
        View card = ((ViewGroup) slot.getChildAt(0)).getChildAt(0);
        // The images are decoded on a worker thread and bound on the main one.
        for (int i = 0; i < 300 && card.getVisibility() != View.VISIBLE; i++) {
            // Up to 300 rounds of a 10 ms sleep, about three seconds, each followed by running the
            // tasks the worker posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, card.getVisibility());
        // The title comes from app_name in the served config.
        assertEquals("Promoted App", ((TextView) card.findViewById(R.id.title)).getText().toString());
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The content length is the exact body size, so the client gets a complete
                // fixed-length response.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 blank bitmap compressed to PNG gives valid image bytes for both image URLs.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
