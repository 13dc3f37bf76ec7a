/*
 * Turns touches into a pattern string. A press clears the path, and each press or move point that
 * lands near an unused dot appends that cell. Lifting the finger joins the cells into digits and
 * passes them to the listener. cellAt, centre and onDraw all split the shorter view side into
 * three, so they agree on where each dot is. Every touch invalidates the view, so onDraw redraws
 * the dots and the lines between consecutive chosen cells.
 */
package secret.applock.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. A finger drawn across it joins the dots it passes (cells 0 to 8, row by
 * row); lifting it hands the pattern, the cell numbers in order, to the listener.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    /**
     * Cells chosen in the current gesture, in touch order and without repeats; cleared on press
     * and again on lift.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFFFFFF);
        linePaint.setColor(0xFF80CBC4);
        linePaint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Cells are square and sized from the shorter side: a 300 by 300 view and a 300 by 600 view
     * both give 100. Before layout the size is 0.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Centre along one axis for a row or column index: with a cell of 100, index 1 sits at 150.
     */
    private float centre(int index) {
        return cellSize() * (index + 0.5f);
    }

    /** The cell under a point, or -1 when the point is outside every dot's reach. */
    int cellAt(float x, float y) {
        float size = cellSize();
        // Before layout the size is 0, and dividing by it would give no usable column or row.
        if (size <= 0) return -1;
        int column = (int) (x / size), row = (int) (y / size);
        if (column < 0 || column > 2 || row < 0 || row > 2) return -1;
        float dx = x - centre(column), dy = y - centre(row);
        // A point counts only within 0.4 of a cell of the dot, since 0.16 is 0.4 squared. With
        // size 100, (90, 50) is 40 from cell 0's centre and hits it, while (95, 50) is 45 away and
        // gives -1. The index is row * 3 + column, so row 1, column 2 is cell 5.
        return dx * dx + dy * dy <= size * size * 0.16f ? row * 3 + column : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
            // A press falls through to here with no break, so the cell under the first touch is
            // recorded too.
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // A cell already in the path is skipped, so each digit appears at most once in a
                // pattern.
                if (cell >= 0 && !cells.contains(cell)) cells.add(cell);
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder pattern = new StringBuilder();
                for (int c : cells) pattern.append(c);
                cells.clear();
                // A gesture that hit no cell reports nothing. Cells are cleared before the
                // callback, so the redraw after a lift shows no lines.
                if (pattern.length() > 0 && listener != null) listener.onPatternDetected(pattern.toString());
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 8;
        // Dot i sits at column i % 3 and row i / 3, so dot 5 is drawn at column 2, row 1.
        for (int i = 0; i < 9; i++) canvas.drawCircle(centre(i % 3), centre(i / 3), radius, dotPaint);
        for (int i = 1; i < cells.size(); i++) {
            int from = cells.get(i - 1), to = cells.get(i);
            canvas.drawLine(centre(from % 3), centre(from / 3), centre(to % 3), centre(to / 3), linePaint);
        }
    }
}
