/*
 * Stand-in for the NIFTY Cloud mobile backend SDK, which no registry serves: a row of a class.
 * The server is the in-memory list `server`; a save stores a copy there (or updates the fields
 * given of the row with its objectId), gives a new row its objectId and stamps createdAt/updatedAt. While `offline` is set every call fails.
 */
package com.nifty.cloud.mb;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMBObject {
	public static final List<NCMBObject> server = new ArrayList<>();
	public static boolean offline;
	private static int lastId;

	final String className;
	final Map<String, Object> data = new HashMap<>();
	private String objectId;
	private Date createdAt;
	private Date updatedAt;

	public NCMBObject(String className) {
		this.className = className;
	}

	NCMBObject copy() {
		NCMBObject obj = new NCMBObject(className);
		obj.data.putAll(data);
		obj.objectId = objectId;
		obj.createdAt = createdAt;
		obj.updatedAt = updatedAt;
		return obj;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	Object get(String key) {
		return key.equals("objectId") ? objectId : data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		return (int) getLong(key);
	}

	public long getLong(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(data.get(key));
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Saves and calls back before returning, where the SDK runs the request on a background
	 * thread.
	 */
	public void saveInBackground(SaveCallback callback) {
		if (offline) {
			callback.done(new NCMBException("offline"));
			return;
		}
		updatedAt = new Date();
		synchronized (server) {
			if (objectId == null) {
				objectId = String.format("obj%08d", ++lastId);
				createdAt = updatedAt;
			}
			NCMBObject stored = server.stream().filter(row -> row.objectId.equals(objectId)).findFirst().orElse(null);
			if (stored == null) {
				server.add(copy());
			} else {
				// An update changes only the fields given
				stored.data.putAll(data);
				stored.updatedAt = updatedAt;
			}
		}
		callback.done(null);
	}
}
