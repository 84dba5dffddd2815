package com.belvatix.webdict.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two or more segments segmented control.
 */
public class SegmentedControl extends View implements View.OnTouchListener {

    private static final int offTextColor = 0xFF888888;
    private static final int onTextColor = 0xFFFFFFFF;

    /**
     * Both gradients span y 0 to 100 pixels and are static. CLAMP repeats the end colour below 100
     * px on taller controls.
     */
    private static final LinearGradient onGradient = new LinearGradient(0,0,0,100, 0xFF449DEF, 0xFF2F6699, Shader.TileMode.CLAMP);
    private static final LinearGradient offGradient = new LinearGradient(0,0,0,100, 0xFF666666, 0xFF444444, Shader.TileMode.CLAMP);

    private RectF mBounds = new RectF();
    private int selectedIndex;
    private boolean switchMode = true;
    private String[] titles = new String[]{"1", "2", "3"};

    /**
     * Constructs an instance of the {@code SegmentedControl} object.
     *
     * @param context  the context.
     */
    public SegmentedControl(Context context) {
        super(context);
        init();
    }

    /**
     * Constructs an instance of the {@code SegmentedControl} object.
     *  @param context  the context.
     * @param attrs  the attribute set.
     */
    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructs an instance of the {@code SegmentedControl} object.
     *
     * @param context  the context.
     * @param attrs  the attribute set.
     * @param defStyleAttr  the default style attribute.
     */
    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Segment change listener.
     */
    public interface OnSegmentChangeListener {
        /**
         * Fired whenever the selected index changes.
         * @param control  the segmented control.
         */
        public void onChange(SegmentedControl control);
    }
    private OnSegmentChangeListener listener;

    /**
     * Sets the change listener.
     * @param listener  the listener.
     */
    public void setOnSegmentChangeListener(OnSegmentChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        setOnTouchListener(this);
    }
    /**
     * Sets the title array.
     * @param titles - 제목을 나타내는 문자열 배열.
     */
    public void setTitles(String[] titles) {
        // Resets the selection to 0 without notifying the listener.
        this.titles = titles;
        selectedIndex = 0;
        invalidate();
    }

    /**
     * Retrieves the selected index.
     * @return The selected index starting from 0.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sets the selected segment index.
     * @param i  the selected index, starting at 0.
     */
    public void setSelectedIndex(int i) {
        // No range check and no listener call. An index outside titles highlights no segment.
        selectedIndex = i;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size, but at least the suggested minimum, whatever the spec mode is.
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mBounds = new RectF(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // With zero or one title, nothing is drawn, not even the background.
        if (titles.length <= 1) {
            return;
        }
        Paint p = new Paint();
        p.setTextSize(30);
        float width = mBounds.width();
        float height = mBounds.height();
        int count = titles.length;
        // bh is the text line height. The baseline (h - bh) / 2 - ascent centres the line.
        // Example: ascent -28, descent 7, h 60 give bh 35 and baseline 40.5.
        float bh = -p.ascent() + p.descent();
        Rect tb = new Rect();
        p.setShader(offGradient);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(0, 0, width - 1,
                height - 1), 10, 10, p);
        for (int i = 0; i < count; i++) {
            boolean selected = selectedIndex == i;
            if (selected) {
                canvas.save();
                // Clips to this segment's slot, then redraws the whole rounded rectangle. Only the
                // slot's part shows, so the end segments keep their rounded corners.
                canvas.clipRect(new RectF(i * width / count, 0,
                        (i + 1) * width / count, height));
                p.setShader(selected ? onGradient : offGradient);
                p.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(new RectF(0, 0, width - 1,
                        height - 1), 10, 10, p);
                canvas.restore();
            }
            p.setStyle(Paint.Style.STROKE);
            p.setShader(null);
            p.setColor(selected ? onTextColor : offTextColor);
            String text = titles[i];
            p.getTextBounds(text, 0, text.length(), tb);
            canvas.drawText(text,
                    (i * width / count)
                            + ((width / count) - tb.width()) / 2,
                    (mBounds.height() - bh) / 2 - p.ascent(), p);
        }
    }

    public void setSwitchTouchMode(boolean touchMode) {
        switchMode = touchMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (titles == null || titles.length <= 1)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int index;
            // Switch mode steps to the next segment and wraps to 0. Otherwise the touch x picks
            // the slot. Example: 3 titles, width 300, x 250 give index 2; the modulo keeps x equal
            // to the width in range.
            if (switchMode)
                index = (selectedIndex + 1) % titles.length;
            else
                index = (int) (titles.length * event.getX() / getWidth())
                        % titles.length;
            if (index != selectedIndex) {
                selectedIndex = index;
                if (listener != null)
                    listener.onChange(this);
                invalidate();
            }
            // Consumes ACTION_DOWN so this view keeps the gesture; other actions return false.
            return true;
        }
        return false;
    }

}
