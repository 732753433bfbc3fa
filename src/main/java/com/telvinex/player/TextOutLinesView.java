package com.telvinex.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for captions and player messages: the text is drawn twice, first as a dark stroke
 * (the outline) and then filled in the text colour, so it stays readable over any video frame.
 * The outline width follows the screen density given by setDensity.
 */
public class TextOutLinesView extends TextView {

    private static final float OUTLINE_DP = 2f;
    private static final int OUTLINE_COLOR = Color.BLACK;

    private float density;
    private boolean drawing;

    public TextOutLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDensity(float density) {
        this.density = density;
        invalidate();
    }

    /** The colour swaps in onDraw call invalidate; they must not schedule another draw. */
    @Override
    public void invalidate() {
        if (!drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        ColorStateList colors = getTextColors();
        drawing = true;
        try {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(OUTLINE_DP * density);
            setTextColor(OUTLINE_COLOR);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(colors);
            super.onDraw(canvas);
        } finally {
            paint.setStyle(Paint.Style.FILL);
            drawing = false;
        }
    }
}
