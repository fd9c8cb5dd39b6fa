/*
 * Draws TextView text itself so that each wrapped line, except the last and any that end a
 * paragraph, stretches to the full view width. onDraw walks the lines of the TextView's Layout and
 * advances its own baseline by a line height taken from the font metrics and spacing settings.
 * Lines to be justified go to drawJustifiedLine, which spreads the spare width evenly between
 * characters.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    private int viewWidth;
    private int baseline;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Two leading ASCII spaces are drawn as an indent and stripped, and a leading pair of
     * ideographic spaces is drawn as one unit. Every remaining character is then drawn on its own
     * with an equal extra gap after it.
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart,
                                   String line, float desiredWidth) {
        float x = 0;

        if (startsWithIndent(lineStart, line)) {
            // The first line of a paragraph, draw the indentation:

            final String whitespace = "  ";
            canvas.drawText(whitespace, 0, baseline, getPaint());
            float whitespaceWidth = Layout.getDesiredWidth(whitespace,
                    getPaint());
            x += whitespaceWidth;
            line = line.substring(2);
        }

        // The gap count is taken before the ideographic-space check, so those two characters count
        // too. For example, viewWidth 300, desiredWidth 280 and an 11-character line give 20 / 10
        // = 2 extra pixels after each character.
        int numberOfSpaces = line.length() - 1;
        int startCharacter = 0;
        if (line.length() > 2 && line.charAt(0) == '\u3000'
                && line.charAt(1) == '\u3000') {
            String twoSpaces = line.substring(0, 2);
            float twoSpacesWidth = Layout.getDesiredWidth(twoSpaces,
                    getPaint());

            // draw the first white space char, and second
            canvas.drawText(twoSpaces, x, baseline, getPaint());
            x += twoSpacesWidth;
            startCharacter = 2;
        }

        float diff = viewWidth - desiredWidth;
        float addSpace = 0;
        addSpace = diff / numberOfSpaces;
        for (int i = startCharacter; i < line.length(); ++i) {
            String valueOf = String.valueOf(line.charAt(i));
            float characterWidth = Layout.getDesiredWidth(valueOf, getPaint());
            canvas.drawText(valueOf, x, baseline, getPaint());
            x += characterWidth + addSpace;
        }
    }

    private boolean startsWithIndent(int lineStart, String line) {
        // The line needs more than three characters, so a line of only two or three spaces is not
        // treated as an indent.
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }

    private boolean shouldJustify(String line) {
        // A line ending in a newline closes its paragraph and is drawn unjustified, as are null
        // and empty lines.
        if (line == null || line.length() == 0
                || line.charAt(line.length() - 1) == '\n') {
            return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        // super.onDraw is never called, so all text drawing happens here. The paint takes the
        // current text color and drawable state on every draw, so state-driven color changes show.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        viewWidth = getMeasuredWidth();
        final int height = 0;
        String text = getText().toString();
        baseline = 0;
        // height is 0, so the first baseline sits one text size below the top of the view, with no
        // padding applied.
        baseline = (int) (height + getTextSize());
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, and nothing is drawn.
        if (layout == null) {
            return;
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int lineHeight = (int) Math.ceil(fontMetrics.descent
                - fontMetrics.ascent);
        // Applies TextView's spacing settings. For example, a 30px font height with multiplier 1.2
        // and add 4 gives 40px per line.
        lineHeight = (int) (layout.getSpacingMultiplier() * lineHeight + layout
                .getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); i++) {
            final int lineStart = layout.getLineStart(i);
            final int lineEnd = layout.getLineEnd(i);
            float desiredWidth = Layout.getDesiredWidth(text, lineStart,
                    lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            if (i == layout.getLineCount() - 1 || !shouldJustify(line)) {
                canvas.drawText(line, 0, baseline, paint);
            } else {
                drawJustifiedLine(canvas, lineStart, line, desiredWidth);
            }
            baseline += lineHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
