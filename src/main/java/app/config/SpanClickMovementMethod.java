/*
 * A link movement method that looks for clickable spans within five characters of the touched
 * offset and accepts a touch only near the middle of the first span it finds. On touch down it
 * selects a candidate span, and on touch up it clicks one; any other action goes straight to
 * LinkMovementMethod.
 */
package app.config;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();


        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting the padding and adding the scroll turns view coordinates into layout
            // coordinates, which getLineForVertical and getOffsetForHorizontal expect.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The widget text must be a SpannableString, or this cast throws.
            SpannableString s = (SpannableString) widget.getText();

            // The search window is widened by c on each side, so offset 40 looks for spans
            // overlapping 35..45.
            int c = 5;
            ClickableSpan[] link = buffer.getSpans(off - c, off + c, ClickableSpan.class);

            if (link.length != 0) {
                int leftStart = s.getSpanStart(link[0]), rightEnd = s.getSpanEnd(link[0]);
                double leftX = layout.getPrimaryHorizontal(leftStart),
                        rightX = layout.getPrimaryHorizontal(rightEnd);
                // The test uses the midpoint of the first span's start and end positions; with
                // leftX 200 and rightX 300 the midpoint is 250, so x from 151 to 349 passes.
                if (Math.abs(x - (rightX + leftX) / 2.0) < 100.0) {
                    if (action == MotionEvent.ACTION_UP) {
                        ClickableSpan[] exactSpan = buffer.getSpans(off, off, ClickableSpan.class);
                        // With one candidate it is clicked; with several, the span right under the
                        // offset wins, and if none is there the last candidate is clicked.
                        if (link.length <= 1) {
                            link[link.length - 1].onClick(widget);
                        } else if (exactSpan.length != 0) {
                            exactSpan[0].onClick(widget);
                        } else {
                            link[link.length - 1].onClick(widget);
                        }

                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // The highlight marks the last candidate's range until the finger lifts.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[link.length - 1]),
                                buffer.getSpanEnd(link[link.length - 1]));
                    }
                    return true;

                } else {

                    // A touch too far from the span clears the highlight and reports that it was
                    // not handled, without calling LinkMovementMethod.
                    Selection.removeSelection(buffer);
                    return false;
                }
            }
            // With no span nearby, the highlight is cleared and LinkMovementMethod handles the
            // event.
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
