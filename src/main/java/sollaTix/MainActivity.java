package sollaTix;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;

import sollaTix.utils.RingtoneSaver;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.RingtoneListFragment;
import unnamed.SongRepository;

/**
 * The ringtone screen: seeds the bundled songs and shows category "1" in a RingtoneListFragment.
 * The one MediaPlayer that every list shares lives here, and so do the results of the system
 * screens that RingtoneSaver and RingtoneAdapter open.
 */
public class MainActivity extends BaseActivity {
    /**
     * Static, so every list and adapter shares this one player and it outlives the activity; tests
     * put a new one here before each launch.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SongRepository repository = new SongRepository(this);
        // The table is emptied before seeding, so each create starts from the same rows instead of
        // adding another copy of them.
        repository.deleteAll();
        repository.insertDefaultSongs();

        RingtoneListFragment fragment = new RingtoneListFragment();
        fragment.setPage(0);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: the contact picker, opened after saving with type 100.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, AppConstants.pendingUri);
            // The picked contact's row gets the Uri that the save left in AppConstants.pendingUri
            // before it opened the picker.
            getContentResolver().update(data.getData(), values, null, null);
        }
        // 3: the "modify system settings" screen; resume the save that asked for it.
        if (requestCode == 3 && Settings.System.canWrite(this)) {
            // resultCode is not checked, so even a cancelled settings screen resumes the save once
            // the permission is granted.
            new RingtoneSaver(AppConstants.pendingFileName, AppConstants.pendingTitle, null,
                    AppConstants.pendingType, this);
        }
    }

    public void onRingtoneSet() {
    }

    public void onPlaybackStarted() {
    }
}
