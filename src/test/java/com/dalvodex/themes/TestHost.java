/*
 * Harness shared by the Robolectric tests. serve binds an in-process file server on port 8080 and
 * records each path asked for. startMain builds MainActivity and pumps the main looper until its
 * tabs arrive. openViewer goes from the selected tab's grid to WallpaperListViewer. serve must
 * precede startMain, and each serve needs a stop before the next one, because a second bind of
 * port 8080 fails.
 */
package com.dalvodex.themes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part: serves stubs/feed on localhost:8080 (as `python3 -m http.server 8080 -d stubs/feed`
 * does), starts MainActivity, and runs the main looper until the app's background work answers.
 */
public class TestHost {
    public static HttpServer server;
    /**
     * Every requested path, in arrival order. The list is copy-on-write because the server's
     * dispatcher thread appends to it while a test thread may read it.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void serve() throws IOException {
        // A backlog of 0 asks for the system default. With no executor set, requests are handled
        // one at a time on the server's own dispatcher thread.
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path is appended to stubs/feed, so /img/red.png reads
            // stubs/feed/img/red.png, relative to the working directory.
            File file = new File("stubs/feed" + exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 tells HttpServer that there is no body, so the 404 carries only
                // headers.
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange on both branches; without it the client would keep waiting
            // for the rest of the response.
            exchange.close();
        });
        server.start();
    }

    public static void stop() {
        // A delay of 0 stops at once and frees port 8080, so the next serve can bind it again.
        server.stop(0);
    }

    public static void waitFor(BooleanSupplier done) {
        // Runs the main looper, where the app's callbacks land, up to 200 times, sleeping 50 ms
        // between runs so real background threads get time: about 10 s in all. It stops early as
        // soon as done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Asserts rather than returns, so a wait that runs out fails the calling test right here.
        assertTrue(done.getAsBoolean());
    }

    public static MainActivity startMain() {
        // setup moves the activity through its lifecycle to resumed. The wait then relies on tabs
        // staying null until the feed's answer is handled on the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.tabs != null);
        return activity;
    }

    /** Taps wallpaper `position` on the selected tab, then starts the activity that the tap asked for. */
    public static WallpaperListViewer openViewer(MainActivity activity, int position) {
        // The tag follows the android:switcher:<pager id>:<position> naming that
        // FragmentPagerAdapter gives its fragments, so this finds the selected page's fragment.
        // Its root view is cast to GridView.
        GridView grid = (GridView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + activity.viewPager.getCurrentItem()).getView();
        // With a null view, the grid's item click listener gets the position both as the position
        // and as the id.
        grid.performItemClick(null, position, position);
        // Robolectric records the started intent instead of launching it, so the viewer is built
        // here from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WallpaperListViewer.class, intent).setup().get();
    }
}
