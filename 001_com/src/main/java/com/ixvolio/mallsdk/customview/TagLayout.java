/*
 * Lays out adapter-made tag views in wrapped rows and keeps a list of selected positions.
 * setAdapter creates the children and wires each click to onTagClick. That method reports the
 * click, toggles selection by selectMode, and hands the listener a copy of the selection.
 * onMeasure and onLayout walk the same children with the same spacing and wrap rule, so the
 * measured height matches the rows placed. Positions index children directly, so the child order
 * must stay as the adapter created it.
 */
package com.ixvolio.mallsdk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags from an adapter, laid left to right and wrapped into rows. A tap selects or deselects a tag; a selected
 * tag's view has isSelected() set, so its background can tell it apart.
 */
public class TagLayout extends ViewGroup {

    public interface OnTagItemSelectedListener {
        /** A tap selected (isSelected) or deselected the tag at currentSelected. */
        void onSelected(boolean isSelected, int currentSelected, List<Integer> allSelected);

        void onItemClick(int position);

        /** A tap on an unselected tag while the select mode's count is already selected. */
        void onCanNotSelectMore(boolean isSelected, int currentSelected, List<Integer> allSelected);
    }

    /** Gives the tags' count and views. */
    public abstract static class TagAdapter {
        public abstract int getCount();

        public abstract View getView(ViewGroup parent, int position);
    }

    /**
     * 8 dp in pixels, used both between tags in a row and between rows.
     */
    private final int spacing;
    /**
     * Boxed positions in the order selected; onTagClick adds one only while fewer than selectMode
     * are held, or after clearing in mode 1.
     */
    private final List<Integer> selected = new ArrayList<>();
    private int selectMode = 0;
    private OnTagItemSelectedListener listener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /** Replaces the tags with the adapter's; the selection is cleared. */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        // Each tag's click listener captures its own position and replaces any click listener the
        // adapter set on that view.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, position);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    /**
     * How many tags can be selected at once: 0 none, 1 one (a tap on another tag moves the selection), more
     * that many.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnTagItemSelectedListener(OnTagItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected positions, in the order they were selected. */
    public List<Integer> getSelected() {
        // Returns a copy, so callers and listeners cannot change the internal list.
        return new ArrayList<>(selected);
    }

    /** Deselects all tags without telling the listener. */
    public void clearSelect() {
        for (int position : selected) {
            getChildAt(position).setSelected(false);
        }
        selected.clear();
    }

    private void onTagClick(int position) {
        if (listener != null) {
            // The click is reported before any selection rule, even when selectMode is 0 or the
            // tap is refused.
            listener.onItemClick(position);
        }
        if (selectMode <= 0) {
            return;
        }
        // Boxed so that contains and remove match by value; remove with an int would treat it as
        // an index instead.
        Integer boxed = position;
        // Tapping a selected tag always deselects it, whatever the mode.
        if (selected.contains(boxed)) {
            selected.remove(boxed);
            getChildAt(position).setSelected(false);
            if (listener != null) {
                listener.onSelected(false, position, getSelected());
            }
            return;
        }
        // At the limit, mode 1 silently clears the old selection and the new tag takes its place,
        // while larger modes refuse the tap. For example, in mode 3 with 0, 2 and 5 selected,
        // tapping 7 calls onCanNotSelectMore and selects nothing.
        if (selected.size() >= selectMode) {
            if (selectMode != 1) {
                if (listener != null) {
                    listener.onCanNotSelectMore(false, position, getSelected());
                }
                return;
            }
            // clearSelect does not notify, so the listener hears only onSelected(true) for the new
            // tag below.
            clearSelect();
        }
        selected.add(boxed);
        getChildAt(position).setSelected(true);
        if (listener != null) {
            listener.onSelected(true, position, getSelected());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The row width available inside padding; with an UNSPECIFIED width the rows never wrap.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so a tag wider than the row still gets
            // a row of its own. With max 300 and spacing 24, a row of 250 plus a 40-wide tag needs
            // 314, so the tag starts a new row.
            if (rowWidth > 0 && rowWidth + spacing + w > maxWidth) {
                widest = Math.max(widest, rowWidth);
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            // Spacing is added only between tags, never before the first tag of a row.
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        widest = Math.max(widest, rowWidth);
        height += rowHeight;
        // resolveSize honours an EXACTLY or AT_MOST spec and uses the content size as it is when
        // unspecified.
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge inside padding, measured from this view's own left.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure: x past the left padding means the row already has a
            // tag, and x already includes the spacing after the previous tag.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // Rows stack by the tallest tag of the finished row plus spacing, and shorter tags
                // sit at the top of their row.
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
