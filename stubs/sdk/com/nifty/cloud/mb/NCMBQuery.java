/*
 * Stand-in for the NIFTY Cloud mobile backend SDK, which no registry serves: a query on one class
 * of the in-memory server, with equal, greater and less conditions, descending order and a limit.
 * Found rows are copies; a change reaches the server only when saved.
 */
package com.nifty.cloud.mb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions collect as predicates, and rows scans NCMBObject.server under its lock, keeping
 * copies of matching rows of this class. Numbers compare by double value and other values by
 * string. Rows sort descending by each key in the order added, with nulls last. Both calls fail
 * when NCMBObject.offline is set.
 */
public class NCMBQuery<T extends NCMBObject> {
	private final String className;
	private final List<Predicate<NCMBObject>> conditions = new ArrayList<>();
	private final List<String> descending = new ArrayList<>();
	private int limit = 100;

	private NCMBQuery(String className) {
		this.className = className;
	}

	public static <T extends NCMBObject> NCMBQuery<T> getQuery(String className) {
		return new NCMBQuery<>(className);
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}

	public void whereEqualTo(String key, Object value) {
		conditions.add(row -> Objects.equals(row.get(key), value)
				|| row.get(key) != null && value != null && compare(row.get(key), value) == 0);
	}

	public void whereGreaterThan(String key, Object value) {
		conditions.add(row -> row.get(key) != null && compare(row.get(key), value) > 0);
	}

	public void whereLessThan(String key, Object value) {
		conditions.add(row -> row.get(key) != null && compare(row.get(key), value) < 0);
	}

	public void addOrderByDescending(String key) {
		descending.add(key);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	private List<NCMBObject> rows() {
		List<NCMBObject> rows = new ArrayList<>();
		synchronized (NCMBObject.server) {
			for (NCMBObject row : NCMBObject.server) {
				if (row.className.equals(className) && conditions.stream().allMatch(c -> c.test(row))) {
					rows.add(row.copy());
				}
			}
		}
		Comparator<NCMBObject> order = (a, b) -> 0;
		for (String key : descending) {
			order = order.thenComparing((a, b) -> a.get(key) == null ? 1 : b.get(key) == null ? -1 : compare(b.get(key), a.get(key)));
		}
		rows.sort(order);
		return rows;
	}

	@SuppressWarnings("unchecked")
	public void findInBackground(FindCallback<T> callback) {
		if (NCMBObject.offline) {
			callback.done(null, new NCMBException("offline"));
			return;
		}
		List<NCMBObject> rows = rows();
		callback.done((List<T>) new ArrayList<>(rows.subList(0, Math.min(limit, rows.size()))), null);
	}

	public void countInBackground(CountCallback callback) {
		if (NCMBObject.offline) {
			callback.done(0, new NCMBException("offline"));
			return;
		}
		callback.done(rows().size(), null);
	}
}
