/*
 * Keeps one static progress dialog for the whole app. showProgress builds a non-cancelable dialog
 * with a tinted spinner on first use and shows it. dismissProgress hides it and clears the
 * reference, so the next showProgress builds a new dialog on the context it is given.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.mitra.gujaratiring.R;

public class ProgressDialogHelper {

    public static Dialog progressDialog;


    public static void dismissProgress() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            // Cleared even if dismiss throws, for example when the window is already gone.
            progressDialog = null;
        }
    }

    public static void showProgress(Context cont) {
        // A second show before any dismiss reuses the existing dialog, which is still bound to the
        // first context.
        if (progressDialog == null) {
            progressDialog = new Dialog(cont, R.style.TransDialog);
            ProgressBar progressBar = new ProgressBar(cont);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(cont, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            progressDialog.addContentView(progressBar, layoutParams);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }
}
