/*
 * Saves one audio file into a shared Ringtones folder and registers it with the system. Creating
 * the object starts the whole job. On the I/O scheduler it fills the shared `file` field: it
 * reuses an existing copy, downloads `sourceUrl` plus the encoded name, or copies the bundled raw
 * resource. On the main thread onNext reads that same field to insert or update a MediaStore row.
 * It then sets a default sound, opens a contact picker (type 100) or opens a share chooser (type
 * 101).
 */
package sollaTix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mitra.gujaratiring.R;

import sollaTix.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import unnamed.AppConstants;
import unnamed.ProgressDialogHelper;

public class RingtoneSaver {
    /**
     * Base address that the URL-encoded fileName is appended to. When it is null, the audio comes
     * from the app's res/raw resource with the same base name instead.
     */
    public String sourceUrl;
    public String fileName;
    public String title;
    /**
     * Either a RingtoneManager TYPE_* constant, 100 for assigning to a contact, or 101 for
     * sharing. Any other value is passed straight to setActualDefaultRingtoneUri after saving.
     */
    public int ringtoneType;
    public Context context;
    /**
     * Written on the I/O thread inside apply and read later on the main thread in onNext, so it
     * must be set before any "Success" is emitted.
     */
    public File file;
    public RingtoneSaver(String fileName, String title, String sourceUrl, int ringtoneType,
                         Context context){
        this.fileName = fileName;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.ringtoneType = ringtoneType;
        this.context = context;
        // Work begins inside the constructor, so callers only construct the object and never call
        // download themselves.
        download();
    }

    /**
     * Shows the progress dialog, then does the file work on the I/O scheduler and handles the
     * result on the main thread. Every path emits exactly one "Success" or "fail", and onError
     * handles an exception as "fail"; onNext always follows by dismissing the dialog.
     */
    public void download(){
        ProgressDialogHelper.showProgress(context);
        // The empty string only triggers the chain and is ignored. flatMap defers the file work
        // until subscription, so it runs on the I/O scheduler set below.
        Observable.just("").flatMap(new Function<String, ObservableSource<?>>() {
            @Override
            public ObservableSource<String> apply(String value) throws Exception {
                try {
                    // An existing file with this name is reused without being copied again; a copy
                    // that fails with an IOException deletes its partial file in the catch below.
                    file = new File(getRingtoneDir(context),fileName);
                    if(!file.exists()) {
                        if(sourceUrl!=null) {
                            // URLEncoder uses form encoding, so a fileName of "my tone.mp3" is
                            // appended as "my+tone.mp3". sourceUrl must already end where the name
                            // begins, for example with a slash.
                            URL url = new URL(sourceUrl + URLEncoder.encode(fileName, "UTF-8"));
                            HttpURLConnection c = (HttpURLConnection) url.openConnection();
                            c.connect();
                            // Only status 200 writes anything. Any other status returns "fail"
                            // before a file is created, so nothing is left to delete.
                            if (c.getResponseCode() == 200) {
                                FileOutputStream fos = new FileOutputStream(file);
                                InputStream is = c.getInputStream();
                                byte[] buffer = new byte[1024];
                                int len1 = 0;
                                // Copies in 1024-byte chunks until read reports no more data.
                                while ((len1 = is.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len1);
                                }
                                fos.close();
                                is.close();
                                c.disconnect();
                                // Asks the media scanner to index the new file. No completion
                                // callback is passed, so this does not wait for the scan.
                                MediaScannerConnection.scanFile(context, new String[]{file.toString()},
                                        new String[]{file.getName()}, null);
                                return Observable.just("Success");
                            }
                            else {
                                c.disconnect();
                                return Observable.just("fail");
                            }
                        }
                        else {
                            AssetFileDescriptor soundFile = null;
                            // The raw resource is addressed by name without its last extension, so
                            // "tone.mp3" becomes ".../raw/tone". A fileName with no '.' makes
                            // substring throw. That exception is not an IOException, so it reaches
                            // onError and ends as "fail".
                            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                                    + fileName.substring(0,fileName.lastIndexOf('.')));
                            ContentResolver resolver = context.getContentResolver();
                            try {
                                soundFile = resolver.openAssetFileDescriptor(soundUri, "r");
                            } catch (FileNotFoundException e) {
                            }
                            byte[] buffer = new byte[1024];
                            int read;
                            FileInputStream inputStream = soundFile.createInputStream();
                            FileOutputStream fos = new FileOutputStream(file);
                            read = inputStream.read(buffer);
                            // read returns -1 at end of stream, which ends the copy.
                            while(read != -1){
                                fos.write(buffer, 0, read);
                                read = inputStream.read(buffer);
                            }
                            fos.close();
                            inputStream.close();
                            soundFile.close();
                            MediaScannerConnection.scanFile(context, new String[]{file.toString()},
                                    new String[]{file.getName()}, null);
                            return Observable.just("Success");

                        }
                    }
                    else {
                        // A file already at this path counts as success, and the MediaStore step
                        // still runs for it.
                        return Observable.just("Success");
                    }
                } catch (IOException e1) {
                    // IOExceptions are logged, the partial file is deleted, and "fail" below makes
                    // the user see the download error toast.
                    Log.d("Error....", e1.toString());
                    file.delete();
                }
                // Reached only after the IOException catch above.
                return Observable.just("fail");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object result) {
                        // Dismissed before checking the result, so both outcomes close the
                        // spinner.
                        ProgressDialogHelper.dismissProgress();
                        if(String.valueOf(result).equals("Success")) {
                            ContentResolver resolver = context.getContentResolver();
                            ContentValues values = new ContentValues();
                            // The absolute path in DATA is also the key used by the query below to
                            // find an earlier row for this file.
                            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, title);
                            // The MIME type is always "audio/mp3", whatever the source file is.
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                            values.put(MediaStore.MediaColumns.SIZE, file.length());
                            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
                            // Each RingtoneManager type sets its one IS_* flag and shows a success
                            // dialog. Types 100, 101 and any other value fall to default, which
                            // sets only IS_RINGTONE and shows no dialog.
                            switch (ringtoneType) {

                                case RingtoneManager.TYPE_ALARM:
                                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText("\"" + title + "\"" +
                                                    context.getString(R.string.ringi_info_setalarmtoast1))
                                            .setContentText(context.getString(R.string.ringi_info_setalarmtoast2))
                                            .show();
                                    break;
                                case RingtoneManager.TYPE_NOTIFICATION:
                                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(context.getString(R.string.ringi_sucessful))
                                            .setContentText("\"" + title + "\"" +
                                                    context.getString(R.string.ringi_info_setnotifitoast)).show();
                                    break;
                                case RingtoneManager.TYPE_RINGTONE:
                                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(context.getString(R.string.ringi_sucessful))
                                            .setContentText("\"" + title + "\"" +
                                                    context.getString(R.string.ringi_info_setringtoast)).show();
                                    break;
                                default:
                                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                            }
                            // Chooses the internal or external audio table based on where the path
                            // lives.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                            // Looks for an existing row with this path. Saving the same file twice
                            // updates that row and reuses its _id instead of inserting a
                            // duplicate.
                            final Cursor cursor = resolver.query(uri, new String[]{
                                    MediaStore.MediaColumns._ID
                            }, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
                            Uri newUri;
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                final long _id = cursor.getLong(0);
                                try {
                                    // A failed update is only printed. newUri is still built from
                                    // the found _id, so the flow continues.
                                    resolver.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // For example, _id 42 gives the table URI with "/42" appended.
                                newUri = ContentUris.withAppendedId(uri, _id);
                                cursor.close();
                            } else {
                                newUri = resolver.insert(uri, values);
                                if (cursor != null) cursor.close();
                            }
                            // If insert returns null, the method ends silently with no toast.
                            if (newUri == null) return;
                            // For type 100 the URI is kept in static AppConstants.pendingUri,
                            // because the picked contact arrives later in the activity's result
                            // callback for request code 1.
                            if (ringtoneType == 100) {
                                try {
                                    AppConstants.pendingUri = newUri.toString();
                                    // Any Throwable is swallowed here, including a failed cast
                                    // when context is not a MainActivity.
                                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    ((MainActivity) context).startActivityForResult(intent,
                                            1 // Request Code
                                    );

                                } catch (Throwable t) { }

                            } else if (ringtoneType == 101) {
                                // The read-grant flag lets the receiving app open the content URI
                                // carried in EXTRA_STREAM.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, newUri);
                                intent.setType("audio/mp3");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ((MainActivity) context).startActivity(Intent.createChooser(intent, "Share audio File"));
                            } else {
                                // ringtoneType is passed through unchanged, so TYPE_RINGTONE,
                                // TYPE_ALARM or TYPE_NOTIFICATION picks which default is replaced.
                                // This needs the write-settings permission that RingtoneAdapter
                                // checks before constructing this class.
                                RingtoneManager.setActualDefaultRingtoneUri(context,
                                        ringtoneType,
                                        newUri);
                                ((MainActivity) context).onRingtoneSet();
                            }

                        }
                        else {
                            // Shown for "fail", including the onError path.
                            Toast.makeText(context, context.getString(R.string.dwld_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go through the same path as a failed copy, so the dialog is
                        // dismissed and the toast appears.
                        onNext("fail");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Builds the folder from the primary external files directory.
     * "/storage/emulated/0/Android/data/<pkg>/files/Ringtones" is cut at "Android" to
     * "/storage/emulated/0/", then "Ringtones/<app_name>" is appended. The folder is created when
     * it is missing, and the mkdirs result is not checked.
     */
    public File getRingtoneDir(Context context) {
        File[] containers = ContextCompat.getExternalFilesDirs(context, null);
        File primary = containers[0];
        String root = new File(primary, Environment.DIRECTORY_RINGTONES).toString();
        // This relies on the path containing "Android". If it does not, indexOf returns -1 and
        // substring throws.
        root = root.substring(0, root.indexOf("Android"));
        File folder = new File(root + Environment.DIRECTORY_RINGTONES + File.separator + context.getResources().getString(R.string.app_name));

        if (!folder.exists()) {
            folder.mkdirs();
            Log.println(Log.ASSERT, "newlog", "main dir created");
        }
        return folder;
    }
}
