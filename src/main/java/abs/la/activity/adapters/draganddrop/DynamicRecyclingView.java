package abs.la.activity.adapters.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place while dragging is allowed: a long press
 * (startMoveById) picks a row up, moving the finger over other rows swaps it with them one by
 * one, and letting go calls the DropListener.
 */
public class DynamicRecyclingView extends ListView {

	private boolean dragAllowed;
	private HoverOperation mHoverOperation;
	private DropListener dropListener;
	/** Position of the row being dragged, or INVALID_POSITION when none is. */
	private int mobilePosition = INVALID_POSITION;
	private boolean moved;

	public DynamicRecyclingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public boolean isDragAllowed() {
		return dragAllowed;
	}

	public void setDragAllowed(boolean dragAllowed) {
		this.dragAllowed = dragAllowed;
		if (!dragAllowed) {
			mobilePosition = INVALID_POSITION;
		}
	}

	public void setHoverOperation(HoverOperation hoverOperation) {
		this.mHoverOperation = hoverOperation;
	}

	public HoverOperation getHoverOperation() {
		return mHoverOperation;
	}

	/**
	 * Picks up the row with this stable id; nothing happens while dragging is not allowed.
	 */
	public void startMoveById(long id) {
		if (!dragAllowed || mHoverOperation == null) {
			return;
		}
		ListAdapter adapter = getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				mobilePosition = i;
				moved = false;
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mobilePosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) event.getX(), (int) event.getY());
			if (target != INVALID_POSITION && target != mobilePosition) {
				// One step at a time, so every row passed over moves up or down by one.
				int step = target > mobilePosition ? 1 : -1;
				while (mobilePosition != target) {
					mHoverOperation.swap(mobilePosition, mobilePosition + step);
					mobilePosition += step;
				}
				moved = true;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				setItemChecked(mobilePosition, true);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mobilePosition = INVALID_POSITION;
			// The list view still follows the gesture that began with the long press.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (moved && dropListener != null) {
				dropListener.onDrop();
			}
			return true;
		default:
			return true;
		}
	}
}
