/*
 * Binds bundled ringtones to list rows, plays previews and starts saves. Each bind first resets
 * the row to idle, then marks it playing only when the shared player is playing and its fileName
 * matches playingFileName. Tapping play starts a new player for that row, or stops it if it is the
 * row already playing. Tapping a row opens OptionsClickListener, whose actions call
 * checkWritePermissionAndSave. That method either sends the user to the write-settings screen or
 * hands the file to RingtoneSaver.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import sollaTix.MainActivity;
import sollaTix.utils.RingtoneSaver;

import java.util.List;

/**
 * Plays and saves ringtones bundled in res/raw. One static MediaPlayer in MainActivity is shared
 * by every list, and the static playingFileName holds the fileName of the row now playing.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public static String playingFileName;
    public List<RingtoneItem> items;
    public MainActivity activity;
    public DatabaseHelper dataHelper;
    public AudioManager audioManager;
    /**
     * Both this field and playbackAttributes are rebuilt on every requestAudioFocus call on newer
     * devices.
     */
    public AudioFocusRequest focusRequest;
    public AudioAttributes playbackAttributes;
    public RingtoneAdapter(MainActivity context, List<RingtoneItem> items) {
        this.context = context;
        this.items = items;
        this.activity = context;
        this.dataHelper = new DatabaseHelper(context);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RingtoneItem item = this.items.get(position);
        RingtoneViewHolder h = (RingtoneViewHolder)holder;
        h.item = item;
        h.title.setText(item.title);
        // Holders are recycled, so every bind must undo a previous playing state before deciding
        // again.
        h.equalizer.stopBars();
        h.equalizer.setVisibility(View.GONE);
        h.playButton.setImageResource(R.drawable.ic_play);
        h.moreButton.setVisibility(View.VISIBLE);
        // Checking isPlaying first means playingFileName is only read while something is playing.
        // It can still be null if playback was started elsewhere.
        if(MainActivity.mediaPlayer.isPlaying()) {
            if(playingFileName.equals(item.fileName)) {
                h.equalizer.animateBars();
                h.equalizer.setVisibility(View.VISIBLE);
                h.playButton.setImageResource(R.drawable.ic_pause);
                h.moreButton.setVisibility(View.GONE);
            }
        }
        h.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases: stop the playing row, switch from another playing row, or
                // start while nothing is playing.
                if (MainActivity.mediaPlayer.isPlaying()) {
                    // Tapping the playing row stops it. playingFileName is cleared before the
                    // refresh so no row is bound as playing.
                    if (playingFileName.equals(item.fileName)) {
                        // Cleared before the refresh, so no row binds as playing.
                        playingFileName = null;
                        MainActivity.mediaPlayer.stop();
                        h.equalizer.stopBars();
                        h.equalizer.setVisibility(View.GONE);
                        h.playButton.setVisibility(View.VISIBLE);
                        h.moreButton.setVisibility(View.VISIBLE);
                        ((ImageView) v).setImageResource(R.drawable.ic_play);
                        notifyDataSetChanged();
                    } else {
                        // Set before notifyDataSetChanged, so the rebind marks this row as the
                        // playing one.
                        playingFileName = item.fileName;
                        if (MainActivity.mediaPlayer != null) {
                            MainActivity.mediaPlayer.stop();
                            // MediaPlayer.create below always returns a new instance, so the old
                            // one is fully released first.
                            MainActivity.mediaPlayer.reset();
                            MainActivity.mediaPlayer.release();
                        }
                        // Finds the raw resource by name without its extension, so "tone.mp3"
                        // looks up raw "tone" in this package.
                        int resId = context.getResources().getIdentifier(playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw", context.getPackageName());
                        MainActivity.mediaPlayer = MediaPlayer.create(context, resId);

                        requestAudioFocus();
                        MainActivity.mediaPlayer.start();
                        // Rebinding all rows returns the previously playing row to its play icon
                        // and shows the equalizer and pause icon on this one.
                        notifyDataSetChanged();
                        activity.onPlaybackStarted();
                        // When a clip ends, isPlaying is false, so the rebind shows every row as
                        // idle. playingFileName is left as it was.
                        MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
                else {
                    // The same steps as switching rows. A player left paused, stopped or finished
                    // is released before the new one is created.
                    playingFileName = item.fileName;
                    if (MainActivity.mediaPlayer != null) {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.reset();
                        MainActivity.mediaPlayer.release();
                    }
                    int resId = context.getResources().getIdentifier(playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw", context.getPackageName());
                    MainActivity.mediaPlayer = MediaPlayer.create(context, resId);
                    requestAudioFocus();
                    MainActivity.mediaPlayer.start();
                    notifyDataSetChanged();
                    activity.onPlaybackStarted();
                    MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The whole row opens the options dialog for this item.
        h.fullLayout.setOnClickListener(new OptionsClickListener(RingtoneAdapter.this,item,position));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cellView = inflater.inflate(R.layout.recycle_header, parent, false);
        return new RingtoneViewHolder(cellView);
    }
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public RelativeLayout fullLayout;
        public ImageView playButton,moreButton;
        public EqualizerView equalizer;

        public RingtoneItem item;
        public RingtoneViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.header_title);
            fullLayout = itemView.findViewById(R.id.relativeFull);
            playButton = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            moreButton = itemView.findViewById(R.id.moreImg);
        }
    }
    /**
     * On API 26 and above, requests gain focus with media and music attributes and accepts a
     * delayed grant. Older versions use the stream-based call. Returns true only for an immediate
     * grant, so a delayed grant returns false.
     */
    public final boolean requestAudioFocus() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(
                                    new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int i) {

                                        }
                                    }, new Handler())
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(
                    new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int i) {

                        }
                    },
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }
    /**
     * On API 23 and above, write-settings access must be granted through Settings.System.canWrite
     * before a default sound can be set. Without it the user sees a dialog and no save happens
     * now. With it, or on older versions, RingtoneSaver is created with a null sourceUrl, so the
     * audio is copied from res/raw.
     */
    public void checkWritePermissionAndSave(String fileName,String title,int ringtoneType, Context context,int uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Check if we have write permission
            // Cancelling the dialog drops the request.
            if(!Settings.System.canWrite(context)) {
                // If do not have write permission then open special permission setting screen.
                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(context);
                b.setTitle(context.getString(R.string.sys_permission));
                b.setMessage(context.getString(R.string.permission_msg));
                b.setPositiveButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // These values are stored because the app leaves for the system
                                // screen. They are what remains to resume the save when it
                                // returns. pendingUri is not touched here.
                                AppConstants.pendingFileName = fileName;
                                AppConstants.pendingTitle = title;
                                AppConstants.pendingType = ringtoneType;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                // Request code 3 marks this screen's result for the activity.
                                activity.startActivityForResult(intent, 3);
                            }
                        });
                b.setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                androidx.appcompat.app.AlertDialog alertDialog = b.create();
                alertDialog.show();
            }
            else {
                // The constructor starts the save itself, so the object reference is not kept.
                new RingtoneSaver(fileName,title,null,ringtoneType,context);
            }
        }
        else {
            new RingtoneSaver(fileName,title,null,ringtoneType,context);
        }
    }
}
