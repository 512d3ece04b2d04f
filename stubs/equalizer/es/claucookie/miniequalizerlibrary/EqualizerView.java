/*
 * Stand-in for the mini equalizer widget library, which no package registry serves: a view of
 * three bars that jump while animateBars runs and hold still after stopBars. Only the members the
 * app calls are here.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class EqualizerView extends View implements Runnable {
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] heights = {0.4f, 0.8f, 0.6f};
    private boolean animating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
    }

    public void animateBars() {
        animating = true;
        removeCallbacks(this);
        post(this);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        for (int i = 0; i < heights.length; i++) {
            heights[i] = 0.2f + 0.8f * random.nextFloat();
        }
        invalidate();
        if (animating) {
            postDelayed(this, 150);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (heights.length * 2f - 1);
        for (int i = 0; i < heights.length; i++) {
            canvas.drawRect(2 * i * barWidth, getHeight() * (1 - heights[i]),
                    (2 * i + 1) * barWidth, getHeight(), paint);
        }
    }
}
