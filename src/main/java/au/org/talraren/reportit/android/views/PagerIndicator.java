/*
 * Draws a step-progress bar: evenly spaced circular markers on a base bar, filled in up to the
 * current page, with a label centred above each marker. Each setter triggers a redraw, and onDraw
 * rescales the label text on every pass so the longest label fits its share of the width. Touches
 * and drags map the x position to a page index passed to the OnPageSelectedListener.
 */
package au.org.talraren.reportit.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import au.org.talraren.reportit.android.Color;
import au.org.talraren.reportit.android.OnPageSelectedListener;

import net.velbeza.android.utilities.Device;

public class PagerIndicator extends View {
    private Paint _backgroundPaint;
    private Paint _progressPaint;
    private Paint _selectedPaint;
    private Paint _textPaint;
    private int _pageCount;
    private int _currentPage;
    private OnPageSelectedListener _onPageSelectedListener;
    private String[] _labels;
    /**
     * Overwritten in every onDraw from calculateTextHeight, so the initial 20 is never drawn with.
     */
    private float _textSize = 20;

    public PagerIndicator(Context context) {
        super(context);
        // Starts empty so onDraw's length check returns early until setLabels is called.
        _labels = new String[]{};

        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _labels = new String[]{};

        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _labels = new String[]{};

        init();
    }

    private void init() {
        _backgroundPaint = new Paint();
        _progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        _backgroundPaint.setColor(Color.WHITE);
        _progressPaint.setColor(Color.progressColor);
        _selectedPaint.setColor(Color.themecolor);
        _textPaint.setColor(Color.BLACK);
    }

    public void setLabels(String[] labels) {
        _labels = labels;
        invalidate();
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        _onPageSelectedListener = onPageSelectedListener;
    }

    public void setCurrentPage(int currentPage) {
        _currentPage = currentPage;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        _pageCount = pageCount;
        invalidate();
    }

    /**
     * Measures the text at size 20 and scales that size so the text spans maxWidth: a label 100 px
     * wide at size 20 with maxWidth 150 gives 150*20/100 = 30.
     */
    private static float calculateTextHeight(String text, float maxWidth) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(20);

        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);

        return (maxWidth * 20) / r.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_pageCount == 0 || _labels.length == 0)
            return;

        int maxLabelLength = 0;
        String longestLabel = _labels[0];
        for (String label : _labels) {
            if (label.length() > maxLabelLength) {
                maxLabelLength = label.length();
                longestLabel = label;
            }
        }

        // Each page's share of the content width after reserving 80 dp; for example 1080 px wide,
        // no padding and density 2 gives (1080-160)/4 = 230 for four pages.
        int maxWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - Device.toPixels(80)) / _pageCount;
        _textSize = calculateTextHeight(longestLabel, maxWidth);

        float radius = Device.toPixels(8); // in pixels
        float halfRadius = Device.toPixels(6); // in pixels
        float barHeight = radius / 6;
        float barHOffset = radius;
        float barVOffset = _textSize + getPaddingTop() + radius + Device.toPixels(4);
        float barInnerWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight() - (barHOffset * 2);

        // The white base bar spans the full content width; its half-thickness is radius divided by
        // (page count - 1), so it thins as pages are added.
        canvas.drawRect(getPaddingLeft() + radius,
                barVOffset - (radius / (_pageCount - 1)),
                getWidth() - getPaddingRight() - radius,
                barVOffset + (radius / (_pageCount - 1)),
                _backgroundPaint);    // Base bar

        // Marker i sits barInnerWidth/(pageCount-1)*i from the first, so with barInnerWidth 1000
        // and five pages they are 250 px apart; the first marker skips the extra 1 px.
        for (int i = 0; i < _pageCount; i++) {
            if (i == 0)
                canvas.drawCircle(getPaddingLeft() + barHOffset, barVOffset, radius, _backgroundPaint);
            else
                canvas.drawCircle(getPaddingLeft() + (barInnerWidth / (_pageCount - 1) * i) + 1 + barHOffset,
                        barVOffset,
                        radius,
                        _backgroundPaint);

            // Each reached page gets a progress bar from the left edge to its marker, later ones
            // painting over earlier ones, plus a smaller inner circle in the selected colour for
            // the current page.
            if (i <= _currentPage) {
                // Progress bar
                if (i != 0)
                    canvas.drawRect(getPaddingLeft() + radius,
                            barVOffset - barHeight,
                            getPaddingLeft() + (barInnerWidth / (_pageCount - 1) * i) + 1 + barHOffset,
                            barVOffset + barHeight, _progressPaint);
                canvas.drawCircle(getPaddingLeft() + (barInnerWidth / (_pageCount - 1) * i) + 1 + barHOffset,
                        barVOffset,
                        halfRadius,
                        i == _currentPage ? _selectedPaint : _progressPaint);
            }
        }

        // Draw labels
        for (int i = 0; i < _labels.length; i++) {
            _textPaint.setTextSize(_textSize);

            // Centres each label over the marker with the same index by subtracting half its
            // measured width.
            float x = getPaddingLeft() + (barInnerWidth / (_pageCount - 1) * i) + 1 + barHOffset -
                    (_textPaint.measureText(_labels[i]) / 2);
            float y = _textSize + getPaddingTop();

            canvas.drawText(_labels[i], x, y, _textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_onPageSelectedListener != null) {
            // Down and move both select, so dragging across the bar updates the page continuously;
            // the event is consumed even when the touch falls outside the content area.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int index = hitTest(event.getX());
                    if (index >= 0)
                        _onPageSelectedListener.onPageSelected(index);
                    return true;

                case MotionEvent.ACTION_UP:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private int hitTest(float x) {
        if (_pageCount == 0)
            return -1;
        if (x <= getPaddingLeft() || x >= getWidth() - getPaddingRight())
            return -1;

        x -= getPaddingLeft();

        // Splits the content width into pageCount equal bands; with 400 px width, no padding and
        // four pages, x = 250 gives 0.625*4 = 2.5, truncated to page 2.
        float percentage = x / (getWidth() - getPaddingLeft() - getPaddingRight());
        return (int) (percentage * _pageCount);
    }
}
