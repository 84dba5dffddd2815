package com.belvatix.webdict.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button drawn as a segment with a gradient background.
 */
public class SegmentedControlButton extends RadioButton {
    private Paint paint;
    private Paint textPaint;
    private Rect rect;
    private Rect bounds;
    private static final float TEXT_SIZE = 16;
    private GradientDrawable gradCheck;
    private GradientDrawable gradUncheck;
    private float mX;

    /**
     * Constructs an instance of the {@code SegmentedControlButton} object.
     *
     * @param context  the context.
     */
    public SegmentedControlButton(Context context) {
        super(context);
        configure();
    }

    /**
     * Constructs an instance of the {@code SegmentedControlButton} object.
     *
     * @param context  the context.
     * @param attrs  the attribute set.
     */
    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * Constructs an instance of the {@code SegmentedControlButton} object.
     *
     * @param context  the context.
     * @param attrs  the attribute set.
     * @param defStyle  the default style.
     */
    public SegmentedControlButton(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        bounds = new Rect();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Converts 16 sp to pixels and adds 0.5 for rounding. Example: scaledDensity 2 gives 32.5.
        textPaint.setTextSize(TEXT_SIZE * scale + 0.5f);

        paint = new Paint();
        // The view has no size yet in the constructor; the rectangle is reset on every draw.
        rect = new Rect(0, 0, getWidth(), getHeight());

        gradCheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFB1D042, 0xFF859912});
        gradUncheck = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFA5A5A5, 0xFF000000});
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = getText().toString();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // super.onDraw is not called, so the radio circle and the default text never appear.
        if (isChecked()) {
            gradCheck.setBounds(0, 0, getWidth(), getHeight());
            gradCheck.draw(canvas);

            textPaint.setColor(Color.WHITE);
        } else {
            gradUncheck.setBounds(0, 0, getWidth(), getHeight());
            gradUncheck.draw(canvas);

            textPaint.setColor(Color.LTGRAY);
        }
        // Centres the glyph bounds. Subtracting bounds.top, which is negative above the baseline,
        // moves the baseline down. Example: height 50 and bounds -20..0 give 15 + 20 = 35.
        canvas.drawText(text, (getWidth() - bounds.width()) / 2,
                (getHeight() - bounds.height()) / 2 - bounds.top, textPaint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(rect, paint);

        // Requests another draw from inside onDraw, so the view redraws continuously while shown.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mX = w * 0.5f; // remember the horizontal center of the view
    }
}
