package com.obvovel.util;

import java.util.TreeMap;

/**
 * A cache of at most capacity entries, found by their compareTo order. When full, the entry
 * used least recently is dropped.
 */
public class Cache<T extends Cachable> {

	private final int capacity;
	/**
	 * The two maps are kept in step: lastUse finds an entry's last use, and byUse orders entries
	 * by it, so its first key is the least recently used entry.
	 */
	private final TreeMap<T, Long> lastUse = new TreeMap<T, Long>();
	private final TreeMap<Long, T> byUse = new TreeMap<Long, T>();
	private long clock;

	public Cache(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * @return the cached entry equal to key; on a miss, key itself after key.getItem() filled
	 *         it (it is then cached if getItem returned 0)
	 */
	public synchronized T lookup(T key) {
		Long used = lastUse.get(key);
		T entry;
		if (used != null) {
			// Taken out here and put back below under a new clock value.
			entry = byUse.remove(used);
		} else {
			if (key.getItem() != 0) {
				return key;
			}
			entry = key;
			if (lastUse.size() >= capacity) {
				// Evicts the smallest clock value, which is the least recently used entry.
				lastUse.remove(byUse.pollFirstEntry().getValue());
			}
		}
		clock++;
		lastUse.put(entry, clock);
		byUse.put(clock, entry);
		return entry;
	}
}
