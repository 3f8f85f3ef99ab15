/*
 * Pager adapter that makes one fragment per cursor row through the subclass's createFragment and
 * uses the row's _id column as the item id. instantiateItem records each live page's row id in
 * objectIds, and destroyItem drops it. getItemPosition maps that id through positionIds to a
 * current position and reports POSITION_NONE when either lookup misses, so the pager rebuilds that
 * page. With a null cursor the adapter reports zero pages.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorFragmentPagerAdapter extends FragmentPagerAdapter
{
    protected boolean cursorValid;
    protected Cursor cursor;
    protected Context context;
    protected int idColumn;
	/**
	 * Maps a row id to its current position; while this is null, getItemPosition returns
	 * POSITION_NONE for every page.
	 */
	protected SparseIntArray positionIds;
	/**
	 * Keys are live page objects and values are their row ids as Integers.
	 */
	protected HashMap objectIds = new HashMap();

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor)
    {
		super(fm);
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.cursorValid = cursorPresent;
        this.context = context;
        // A non-null cursor without an _id column makes the constructor throw
        // IllegalArgumentException.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		objectIds.remove(object);
		super.destroyItem(container, position, object);
	}

	/**
     * Return number of rows in the cursor
     */
    @Override
    public int getCount()
    {
        return cursorValid ? cursor.getCount() : 0;
    }

    /**
     * Return fragment at position
     */
    @Override
    public Fragment getItem(int position)
    {
        Fragment f = null;
        if (cursorValid)
        {
            // createFragment reads the cursor's current row, so the cursor must be moved first.
            cursor.moveToPosition(position);
            f = createFragment(context, cursor);
        }

        return f;
    }

    /**
     * Return the id of the item at this position,
     * taken from the cursor's _id column
     */
    public long getItemId(int position)
    {
        // Falls back to the position itself when the cursor is invalid or the move fails.
        return cursorValid && cursor.moveToPosition(position) ? cursor.getInt(idColumn) : position;
    }

	@Override
	public int getItemPosition(Object object)
	{
		Integer id = (Integer) objectIds.get(object);
		if (id == null || positionIds == null)
			return POSITION_NONE;

		return positionIds.get(id, POSITION_NONE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (!cursorValid)
			throw new IllegalStateException("this should only be called when the cursor is valid");

		if (!cursor.moveToPosition(position))
			throw new IllegalStateException("couldn't move cursor to position " + position);

		// The row id is read before super.instantiateItem, which may call getItemId or getItem and
		// move the cursor.
		int id = cursor.getInt(idColumn);
		Object object = super.instantiateItem(container, position);
		objectIds.put(object, id);
		return object;
	}

	/**
     * Creates the fragment for the cursor's current row
     */
    public abstract Fragment createFragment(Context context, Cursor cursor);
}
