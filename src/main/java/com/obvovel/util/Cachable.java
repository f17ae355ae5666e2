package com.obvovel.util;

/**
 * An entry of a {@link Cache}: ordered (and found) by its key, and able to fill itself from its
 * source when the cache doesn't hold it yet.
 */
public interface Cachable extends Comparable<Cachable> {

	/**
	 * Fills this entry from its source.
	 * @return 0 if it was filled
	 */
	int getItem();
}
