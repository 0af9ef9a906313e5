/*
 * Paints DOT_COUNT dots spaced evenly across the width, with only the dot at activeDot in the end
 * colour. Each draw advances activeDot and schedules another draw STEP_MILLIS later, so the
 * highlight cycles 0, 1, 2, 0 for as long as the view is drawn. The colour setters invalidate,
 * which also gives one extra early step.
 */
package com.dratavo.utils.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots in the start colour; the running dot, in the end colour, moves along the row.
 */
public class DotProgressBar extends View {
    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = Color.LTGRAY;
    private int endColor = Color.DKGRAY;
    private int activeDot;

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 300 by 40 view, step is 100 and radius is min(100, 40) / 4 = 10, so the centres
        // sit at x = 50, 150 and 250, halfway down.
        float step = getWidth() / (float) DOT_COUNT;
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == activeDot ? endColor : startColor);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
        activeDot = (activeDot + 1) % DOT_COUNT;
        // Each draw schedules the next, so the loop needs no separate timer and restarts whenever
        // the view is drawn again.
        postInvalidateDelayed(STEP_MILLIS);
    }
}
