/*
 * Reports whether the web page can still scroll sideways, using its scroll offset and the width it
 * can scroll through.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    
    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Whether the page can still scroll horizontally in the given direction (negative = left).
    public final boolean canScrollHorizontallyBy(int direction) {
        final int x = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A range of zero means the content fits the view, so neither direction can scroll.
        if (range == 0) return false;
        if (direction < 0) {
            return x > 0;
        } else {
            // Rightward stops one pixel short of the range: with a range of 500, x 499 already
            // gives false.
            return x < range - 1;
        }
    }
}
