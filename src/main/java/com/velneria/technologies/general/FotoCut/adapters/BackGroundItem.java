package com.velneria.technologies.general.FotoCut.adapters;

import com.velneria.technologies.general.FotoCut.R;

/**
 * One entry of a background list: its name and index. The static indexes name the kinds of
 * background.
 */
public class BackGroundItem {
	public static int gallery = 0;
	public static int source = 1;
	public static int original = 2;
	public static int cartoon = 3;
	public static int pureColor = 4;

	/**
	 * Ordered by the indexes above: entry i names background kind i, so a new kind needs its
	 * string at the matching position.
	 */
	private static final int[] NAMES = { R.string.photo, R.string.source, R.string.original, R.string.cute,
			R.string.pure };

	/** String id of the name of the background kind at this index. */
	public static int getBackgroundName(int index) {
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return NAMES[index];
	}

	private String name;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
