/*
 * Shows the open book's pages and turns them. BitmapManagerImpl keeps page bitmaps and calls back
 * drawOnBitmap to have the read service paint them; onDraw draws one page, or two side by side
 * while shift is non-zero. A turn starts with startManualScrolling, follows the finger through
 * scrollManuallyTo and ends with startAnimatedScrolling, or happens on its own through
 * singleClickScroll. animationStep then moves shift toward target every 16 ms; reaching a full
 * page calls finishTurn, and reaching 0 springs back. Touch events go to the read service, with
 * long-press and tap detection done here.
 */
package com.misaza.reader.page.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.base.service.android.BrightnessService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.BitmapManagerImpl;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.AbstractReadService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.paint.Direction;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;

/**
 * The reading area. Pages are painted into bitmaps by the open book's read service; a page turn
 * slides the current page out and its neighbour in, following the finger or animated.
 */
public class ReadAreaView extends View implements ReadAreaInterface {
    private final BitmapManagerImpl bitmapManager = new BitmapManagerImpl(this);
    private final Paint paint = new Paint();
    private final int touchSlop;

    /**
     * When true, the next onDraw prepares the bitmaps of the current page and its neighbours. It
     * is volatile because repaint sets it and calls postInvalidate, which may come from another
     * thread.
     */
    private volatile boolean dirty = true;
    /**
     * Chooses whether shift is measured along x or along y; startManualScrolling and
     * singleClickScroll replace it.
     */
    private Direction direction = Direction.rightToLeft;
    /**
     * Must be true for scrollManuallyTo, startAnimatedScrolling and animationStep to act;
     * resetPage, a tap, a cancel and the end of a turn clear it.
     */
    private boolean scrolling;
    private final Point scrollStart = new Point();
    // how far the current page has moved: negative towards the next page, positive towards the previous
    private int shift;
    /**
     * The shift an animation heads for: 0 springs back, and minus or plus size completes a turn.
     * Outside an animation it equals shift, so target != shift means an animation is running.
     */
    private int target;
    private int step;

    private Point down;
    private boolean moved;
    /**
     * Holds what onFingerLongPress returned; while true, later moves and the release go to the
     * after-long-press callbacks.
     */
    private boolean longPressed;

    public ReadAreaView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Null when no ReaderService instance exists, so callers check before use.
     */
    private AbstractReadService readService() {
        ReaderService readerService = ReaderService.Instance();
        return readerService == null ? null : readerService.getReadService();
    }

    /**
     * The page length along the turning axis.
     */
    private int size() {
        return direction.isHorizontal ? getWidth() : getHeight();
    }

    /**
     * Paints the page into the bitmap; BitmapManagerImpl calls this.
     */
    public void drawOnBitmap(Bitmap bitmap, int pageIndex) {
        AbstractReadService readService = readService();
        if (readService != null) {
            readService.paint(new PaintService(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight()), pageIndex);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapManager.setSize(w, h);
        dirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a book service exists and layout has given the view a size.
        if (readService() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int current = PageIndexService.getCurrentPageIndex();
        if (dirty) {
            dirty = false;
            // the neighbours first, so that a page turn finds its page laid out
            for (int other : new int[]{PageIndexService.getPrevious(), PageIndexService.getNext()}) {
                // Neighbour indices outside 0 to total-1 are skipped.
                if (other >= 0 && other < PageIndexService.getTotalPageNum()) {
                    bitmapManager.prepareBitmap(other);
                }
            }
            bitmapManager.prepareBitmap(current);
        }
        if (shift == 0) {
            bitmapManager.drawBitmap(canvas, 0, 0, current, paint);
        } else {
            // Example with a width of 1080: at shift -300 the current page is drawn at x -300 and
            // the next page at -300+1080 = 780, sliding in from the right. At shift +300 the
            // previous page is drawn at 300-1080 = -780.
            int other = shift < 0 ? PageIndexService.getNext() : PageIndexService.getPrevious();
            int otherShift = shift < 0 ? shift + size() : shift - size();
            drawPage(canvas, current, shift);
            drawPage(canvas, other, otherShift);
        }
        ReaderService.Instance().onRepaintFinished();
    }

    private void drawPage(Canvas canvas, int pageIndex, int offset) {
        if (direction.isHorizontal) {
            bitmapManager.drawBitmap(canvas, offset, 0, pageIndex, paint);
        } else {
            bitmapManager.drawBitmap(canvas, 0, offset, pageIndex, paint);
        }
    }

    @Override
    public void repaint() {
        dirty = true;
        postInvalidate();
    }

    @Override
    public void preparePage(int pageIndex) {
        AbstractReadService readService = readService();
        if (readService != null) {
            int width = getWidth() > 0 ? getWidth() : ConfigServiceHandler.Instance().getScreenSize().width;
            int height = getHeight() > 0 ? getHeight() : ConfigServiceHandler.Instance().getScreenSize().height;
            readService.preparePage(new PaintService(null, width, height), pageIndex);
        }
    }

    @Override
    public void resetPage() {
        bitmapManager.clearBitmap();
        scrolling = false;
        shift = target = 0;
        dirty = true;
    }

    @Override
    public void startManualScrolling(Point point, Direction direction) {
        this.direction = direction;
        scrollStart.set(point.x, point.y);
        scrolling = true;
        shift = target = 0;
    }

    /**
     * Moves the pages with the finger; towards a page that does not exist they stay put.
     */
    @Override
    public void scrollManuallyTo(Point point) {
        if (!scrolling || target != shift) {
            return;
        }
        int newShift = direction.isHorizontal ? point.x - scrollStart.x : point.y - scrollStart.y;
        int other = newShift < 0 ? PageIndexService.getNext() : PageIndexService.getPrevious();
        // Toward a page the read service says cannot be reached, the pages stay at 0.
        if (newShift != 0 && !readService().canScroll(other)) {
            newShift = 0;
        }
        // The neighbour's bitmap is prepared only when the move first leaves 0 or changes side.
        // For example, -40 then +10 prepares the previous page, while -40 then -80 prepares
        // nothing new.
        if (newShift != 0 && (shift == 0 || (shift < 0) != (newShift < 0))) {
            bitmapManager.prepareBitmap(other);
        }
        // Setting target as well keeps target equal to shift, which is the not-animating state.
        shift = target = newShift;
        invalidate();
    }

    /**
     * A finger that moved more than a quarter of the page turns it; a shorter move springs back.
     */
    @Override
    public void startAnimatedScrolling(Point point) {
        if (!scrolling) {
            return;
        }
        scrollManuallyTo(point);
        int size = size();
        // Example with a width of 1080, where a quarter is 270: a shift of -300 animates to -1080
        // and turns to the next page, while -200 or exactly -270 springs back to 0.
        animateTo(Math.abs(shift) > size / 4 ? (shift < 0 ? -size : size) : 0, ConfigServiceHandler.Instance().getAnimationSpeed());
    }

    /**
     * A tap right of the middle turns to the next page, left of it to the previous one.
     */
    @Override
    public void singleClickScroll(Point point, int speed, Direction direction) {
        this.direction = direction;
        // Uses the configured screen width rather than the view width; with 1080, x 540 counts as
        // forward.
        boolean forward = point.x >= ConfigServiceHandler.Instance().getReadAreaConfig().screenWidth / 2;
        bitmapManager.prepareBitmap(forward ? PageIndexService.getNext() : PageIndexService.getPrevious());
        scrolling = true;
        // A non-zero start makes onDraw draw both pages from the first frame, on the side that
        // matches the target.
        shift = forward ? -1 : 1;
        animateTo(forward ? -size() : size(), speed);
    }

    private void animateTo(int target, int speed) {
        this.target = target;
        // Example: a size of 1080 and speed 3 give 3*10 = 30 px per frame, so going from -300 to
        // -1080 takes 26 frames.
        this.step = Math.max(1, speed) * Math.max(1, size() / 100);
        post(animationStep);
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            // Clamped to target, so the animation lands on it exactly.
            shift = shift < target ? Math.min(target, shift + step) : Math.max(target, shift - step);
            if (shift != target) {
                invalidate();
                postDelayed(this, 16);
            } else if (target == 0) {
                scrolling = false;
                invalidate();
            } else {
                finishTurn(target < 0);
            }
        }
    };

    private void finishTurn(boolean forward) {
        // Read before onScrollingFinished runs, while PageIndexService still describes the page
        // that was shown.
        int newIndex = forward ? PageIndexService.getNext() : PageIndexService.getPrevious();
        bitmapManager.shift(forward);
        scrolling = false;
        shift = target = 0;
        readService().onScrollingFinished(newIndex);
        ReaderService.Instance().getReaderServiceFinal().loadCache(newIndex);
        // Marks the bitmaps dirty so the new page's neighbours are prepared on the next draw.
        repaint();
    }

    @Override
    public void setScreenBrightness(Integer brightness) {
        // A null brightness, or a context that is not an Activity, leaves brightness unchanged.
        if (brightness != null && getContext() instanceof Activity) {
            new BrightnessService((Activity) getContext()).setBrightness(brightness);
        }
    }

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            AbstractReadService readService = readService();
            // Skipped when the finger moved before the long-press timeout ran out.
            if (readService != null && !moved) {
                longPressed = readService.onFingerLongPress(down);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AbstractReadService readService = readService();
        if (readService == null) {
            // Returning false leaves the gesture to other views when no book service exists.
            return false;
        }
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = point;
                moved = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                readService.onFingerPress(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the slop on both axes are ignored until the first real move; after
                // that every move passes through.
                if (!moved && Math.abs(point.x - down.x) < touchSlop && Math.abs(point.y - down.y) < touchSlop) {
                    break;
                }
                moved = true;
                removeCallbacks(longPress);
                if (longPressed) {
                    readService.onFingerMoveAfterLongPress(point);
                } else {
                    readService.onFingerMove(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (longPressed) {
                    readService.onFingerReleaseAfterLongPress(point);
                } else if (!moved) {
                    // A tap clears scrolling before the read service handles it.
                    scrolling = false;
                    readService.onFingerSingleTap(point);
                } else {
                    readService.onFingerRelease(point);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                scrolling = false;
                readService.onFingerEventCancelled();
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }
}
