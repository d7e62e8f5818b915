/*
 * Lays sections out flat: each section takes getCountForSection + 1 list positions, with its
 * header first. The final methods turn a list position into a section and an index within it by
 * walking the sections from the start, using -1 to mark the header. They then route items and
 * headers to the subclass methods. For sections of 2 and 3 items, position 0 is a header, 1-2 are
 * items, 3 is a header and 4-6 are items.
 */
package com.lz.frame.widget.pinnedheaderview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list of sections, each a header row followed by its items. Subclasses work with (section,
 * position in section); this maps them onto list positions.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public int getItemViewType(int section, int position) {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		// A header row has no item, so it gets null here and -1 as its id.
		return pos < 0 ? null : getItem(section, pos);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		return pos < 0 ? -1 : getItemId(section, pos);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		if (pos < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, pos, convertView, parent);
	}

	/**
	 * Item types come first, then the header type, so a header row never gets an item's view.
	 */
	@Override
	public final int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		int pos = getPositionInSectionForPosition(position);
		if (pos < 0) {
			// With 2 item types, items use 0 and 1 and headers use 2, for 3 types in all.
			return getItemViewTypeCount();
		}
		return getItemViewType(section, pos);
	}

	@Override
	public final int getViewTypeCount() {
		return getItemViewTypeCount() + 1;
	}

	public final int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return i;
			}
			start = end;
		}
		// A position past the end falls back to section 0.
		return 0;
	}

	/**
	 * The item's index in its section, or -1 for the section's header row.
	 */
	public final int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				// In the 2-and-3 example, section 1 starts at 3, so position 4 gives 4 - 3 - 1 =
				// 0, the first item. Position 3 gives -1, the header.
				return position - start - 1;
			}
			start = end;
		}
		// Past the end this returns 0, so such a position reads as item 0 of section 0 rather than
		// as a header.
		return 0;
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}
}
