/*
 * Robolectric tests of the main screen. TestHost.serve runs before each test and TestHost.stop
 * after it. Each test starts MainActivity, uses waitFor for asynchronous loads, and checks views,
 * started intents, dialogs and toasts. The feed these tests expect has three categories, and the
 * more-apps list has two entries.
 */
package com.dalvodex.themes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void serve() throws Exception {
        TestHost.serve();
    }

    @After
    public void stop() {
        TestHost.stop();
    }

    @Test
    public void startShowsOneTabPerCategoryOnPageOne() {
        MainActivity activity = TestHost.startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, activity.pagerAdapter.getCount());
        // Tabs are the TextViews built by TabViewCreator, so their text is the category title.
        assertEquals("Nature", ((TextView) activity.tabLayout.getTabAt(0)).getText().toString());
        assertEquals("Night", ((TextView) activity.tabLayout.getTabAt(2)).getText().toString());
        // The start screen is expected on index 1, the second tab.
        assertEquals(1, activity.viewPager.getCurrentItem());

        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 asked for two permissions. A result of -1 for the second is a denial and
        // must bring the toast.
        activity.onRequestPermissionsResult(1, new String[2], new int[]{0, -1});
        assertEquals("Please accept permisions to use this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsNoContentAndTryAgainLoads() throws Exception {
        // Stopping the host first makes the initial feed request fail, which must switch the
        // screen to the no-content view.
        TestHost.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> activity.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        // With the host back, the try-again button must load the three tabs into the same
        // activity.
        TestHost.serve();
        activity.findViewById(R.id.tryAgain).performClick();
        TestHost.waitFor(() -> activity.tabs != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(3, activity.pagerAdapter.getCount());
    }

    @Test
    public void feedIsKeptUntilRefresh() {
        // Requests are cleared so that only this test's fetches of /data.json are counted.
        TestHost.requests.clear();
        MainActivity first = TestHost.startMain();
        TestHost.startMain();
        // Two activities, one request: the second start must reuse the kept feed.
        assertEquals(1, Collections.frequency(TestHost.requests, "/data.json"));
        first.findViewById(R.id.refresh).performClick();
        // After refresh, the count must reach two and the first activity must receive its tabs
        // again.
        TestHost.waitFor(() -> Collections.frequency(TestHost.requests, "/data.json") == 2 && first.tabs != null);
    }

    @Test
    public void tapOnWallpaperOpensViewerOnThatPage() {
        MainActivity activity = TestHost.startMain();
        WallpaperListViewer viewer = TestHost.openViewer(activity, 1);
        assertEquals("Yellow", WallpaperListViewer.currentWallpaper.title);
        assertEquals(3, WallpaperListViewer.wallpapers.size());
        assertEquals("Yellow", viewer.titleView.getText().toString());
        // Position 1 must become the current wallpaper in a list of three, with the viewer's title
        // and pager on the same item.
        assertEquals(1, viewer.viewPager.getCurrentItem());
    }

    @Test
    public void drawerOpensClosesAndListsMoreApps() {
        MainActivity activity = TestHost.startMain();
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        View navigation = null;
        // The navigation icon has no id, so it is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                navigation = toolbar.getChildAt(i);
        navigation.performClick();
        // Idling the main looper for a second lets the drawer animation finish before its state is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));

        // The app list fills asynchronously. Once it has two rows, a second of idling lays them
        // out so row 1 has a view holder.
        TestHost.waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = activity.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Leaf Notes", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap must start an ACTION_VIEW intent on that entry's link.
        assertEquals("http://localhost:8080/apps/leaf-notes", opened.getDataString());

        navigation.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backGoesToPageOneThenAsksForRatingAndLaterCloses() {
        MainActivity activity = TestHost.startMain();
        activity.viewPager.setCurrentItem(0);
        // Back from page 0 must first return to page 1 without finishing.
        activity.onBackPressed();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // A second back, on page 1, must show the rating dialog. Later then finishes the activity
        // once the looper runs.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodRatingOpensStoreAndIsNotAskedAgain() {
        MainActivity activity = TestHost.startMain();
        activity.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        // Setting five stars by itself must open the store page.
        assertEquals("market://details?id=com.dalvodex.themes", shadowOf(activity).getNextStartedActivity().getDataString());

        MainActivity next = TestHost.startMain();
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        next.onBackPressed();
        // After a good rating, back on a later activity must finish straight away without a new
        // rating dialog. The latest dialog therefore stays the same object.
        assertSame(rateDialog, ShadowDialog.getLatestDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void lowRatingOpensFeedbackThatIsMailed() throws Exception {
        MainActivity activity = TestHost.startMain();
        activity.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(2);
        // Two stars must keep the activity open and lead to the feedback dialog.
        assertFalse(activity.isFinishing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.post).performClick();
        // Posting empty text keeps the dialog open and shows the feedback_empty toast.
        assertTrue(feedback.isShowing());
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        StringBuilder mail = new StringBuilder();
        // A local socket on a free port answers as an SMTP server for one session, and the
        // mail.smtp.port system property is set to that port.
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        System.setProperty("mail.smtp.port", "" + smtp.getLocalPort());
        new Thread(() -> {
            // Declaring the server socket as a resource closes it along with the client socket
            // after the single session.
            try (Socket socket = smtp.accept(); ServerSocket closing = smtp;
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                 PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                out.print("220 test\r\n");
                out.flush();
                boolean data = false;
                // Every command gets 250 except DATA, which gets 354. Lines after DATA are kept as
                // the body until the lone dot, and QUIT ends the loop.
                for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT"); out.flush()) {
                    if (data && !line.equals(".")) {
                        mail.append(line).append('\n');
                    } else {
                        // The lone dot reaches this branch with data true, so data flips back to
                        // false and the dot gets 250.
                        data = !data && line.startsWith("DATA");
                        out.print(data ? "354 go on\r\n" : "250 ok\r\n");
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        ((TextView) feedback.findViewById(R.id.text)).setText("Please add more nature pictures");
        feedback.findViewById(R.id.post).performClick();
        // Valid text must close the dialog at once. The toast and the mail arrive later, so the
        // test waits for the toast before checking the mail.
        assertFalse(feedback.isShowing());
        TestHost.waitFor(() -> activity.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mail.toString().contains("Please add more nature pictures"));
    }

    @Test
    public void interstitialCallbackAlwaysRunsAndALoadedAdShows() {
        MainActivity activity = TestHost.startMain();
        // An array holds the count so the lambdas can change it.
        int[] calls = {0};
        for (int i = 0; i < 3; i++)
            activity.showInterstitialAd(data -> calls[0]++);
        // With no ad loaded, each call must still run its callback, three in all.
        assertEquals(3, calls[0]);

        boolean[] shown = {false};
        // This InterstitialAd records that show was called and dismisses at once, so the callback
        // must run from the dismissal.
        activity.interstitialAd = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity shownOn) {
                shown[0] = true;
                callback.onAdDismissedFullScreenContent();
            }
        };
        activity.showInterstitialAd(data -> calls[0]++);
        assertTrue(shown[0]);
        assertEquals(4, calls[0]);
        // Showing an ad must reset interstitialCount to zero.
        assertEquals(0, activity.interstitialCount);
    }
}
