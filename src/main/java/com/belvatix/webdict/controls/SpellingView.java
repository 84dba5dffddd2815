/*
 * Draws a word's spelling as underlined cells that wrap across rows, with each character either
 * drawn or left blank according to a mask flag. setWord must be called before the other methods,
 * since they read the word and mask it sets. setMaskAlphabet reveals guessed letters, coverAll and
 * noneCoverAll show or hide every cell, and isClear reports when every cell is shown.
 */
package com.belvatix.webdict.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvatix.webdict.Word;

/**
 * <code>SpellingView</code>
 *
 * Shows the letters of a word on underlines, each letter either shown or hidden.
 */
public class SpellingView extends View {
    private Paint textPaint, underLinePaint;
    private Word word;
    /**
     * mask[i] true means character i is drawn; false leaves only its underline.
     */
    private boolean[] mask;
    /**
     * size is both the text size and the cell width in pixels; rows are 50 pixels apart.
     */
    private int size = 40;
    private int cellHeight = size + 10;

    /**
     * True only when every position is shown, which includes the non-letters that setWord marks
     * visible.
     */
    public boolean isClear() {
        for (int i = 0; i < word.spell.length(); i++) {
            if (mask[i] == false)
                return false;
        }
        return true;
    }

    public SpellingView(Context context) {
        super(context);
    }

    public SpellingView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SpellingView(Context context, AttributeSet attr, int styles) {
        super(context, attr, styles);
    }

    /**
     * set a word
     *
     * This method will reset the whole spell view for displaying a new word.
     *
     *
     * @param word
     */
    public void setWord(Word word) {
        this.word = word;
        mask = new boolean[word.spell.length()];

        setMaskNonAlphabet();
        invalidate();
    }

    /**
     *
     * mask all letters
     */
    public void coverAll() {
        for (int i = 0; i < word.spell.length(); i++) {
            mask[i] = true;
        }
        invalidate();
    }

    /**
     *
     * no letter masked
     */
    public void noneCoverAll() {
        for (int i = 0; i < word.spell.length(); i++) {
            mask[i] = false;
        }
        invalidate();
    }

    /**
     * Letters a to z, after lowercasing, start hidden, while digits, spaces and punctuation start
     * shown, so isClear can turn true once all letters are revealed.
     */
    private void setMaskNonAlphabet() {
        String spell = word.spell.toLowerCase();
        for (int i = 0; i < spell.length(); i++) {
            char c = spell.charAt(i);
            if (c >= 'a' && c <= 'z') {
                mask[i] = false;
            } else {
                mask[i] = true;
            }
        }
    }

    /**
     * set alphabet mask
     *
     * @param alp
     * @return true if a still unmasked <code>alp</code> in the spelling got masked
     */
    public boolean setMaskAlphabet(char alp) {
        // alp is compared with the lowercased spelling, so an uppercase alp never matches. For
        // apple, p reveals positions 1 and 2 and returns true; a second p returns false.
        String spelling = word.spell.toLowerCase();
        boolean isExist = false;

        for (int i = 0; i < spelling.length(); i++) {
            if (spelling.charAt(i) == alp) {
                if (!mask[i]) {
                    mask[i] = true;
                    isExist = true;
                }
            }
        }

        invalidate();
        return isExist;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int minh = MeasureSpec.getSize(heightMeasureSpec) - getPaddingRight()
                - getPaddingLeft();

        if (word != null) {
            // Cells per row are minw / size; a width of 400 gives 10, so 23 letters need 3 rows
            // and a height of 3 × 50 + 10 = 160.
            int lines = (int) Math.ceil((float) word.spell.length() / (minw / size));
            minh = lines * cellHeight + 10;
        } else {
            minh = size;
        }
        setMeasuredDimension(resolveSize(widthMeasureSpec, widthMeasureSpec),
                resolveSize(minh, heightMeasureSpec));
    }

    @Override
    public void draw(Canvas canvas) {
        // Both paints are created on the first draw, since the constructors set none up.
        if (underLinePaint == null) {
            underLinePaint = new Paint();
            underLinePaint.setColor(Color.BLUE);
            underLinePaint.setStrokeWidth(4);
            textPaint = new Paint();
            textPaint.setTextSize(size);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (word == null)
            return;

        String spell = word.spell;
        underLinePaint.setColor(Color.BLUE);
        int x = 0;
        int y = 0;

        for (int i = 0; i < spell.length(); i++) {
            char c = spell.charAt(i);

            if (mask[i])
                canvas.drawText(c + "", x + size / 2, y + size, textPaint);

            char lower = Character.toLowerCase(c);
            if ('a' <= lower && lower <= 'z') {
                // Only letters get an underline, placed size*2 - size*2/3 = 80 - 26 = 54 pixels
                // below the row top; the text baseline sits at 40.
                canvas.drawLine(x + 2, y + size * 2 - size * 2 / 3, x + size - 2, y
                        + size * 2 - size * 2 / 3, underLinePaint);
            }
            x += size;
            // Wraps to a new row when the next cell would pass the view width, as onMeasure
            // counts; rows are cellHeight (50 px) apart.
            if (x + size > getWidth()) {
                x = 0;
                y += cellHeight;
            }
        }
    }
}
