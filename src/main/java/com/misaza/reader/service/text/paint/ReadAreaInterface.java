package com.misaza.reader.service.text.paint;

import android.graphics.Point;

/**
 * The view that shows the pages: drawing, page turns by finger or tap, and brightness.
 */
public interface ReadAreaInterface {
    /**
     * Draws the current page again; may be called from any thread.
     */
    void repaint();

    void preparePage(int pageIndex);

    /**
     * Drops the drawn pages, e.g. after a jump to another page.
     */
    void resetPage();

    void startManualScrolling(Point point, Direction direction);

    void scrollManuallyTo(Point point);

    /**
     * Ends a finger scroll: the page turns when the finger went far enough, or springs back.
     */
    void startAnimatedScrolling(Point point);

    /**
     * Turns one page towards the tapped side at the given speed.
     */
    void singleClickScroll(Point point, int speed, Direction direction);

    /**
     * @param brightness 0 to 100
     */
    void setScreenBrightness(Integer brightness);
}
