/*
 * Keeps the text that callers set in rawText. On each measure with a known width, it rebuilds that
 * text with a line break wherever the next character would overflow the width. The rebuilt text
 * goes back in through setText while the splitting flag is raised. This tells the override that
 * the text is the view's own, so rawText keeps the unbroken original.
 */
package com.almebex.usay.malls.widegt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text into lines by measured width, character by character, so that
 * mixed Chinese and Latin text fills each line instead of wrapping early at word boundaries.
 */
public class AutoSplitTextView extends TextView {

    // 外部设置的原始文本，换行由控件按宽度重新计算
    private CharSequence rawText;
    /**
     * Raised only around the internal setText in onMeasure. Without it, rawText would take on the
     * inserted breaks, and a later, wider measure could not join those lines again.
     */
    private boolean splitting;

    public AutoSplitTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (!splitting) {
            rawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width spec carries no usable size, and a width of zero or less would put
        // every character on its own line. In both cases the text is left as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && rawText != null) {
            final String split = autoSplitText(rawText.toString(), getPaint(), width);
            // setText is skipped when nothing changed, so that a measure does not trigger another
            // layout pass with the same result.
            if (!split.equals(getText().toString())) {
                splitting = true;
                setText(split);
                splitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static String autoSplitText(final String text, final Paint paint, final float width) {
        final StringBuilder sb = new StringBuilder();
        // String.split drops trailing empty strings, so "a\n" yields one line and its final
        // newline is not kept.
        final String[] lines = text.replaceAll("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            float lineWidth = 0;
            for (int j = 0; j < line.length(); j++) {
                final char c = line.charAt(j);
                final float charWidth = paint.measureText(String.valueOf(c));
                // Worked example: at width 100 with characters 30 wide, three characters fit (90),
                // and the fourth would reach 120, so it starts a new line. The lineWidth > 0 check
                // puts a character wider than the whole line alone on a line rather than emitting
                // an empty one.
                if (lineWidth + charWidth > width && lineWidth > 0) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                lineWidth += charWidth;
                sb.append(c);
            }
            if (i < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
