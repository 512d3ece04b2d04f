/*
 * Follows the app's start path. It taps AdActivity's start button, checks that the started intent
 * targets MainActivity, then launches MainActivity with that same intent and checks the seeded
 * list: 53 rows, the first titled "Aabu Ma Amba".
 */
package sollaTix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitra.gujaratiring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startButtonOpensTheSeededRingtones() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.startButton.performClick();
        Intent started = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // MainActivity.onCreate deletes every song and inserts the defaults again, so this count
        // holds on every launch.
        assertEquals(53, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.header_title);
        assertEquals("Aabu Ma Amba", first.getText().toString());
    }
}
