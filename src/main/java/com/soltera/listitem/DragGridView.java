/*
 * Extends GridView with a reorder mode that setReordering turns on and off. While the mode is on,
 * onInterceptTouchEvent claims every gesture from the child views. onTouchEvent then tracks the
 * cell under the finger in dragPosition and asks the adapter for a swap each time the finger
 * crosses into another cell. The adapter must be a GridViewSceneAdapter, because the move step
 * casts to it.
 */
package com.soltera.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The scene grid. In reorder mode it takes every touch for itself: a finger that drags a cell
 * over another swaps the two through GridViewSceneAdapter.exchange, so the cell follows the
 * finger. Clicks and long clicks only happen outside reorder mode.
 */
public class DragGridView extends GridView
{
	private boolean isReordering = false;

	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean isReordering()
	{
		return isReordering;
	}

	public void setReordering(boolean isReordering)
	{
		this.isReordering = isReordering;
		// Dropping any drag in progress means a mode switch in the middle of a gesture cannot swap
		// from an old position.
		dragPosition = INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (isReordering) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isReordering) {
			return super.onTouchEvent(ev);
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition(x, y);
			// Both cells must exist and differ. Moving from cell 2 into cell 5 swaps them and
			// makes 5 the drag position, so sliding on into 6 then swaps 5 and 6.
			if (dragPosition != INVALID_POSITION && target != INVALID_POSITION && target != dragPosition) {
				((GridViewSceneAdapter) getAdapter()).exchange(dragPosition, target);
				dragPosition = target;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		// Returning true for every action in reorder mode keeps the rest of the gesture coming to
		// this view.
		return true;
	}
}
