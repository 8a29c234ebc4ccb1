/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves (the served 2.x is
 * another package and needs Jetifier). A small pull-to-refresh layout: one content child, a header above it and an
 * optional footer below it. A pull down on the content (or autoRefresh()) opens the header and calls the
 * OnRefreshListener; finishRefresh() closes it again. Only the members the SDK calls.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** The finger moves the content by this share of its own move. */
    private static final float DRAG_RATE = 0.5f;
    /** The content can be pulled this many header (footer) heights at most. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_DURATION = 250;
    /** Used as the height to reach while a header or footer has not been measured yet. */
    private static final int DEFAULT_HEIGHT_DP = 60;

    /** Set by subclasses; this stand-in draws no edit-mode preview, so nothing reads it. */
    protected boolean mEnablePreviewInEditMode = true;
    /** Set by subclasses; this stand-in loads more only on an explicit pull up, so nothing reads it. */
    protected boolean mEnableAutoLoadMore = true;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;

    /** Where the content stands: > 0 pulled down (header open), < 0 pulled up (footer open). */
    private int mSpinner;
    /** Heights last passed to onInitialized; -1 until measured. */
    private int mHeaderHeight = -1;
    private int mFooterHeight = -1;

    private final int mTouchSlop;
    private float mTouchX;
    private float mTouchY;
    /** 1 while the finger drags the header open, -1 the footer, 0 otherwise. */
    private int mDragging;
    /** A finishRefresh()/finishLoadMore() is waiting for the hold time the header (footer) asked for. */
    private boolean mFinishing;
    private ValueAnimator mAnimator;

    /** The handle headers get in onInitialized. */
    private final RefreshKernel mKernel = new RefreshKernel() {
    };

    private final Runnable mCloseHeaderOrFooter = new Runnable() {
        @Override
        public void run() {
            mFinishing = false;
            // The stub goes from Refreshing or Loading straight to None. SmartRefreshLayout first
            // moves to RefreshFinish or LoadFinish while the header or footer holds.
            setState(RefreshState.None);
            animateSpinner(0);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Replaces the header; its view is added hidden above the content. */
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        mHeaderHeight = -1;
        addEdgeView(header.getView(), mSpinner > 0);
        return this;
    }

    /** Replaces the footer; its view is added hidden below the content. */
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        mFooterHeight = -1;
        addEdgeView(footer.getView(), mSpinner < 0);
        return this;
    }

    public RefreshState getState() {
        return mState;
    }

    /** Opens the header and starts a refresh as a release would; false while not idle or without a header. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || mDragging != 0 || mHeader == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    /** Ends a refresh: the header's onFinish, its hold time, then state None and the header closes. */
    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing && !mFinishing) {
            finish(mHeader.onFinish(this, true));
        }
        return this;
    }

    /** Ends a load-more the same way, for the footer. */
    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading && !mFinishing) {
            finish(mFooter.onFinish(this, true));
        }
        return this;
    }

    private void finish(int holdMillis) {
        if (holdMillis > 0) {
            mFinishing = true;
            postDelayed(mCloseHeaderOrFooter, holdMillis);
        } else {
            mCloseHeaderOrFooter.run();
        }
    }

    private void startRefresh() {
        int height = headerHeight();
        int max = maxDrag(height);
        mHeader.onReleased(this, height, max);
        // The state jumps straight to Refreshing. After a release, SmartRefreshLayout first
        // reports RefreshReleased, and only reaches Refreshing once the header has settled.
        setState(RefreshState.Refreshing);
        mHeader.onStartAnimator(this, height, max);
        animateSpinner(height);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        int height = footerHeight();
        int max = maxDrag(height);
        mFooter.onReleased(this, height, max);
        setState(RefreshState.Loading);
        mFooter.onStartAnimator(this, height, max);
        // No listener learns that loading started. SmartRefreshLayout calls its OnLoadMoreListener
        // at this point, but this stub has no such listener.
        animateSpinner(-height);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    // ---- touch ----

    /**
     * Watches the whole gesture here, so a child that asks not to be intercepted (a WebView does) still lets a pull
     * through once it cannot scroll further that way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                mDragging = 0;
                // Keep the gesture even when no child takes it, so a pull on a passive content works too.
                return super.dispatchTouchEvent(ev) || mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0 && mState == RefreshState.None && ev.getPointerCount() == 1) {
                    float dy = ev.getY() - mTouchY;
                    if (dy > mTouchSlop && mEnableRefresh && mHeader != null && !canContentScroll(-1)) {
                        mDragging = 1;
                    } else if (dy < -mTouchSlop && mEnableLoadMore && mFooter != null && !canContentScroll(1)) {
                        mDragging = -1;
                    }
                    if (mDragging != 0) {
                        // The pull starts where the slop ends; the children lose the gesture.
                        mTouchY += mDragging * mTouchSlop;
                        cancelAnimator();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging != 0) {
                    drag(ev.getY() - mTouchY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) {
                    mDragging = 0;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void drag(float dy) {
        if (mDragging > 0) {
            int height = headerHeight();
            int spinner = (int) Math.min(Math.max(dy, 0f) * DRAG_RATE, maxDrag(height));
            moveSpinner(spinner, true);
            setState(spinner >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int height = footerHeight();
            int spinner = (int) Math.max(Math.min(dy, 0f) * DRAG_RATE, -maxDrag(height));
            moveSpinner(spinner, true);
            // The footer stays in PullUpToLoad however far it is pulled. SmartRefreshLayout
            // switches to ReleaseToLoad past the footer height, as it does for the header with
            // ReleaseToRefresh.
            setState(RefreshState.PullUpToLoad);
        }
    }

    /** Past the header's (footer's) height a refresh (load) starts; short of it everything closes. */
    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.PullUpToLoad && -mSpinner >= footerHeight()) {
            startLoading();
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    /** Whether the content under the finger's down point can still scroll that way (-1 up, 1 down). */
    private boolean canContentScroll(int direction) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (isEdgeView(child) || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (canScroll(child, mTouchX - child.getLeft(), mTouchY - child.getTop(), direction)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, cx, cy, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- moving the content ----

    private void animateSpinner(int to) {
        cancelAnimator();
        if (mSpinner == to) {
            moveSpinner(to, false);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Moves the content, header and footer together; a header (footer) is visible only while open. */
    private void moveSpinner(int spinner, boolean dragging) {
        int old = mSpinner;
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++) {
            // Every header and footer is moved by translation and getSpinnerStyle is never read.
            // SmartRefreshLayout also supports styles that scale the header or keep it fixed
            // behind or in front of the content.
            getChildAt(i).setTranslationY(spinner);
        }
        if (mHeader != null) {
            mHeader.getView().setVisibility(spinner > 0 ? VISIBLE : INVISIBLE);
            if (spinner > 0 || old > 0) {
                int height = headerHeight();
                mHeader.onMoving(dragging, Math.max(spinner, 0) / (float) height, Math.max(spinner, 0), height,
                        maxDrag(height));
            }
        }
        if (mFooter != null) {
            mFooter.getView().setVisibility(spinner < 0 ? VISIBLE : INVISIBLE);
            if (spinner < 0 || old < 0) {
                int height = footerHeight();
                mFooter.onMoving(dragging, Math.max(-spinner, 0) / (float) height, Math.max(-spinner, 0), height,
                        maxDrag(height));
            }
        }
    }

    private int headerHeight() {
        return mHeaderHeight > 0 ? mHeaderHeight : defaultHeight();
    }

    private int footerHeight() {
        return mFooterHeight > 0 ? mFooterHeight : defaultHeight();
    }

    private int defaultHeight() {
        return (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    // ---- children, measure and layout ----

    private void addEdgeView(View view, boolean visible) {
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        view.setVisibility(visible ? VISIBLE : INVISIBLE);
        view.setTranslationY(mSpinner);
        addView(view, params);
    }

    private boolean isEdgeView(View child) {
        return (mHeader != null && child == mHeader.getView()) || (mFooter != null && child == mFooter.getView());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isEdgeView(child)) {
                // A header or footer takes the height it wants.
                measureChild(child, widthMeasureSpec, unbounded);
            } else if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));

        if (mHeader != null && mHeader.getView().getMeasuredHeight() != mHeaderHeight) {
            mHeaderHeight = mHeader.getView().getMeasuredHeight();
            mHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(mHeaderHeight));
        }
        if (mFooter != null && mFooter.getView().getMeasuredHeight() != mFooterHeight) {
            mFooterHeight = mFooter.getView().getMeasuredHeight();
            mFooter.onInitialized(mKernel, mFooterHeight, maxDrag(mFooterHeight));
        }
    }

    /** The content fills the padded area; the header sits just above it, the footer just below (both centred). */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (mHeader != null && child == mHeader.getView()) {
                int left = (width - w) / 2;
                child.layout(left, getPaddingTop() - h, left + w, getPaddingTop());
            } else if (mFooter != null && child == mFooter.getView()) {
                int left = (width - w) / 2;
                int top = height - getPaddingBottom();
                child.layout(left, top, left + w, top + h);
            } else if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
            }
        }
        // An open header (footer) follows its measured height once it is known.
        if ((mAnimator == null || !mAnimator.isRunning()) && !mFinishing) {
            if (mState == RefreshState.Refreshing && mSpinner != headerHeight()) {
                moveSpinner(headerHeight(), false);
            } else if (mState == RefreshState.Loading && mSpinner != -footerHeight()) {
                moveSpinner(-footerHeight(), false);
            }
        }
    }

    /** A move still running jumps to its end. */
    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
