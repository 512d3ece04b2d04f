/*
 * Holds app-wide static settings and scratch state. It contains the paging and grid sizes, shared
 * Glide options, the pending values that outlive a visit to a system screen, and two small helpers
 * for dates and screen size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mitra.gujaratiring.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppConstants {
    /**
     * The values in pendingFileName, pendingTitle, pendingType and pendingUri survive while the app
     * leaves for system screens; they are set just before such a screen is opened.
     */
    public static int pageSize = 9;
    public static int gridColumns = 3;
    /**
     * Shows a placeholder while loading, caches both the original and transformed images on disk,
     * and keeps the image at its original size.
     */
    public static RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.empty_place)
            .diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL);
    public static String pendingFileName;
    public static String pendingTitle;
    public static int pendingType;
    public static String pendingUri;
    /**
     * For example, adding 3 days to the 30th of a 31-day month gives the 2nd of the next month.
     * Negative days go backwards.
     */
    public static Date addDays(Date date, int days)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);

        return cal.getTime();
    }

    /**
     * Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
