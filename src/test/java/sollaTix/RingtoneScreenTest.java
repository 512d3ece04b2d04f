/*
 * Robolectric tests of MainActivity's ringtone list. Tapping a row opens an options dialog whose
 * choices save a sound through RingtoneSaver into MediaStore and then set it as the default
 * ringtone, alarm or notification, give it to a picked contact, or share it. Other tests cover the
 * write-settings detour with request code 3, downloads from a local server and their failure
 * toasts, and preview playback on the shared MediaPlayer. The helpers lay out the RecyclerView by
 * hand and poll the static progress dialog until a background save ends.
 */
package sollaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.mitra.gujaratiring.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import adserver.AdServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import sollaTix.utils.RingtoneSaver;
import unnamed.AppConstants;
import unnamed.ProgressDialogHelper;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneAdapter.RingtoneViewHolder;

@RunWith(RobolectricTestRunner.class)
public class RingtoneScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    MainActivity main;
    RecyclerView list;
    ShadowContentResolver resolver;

    @Before
    public void setUp() {
        // Every source reports a 1000 ms length, so playback finishes after one second of looper
        // time; the preview test depends on this when it idles for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The static player outlives a test, so each test replaces it and does not inherit the
        // previous test's playing or finished state.
        MainActivity.mediaPlayer = new MediaPlayer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.recyclerView);
        // The shadow records every insert and update, which the assertions read back.
        resolver = shadowOf(main.getContentResolver());
    }

    /**
     * Returns null for a position outside the laid-out 480x800 area.
     */
    RingtoneViewHolder row(int position) {
        idle();
        return (RingtoneViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout the RecyclerView binds no view holders, so row() would find
        // nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Playing shows three signs together: the pause icon, a visible equalizer and a hidden more
     * button. Idle shows the opposite of each.
     */
    void assertRow(int position, boolean playing) {
        RingtoneViewHolder row = row(position);
        assertEquals(playing ? R.drawable.ic_pause : R.drawable.ic_play,
                shadowOf(row.playButton.getDrawable()).getCreatedFromResId());
        assertEquals(playing ? View.VISIBLE : View.GONE, row.equalizer.getVisibility());
        assertEquals(playing ? View.GONE : View.VISIBLE, row.moreButton.getVisibility());
    }

    /** Taps row 0 and picks a choice of its options dialog, then waits for the save to end. */
    void choose(int choice) throws InterruptedException {
        // A tap on the row body opens the options dialog; the choice is found in it by view id.
        row(0).fullLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        awaitSave();
    }

    /**
     * Used for the AlertDialog that asks for the settings permission. Idling the looper afterwards
     * runs whatever the button starts.
     */
    void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void awaitSave() throws InterruptedException {
        // Waits at most 200 × 20 ms = 4 s for the save to clear the static dialog. Each pass idles
        // the main looper so the completion the save posts can run.
        for (int i = 0; i < 200 && ProgressDialogHelper.progressDialog != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ProgressDialogHelper.progressDialog);
    }

    String lastInsertUri() {
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Rebuilds the uri of the newest row as the tests compare it: the table uri plus the
        // running insert count, so the third insert ends in "/3".
        return inserts.get(inserts.size() - 1).getUri() + "/" + inserts.size();
    }

    ContentValues lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    @Test
    public void setsRingtoneAlarmAndNotification() throws Exception {
        // Each option view id paired with the RingtoneManager type it should set. The flags below
        // follow the same order.
        int[][] choices = {{R.id.relativeViewRingtone, RingtoneManager.TYPE_RINGTONE},
                {R.id.relativeViewAlaram, RingtoneManager.TYPE_ALARM},
                {R.id.relativeViewNotification, RingtoneManager.TYPE_NOTIFICATION}};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION};
        // The bundled file's size, used to check that the saved copy is complete.
        long rawLength = main.getResources().openRawResourceFd(R.raw.aabumaamba).getLength();
        for (int i = 0; i < choices.length; i++) {
            row(0).fullLayout.performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i][0]).performClick();
            // The dialog is still up here, which shows the save has not finished synchronously.
            assertTrue(ProgressDialogHelper.progressDialog.isShowing());
            awaitSave();

            ContentValues values = lastInsert();
            File saved = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(saved.getPath().endsWith("/Ringtones/Gujarati Ringtones/aabumaamba.mp3"));
            assertEquals(rawLength, saved.length());
            assertEquals("Aabu Ma Amba", values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals("Gujarati Ringtones", values.getAsString(MediaStore.Audio.Media.ARTIST));
            assertTrue(values.getAsBoolean(flags[i]));
            // Each pass inserts again, so the expected uri moves from .../1 to .../3 across the
            // loop.
            assertEquals(Uri.parse(lastInsertUri()), RingtoneManager.getActualDefaultRingtoneUri(main, choices[i][1]));
            // On success the progress dialog is followed by the success alert.
            assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        }
    }

    @Test
    public void savingAPathAlreadyInMediaStoreUpdatesItsRow() throws Exception {
        // A cursor with one row whose every long column reads 7, so the saver finds the path
        // already in MediaStore and reuses id 7 instead of inserting.
        resolver.setCursor(new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
        choose(R.id.relativeViewRingtone);
        assertTrue(resolver.getInsertStatements().isEmpty());
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(MediaStore.MediaColumns.DATA + "=?", update.getWhere());
        // The new default is the updated table's uri with the existing id 7 appended.
        assertEquals(ContentUris.withAppendedId(update.getUri(), 7),
                RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactChoiceOpensThePickerAndGivesThePickedContactTheSound() throws Exception {
        choose(R.id.relativeViewContact);
        String saved = lastInsertUri();
        // The saved uri is parked in AppConstants.pendingUri until the contact picker returns.
        assertEquals(saved, AppConstants.pendingUri);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        // Request code 1 is the one MainActivity.onActivityResult treats as the contact picker.
        assertEquals(1, picker.requestCode);

        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 42);
        // Delivering the result runs onActivityResult, which writes pendingUri into the picked
        // contact's CUSTOM_RINGTONE.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(saved, update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }

    @Test
    public void shareChoiceOffersTheSavedSound() throws Exception {
        choose(R.id.relativeViewShare);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(lastInsertUri()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutTheSettingsPermissionAsksFirstAndResumesOrDrops() throws Exception {
        AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
        // MODE_ERRORED makes Settings.System.canWrite return false, so the saver asks for
        // permission before writing anything.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(R.id.relativeViewNotification);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining starts no settings screen and drops the save.
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(R.id.relativeViewNotification);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);
        // Nothing is written while the settings screen is open.
        assertTrue(resolver.getInsertStatements().isEmpty());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result is RESULT_CANCELED, yet the save resumes because onActivityResult checks only
        // canWrite, rebuilding the saver from the pending fields.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        awaitSave();
        ContentValues values = lastInsert();
        assertEquals("Aabu Ma Amba", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(lastInsertUri(), String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void downloadsOrSaysTheSaveFailed() throws Exception {
        // 3000 zero bytes give an exact length to compare after the download.
        Files.write(folder.getRoot().toPath().resolve("tone.mp3"), new byte[3000]);
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = AdServer.start(folder.getRoot().toPath(), 0);
        // Sends part of a chunked body, then drops the connection.
        server.createContext("/cut/", exchange -> {
            // A length of 0 asks for a chunked body, so the client cannot tell the body is short
            // until the connection drops.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new IOException("cut");
        });
        try {
            String source = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            new RingtoneSaver("tone.mp3", "New Tone", source, RingtoneManager.TYPE_RINGTONE, main);
            awaitSave();
            // The file name is appended to the source url, and the full 3000 bytes arrive.
            assertEquals(3000, new File(lastInsert().getAsString(MediaStore.MediaColumns.DATA)).length());

            // The server answers 404 for a file it lacks; the saver shows the dwld_error toast and
            // inserts nothing.
            new RingtoneSaver("missing.mp3", "Missing", source, RingtoneManager.TYPE_RINGTONE, main);
            awaitSave();
            assertEquals(main.getString(R.string.dwld_error), ShadowToast.getTextOfLatestToast());
            assertEquals(1, resolver.getInsertStatements().size());

            RingtoneSaver cut = new RingtoneSaver("cut.mp3", "Cut", source + "cut/", RingtoneManager.TYPE_RINGTONE, main);
            awaitSave();
            // A transfer cut partway leaves no partial file behind.
            assertFalse(cut.file.exists());
            // A save with no source url also fails. That makes three toasts for the three failed
            // saves, and still only the first insert.
            new RingtoneSaver("nosound.mp3", "No Sound", null, RingtoneManager.TYPE_RINGTONE, main);
            awaitSave();
            assertEquals(3, ShadowToast.shownToastCount());
            assertEquals(1, resolver.getInsertStatements().size());
        } finally {
            // Stops the server even when an assertion fails, so its thread does not outlive the
            // test.
            server.stop(0);
        }
    }

    @Test
    public void previewPlaysStopsSwitchesAndPausesWhenLeft() {
        row(0).playButton.performClick();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The adapter keeps the playing file name in a static field, which is how rows know which
        // of them is playing.
        assertEquals("aabumaamba.mp3", RingtoneAdapter.playingFileName);
        assertRow(0, true);

        row(0).playButton.performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertRow(0, false);

        // Starting row 0 and then tapping row 1 switches playback: row 0 returns to idle and only
        // row 1 plays.
        row(0).playButton.performClick();
        row(1).playButton.performClick();
        assertEquals("aajnochandaliyo.mp3", RingtoneAdapter.playingFileName);
        assertRow(0, false);
        assertRow(1, true);

        // Two seconds passes the 1000 ms length set in setUp, so completion resets the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertRow(1, false);

        row(2).playButton.performClick();
        // Pausing the activity stops playback, which covers leaving the screen mid-preview.
        controller.pause();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }
}
