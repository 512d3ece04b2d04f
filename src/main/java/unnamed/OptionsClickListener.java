/*
 * When a ringtone row is tapped, opens a title-less dialog with five actions: ringtone, alarm,
 * notification, contact and share. Each action passes the item's fileName and title to the
 * adapter's checkWritePermissionAndSave with a type, then closes the dialog. The type alone
 * decides what RingtoneSaver does after saving, so the share and contact actions also go through
 * the write-settings permission check.
 */
package unnamed;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mitra.gujaratiring.R;

public class OptionsClickListener implements View.OnClickListener {
    public final RingtoneItem item;
    public final RingtoneAdapter adapter;
    public final int position;
    public OptionsClickListener(RingtoneAdapter adapter, RingtoneItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // A fresh dialog is built on each tap, using the adapter's context.
        final Dialog optionDialog = new Dialog(adapter.context);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.option_d);
        LinearLayout relativeViewRingtone = optionDialog.findViewById(R.id.relativeViewRingtone);
        LinearLayout relativeViewAlaram = optionDialog.findViewById(R.id.relativeViewAlaram);
        LinearLayout relativeViewNotification = optionDialog.findViewById(R.id.relativeViewNotification);
        LinearLayout relativeViewContact = optionDialog.findViewById(R.id.relativeViewContact);
        LinearLayout relativeViewShare = optionDialog.findViewById(R.id.relativeViewShare);
        relativeViewRingtone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With TYPE_RINGTONE, the phone's default ringtone is replaced after the file is
                // saved.
                adapter.checkWritePermissionAndSave(item.fileName,item.title,RingtoneManager.TYPE_RINGTONE,adapter.context,3);
                optionDialog.dismiss();
            }
        });
        relativeViewAlaram.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With TYPE_ALARM, the default alarm sound is replaced.
                adapter.checkWritePermissionAndSave(item.fileName,item.title,RingtoneManager.TYPE_ALARM,adapter.context,4);
                optionDialog.dismiss();
            }
        });
        relativeViewNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With TYPE_NOTIFICATION, the default notification sound is replaced.
                adapter.checkWritePermissionAndSave(item.fileName,item.title,RingtoneManager.TYPE_NOTIFICATION,adapter.context,5);
                optionDialog.dismiss();
            }
        });
        relativeViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 is not a RingtoneManager type. RingtoneSaver treats it as assigning to a
                // contact and opens the contact picker after saving.
                adapter.checkWritePermissionAndSave(item.fileName,item.title,100,adapter.context,10);
                optionDialog.dismiss();
            }
        });
        relativeViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RingtoneSaver treats 101 as sharing and opens a chooser with the saved file's
                // MediaStore URI.
                adapter.checkWritePermissionAndSave(item.fileName,item.title,101,adapter.context,101);
                optionDialog.dismiss();
            }
        });
        optionDialog.show();
    }
}
