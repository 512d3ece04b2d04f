/*
 * Robolectric tests of AdActivity against a local HTTP server on port 8089 that answers with
 * whatever ads.json the test writes into a temporary folder. They check four things: a fetched
 * list fills the adapter and is cached in the default SharedPreferences under "AdJson" and
 * "nextCallDate"; a nextCallDate still in the future skips the fetch; a reply that is not JSON
 * leaves the cache alone; and cards and the policy button start ACTION_VIEW intents. Fetches are
 * counted by swapping the AsyncTask executor, so each test can assert how many ran.
 */
package sollaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mitra.gujaratiring.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * Two entries, so a two-card list shows the served reply, while one card means the cached
     * reply was used.
     */
    static final String SERVED = "{\"url\":\"http://127.0.0.1:8089/\",\"list\":["
            + "{\"id\":\"app.one\",\"nm\":\"One\",\"ic\":\"one.png\"},{\"id\":\"app.two\",\"nm\":\"Two\",\"ic\":\"two.png\"}]}";
    /**
     * A single entry named "Old", which tells the cached reply apart from SERVED in the adapter
     * count and the first card's name.
     */
    static final String CACHED = "{\"url\":\"http://127.0.0.1:8089/\",\"list\":[{\"id\":\"old\",\"nm\":\"Old\",\"ic\":\"old.png\"}]}";

    /**
     * Each test gets a fresh folder; launch writes the reply into it before the activity starts,
     * and the server reads the file on every request.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    SharedPreferences prefs;
    /**
     * JUnit builds a new instance per test, so the count starts at 0 in each test but adds up
     * across several launches within one test.
     */
    AtomicInteger fetches = new AtomicInteger();
    /**
     * The same 24-hour pattern as the stored nextCallDate. Its zone is fixed when the format is
     * built, which is why the first test sets it again after changing the default zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        // The fixed port matches the url in SERVED; HttpServer.create throws if another process
        // already holds it.
        server = AdServer.start(folder.getRoot().toPath(), 8089);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The fetch runs at once on the calling thread; its result arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before running, so a fetch that fails still counts as one attempt, as the
            // non-JSON test expects.
            fetches.incrementAndGet();
            task.run();
        });
    }

    @After
    public void tearDown() {
        // Frees port 8089 so the next test's setUp can bind it again.
        server.stop(0);
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards delivers the fetch result and its list update before the caller asserts.
     */
    AdActivity launch(String served) throws Exception {
        Files.write(folder.getRoot().toPath().resolve("ads.json"), served.getBytes("UTF-8"));
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Works only on children that are laid out. The child index equals the adapter position only
     * while the list is not scrolled.
     */
    String cardName(AdActivity activity, int position) {
        return ((TextView) activity.recyclerView.getChildAt(position).findViewById(R.id.appName)).getText().toString();
    }

    @Test
    public void withNothingCachedFetchesShowsAndCachesForThreeDays() throws Exception {
        // An afternoon clock, where a 12-hour pattern would store the wrong hour.
        TimeZone zone = TimeZone.getDefault();
        // Hours since the epoch modulo 24 gives the current UTC hour.
        int hour = (int) TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()) % 24;
        // The offset always puts local time at 15:xx. For example, UTC 10 gives (41 % 24) - 12 =
        // +5, so local 15; UTC 0 gives -9, which also wraps to 15. Offsets stay within -12 to +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (51 - hour) % 24 - 12)));
        try {
            AdActivity activity = launch(SERVED);
            assertEquals(2, activity.adapter.getItemCount());
            assertEquals("Two", cardName(activity, 1));
            // The raw reply is stored as it arrived.
            assertEquals(SERVED, prefs.getString("AdJson", null));
            long threeDays = new Date().getTime() + TimeUnit.DAYS.toMillis(3);
            format.setTimeZone(TimeZone.getDefault());
            // The text is parsed in the shifted zone, the same default zone the stored date was
            // written in.
            long stored = format.parse(prefs.getString("nextCallDate", null)).getTime();
            // One minute of slack covers the seconds the pattern keeps and the time the launch
            // takes.
            assertTrue(Math.abs(stored - threeDays) < TimeUnit.MINUTES.toMillis(1));
        } finally {
            // Restores the JVM-wide default zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void asksAgainOnlyOnceTheNextCallDateHasPassed() throws Exception {
        String tomorrow = format.format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        prefs.edit().putString("AdJson", CACHED).putString("nextCallDate", tomorrow).commit();
        AdActivity activity = launch(SERVED);
        // No fetch is made while the stored date lies ahead, and the single cached card is shown.
        assertEquals(0, fetches.get());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Old", cardName(activity, 0));

        String yesterday = format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        prefs.edit().putString("nextCallDate", yesterday).commit();
        activity = launch(SERVED);
        // The counter is not reset between launches, so 1 here means only the second launch
        // fetched.
        assertEquals(1, fetches.get());
        assertEquals(2, activity.adapter.getItemCount());
    }

    @Test
    public void aReplyThatIsNotJsonLeavesTheCache() throws Exception {
        // A date in the year 2000 is past, so this launch does fetch.
        prefs.edit().putString("AdJson", CACHED).putString("nextCallDate", "20000101 10:00:00").commit();
        AdActivity activity = launch("<html>busy</html>");
        assertEquals(1, fetches.get());
        assertEquals(CACHED, prefs.getString("AdJson", null));
        // A failed parse must not move the next call date either.
        assertEquals("20000101 10:00:00", prefs.getString("nextCallDate", null));
        assertEquals("Old", cardName(activity, 0));
    }

    @Test
    public void aCardOpensItsAppsLink() throws Exception {
        AdActivity activity = launch(SERVED);
        activity.recyclerView.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link is the menu_share_link string followed by the card's "id", here "app.two" for
        // the second card.
        assertEquals(activity.getString(R.string.menu_share_link) + "app.two", intent.getDataString());
    }

    @Test
    public void thePolicyButtonOpensThePolicyLink() throws Exception {
        AdActivity activity = launch(SERVED);
        activity.policyButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.policy_link), intent.getDataString());
    }
}
