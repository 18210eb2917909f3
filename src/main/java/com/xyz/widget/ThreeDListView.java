package com.xyz.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Vertical list of the adapter's rows, each drawn tilted in 3D by its distance from the middle
 * of the view. A drag scrolls it, a fling runs on the ItemEffect, a tap is an item click, and
 * every layout that shows the last row tells the OnReachEndListener.
 */
public class ThreeDListView extends AdapterView<ListAdapter> {

	/** Largest tilt in degrees, for a row at the top or bottom edge. */
	private static final float MAX_ANGLE = 30f;
	/** Speed (px/s) under which a fling counts as stopped. */
	private static final float SETTLE_SPEED = 10f;

	private ListAdapter adapter;
	private ItemEffect effect;
	private OnReachEndListener reachEndListener;
	/** Row views by adapter position. */
	private ArrayList rows = new ArrayList();
	private boolean dirty;
	/** How far the content is scrolled up, in pixels. */
	private int offset;
	private int contentHeight;

	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();

	private VelocityTracker tracker;
	private int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rows are rebuilt on the next layout, not here.
			dirty = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			effect.update(AnimationUtils.currentAnimationTimeMillis());
			// Once settled the offset is clamped to 0..maxOffset, so the list never rests out of
			// range.
			if (effect.isSettled(SETTLE_SPEED, 1f)) {
				scrollToOffset(Math.max(0, Math.min(maxOffset(), Math.round(effect.getPosition()))));
			} else {
				// While moving, the offset may leave the range; ItemEffect pulls it back.
				scrollToOffset(Math.round(effect.getPosition()));
				postOnAnimation(this);
			}
		}
	};

	public ThreeDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setItemEffect(ItemEffect effect) {
		this.effect = effect;
	}

	public void setOnReachEndListener(OnReachEndListener l) {
		reachEndListener = l;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null.
		adapter.registerDataSetObserver(observer);
		// A fling over the old content stops and the list returns to the top.
		removeCallbacks(flingStep);
		removeAllViewsInLayout();
		rows.clear();
		offset = 0;
		dirty = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dirty) {
			dirty = false;
			removeAllViewsInLayout();
			ArrayList old = rows;
			rows = new ArrayList();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each position is offered its previous view as convertView; a view is built for
				// every row, on screen or not.
				rows.add(adapter.getView(i, i < old.size() ? (View) old.get(i) : null, this));
			}
		}
		// Every row is measured, off screen too, so contentHeight covers the whole list.
		for (int i = 0; i < rows.size(); i++) {
			((View) rows.get(i)).measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		placeRows();
	}

	/**
	 * Lays out the rows at the current offset, attaching those on screen (in adapter order) and
	 * dropping the others; calls onReachEnd when the last row is on screen.
	 */
	private void placeRows() {
		int top = -offset;
		int index = 0;
		boolean lastShown = false;
		for (int i = 0; i < rows.size(); i++) {
			View row = (View) rows.get(i);
			int bottom = top + row.getMeasuredHeight();
			if (bottom > 0 && top < getHeight()) {
				if (row.getParent() == null) {
					// index counts the rows attached so far, so children stay in adapter order.
					addViewInLayout(row, index, new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT), true);
				}
				index++;
				row.layout(0, top, getWidth(), bottom);
				// True only when the last visible row is the adapter's last one.
				lastShown = i == rows.size() - 1;
			} else if (row.getParent() == this) {
				removeViewInLayout(row);
			}
			top = bottom;
		}
		// top has ended at the sum of all row heights minus offset.
		contentHeight = top + offset;
		invalidate();
		// Fires on every placement while the last row shows, so it repeats during drags and
		// flings.
		if (lastShown && reachEndListener != null) {
			reachEndListener.onReachEnd();
		}
	}

	private void scrollToOffset(int y) {
		offset = y;
		placeRows();
	}

	private int maxOffset() {
		return Math.max(0, contentHeight - getHeight());
	}

	/**
	 * Tilts the row around its centre: the farther from the middle of the view, the more it leans
	 * and the smaller it gets.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float centerX = getWidth() / 2f;
		float centerY = (child.getTop() + child.getBottom()) / 2f;
		// -1 at the top edge, 0 in the middle, 1 at the bottom, clamped for rows partly off
		// screen: in an 800 px view a row centred at 600 gives 0.5, a 15° tilt and scale 0.95.
		float distance = Math.max(-1f, Math.min(1f, (centerY - getHeight() / 2f) / (getHeight() / 2f)));
		camera.save();
		camera.rotateX(-distance * MAX_ANGLE);
		matrix.reset();
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin first makes the rotation turn about the row's centre.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		float scale = 1f - Math.abs(distance) * 0.1f;
		matrix.postScale(scale, scale, centerX, centerY);
		// Save and restore keep the matrix to this child alone.
		canvas.save();
		canvas.concat(matrix);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}

	/** A drag past the touch slop takes the gesture from the rows. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Decided before track, which clears dragging on ACTION_UP.
		boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP && !dragging;
		track(ev);
		if (tap) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
					// rows gives the adapter position; a child's index does not, since off-screen
					// rows are detached.
					int position = rows.indexOf(child);
					performItemClick(child, position, adapter.getItemId(position));
					break;
				}
			}
		}
		// Returns true so the rest of the gesture arrives, even over empty space.
		return true;
	}

	/**
	 * Follows the gesture: a drag scrolls, its release flings. Returns whether it is a drag.
	 */
	private boolean track(MotionEvent ev) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(flingStep);
			tracker.clear();
			tracker.addMovement(ev);
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			tracker.addMovement(ev);
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				// lastY restarts here so the slop distance is not scrolled in one jump.
				lastY = y;
			}
			if (dragging) {
				// Only whole pixels scroll and lastY keeps the rest: lastY 100 and y 97.6 give dy
				// 2 and lastY 98, leaving 0.4 for the next move.
				int dy = Math.round(lastY - y);
				// A drag is not clamped; the fling on release pulls the offset back, so an
				// ItemEffect must be set before a drag ends.
				scrollToOffset(offset + dy);
				lastY -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.addMovement(ev);
			if (dragging) {
				tracker.computeCurrentVelocity(1000);
				// Negated: a finger moving up has negative velocity but raises the offset.
				fling(-tracker.getYVelocity());
			}
			dragging = false;
			break;
		}
		return dragging;
	}

	/** A list that has left the window stops its fling, so it lays out and asks for nothing more. */
	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flingStep);
		super.onDetachedFromWindow();
	}

	private void fling(float velocity) {
		effect.setMinPosition(0);
		// The limits come from the content height at release.
		effect.setMaxPosition(maxOffset());
		// Same clock as the updates in flingStep.
		effect.start(offset, velocity, AnimationUtils.currentAnimationTimeMillis());
		postOnAnimation(flingStep);
	}
}
