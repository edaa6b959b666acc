/*
 * Keeps one byte record per named RMS record store. createRecordStore makes a store holding a
 * single zero-filled record of the given size, and writeRecord and readRecord replace or fetch
 * record 1. exists counts a store as present only if it opens and holds at least one record, and
 * the other methods check it first. Failures come back as -1, false or null rather than as
 * exceptions.
 */
package Mail;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
	/**
	 * Returns -1 for size 0 or a failure, 0 when the store already exists (left unchanged), and 1
	 * when it is created.
	 */
	public static int createRecordStore(String name, int size) {
		if (size == 0)
			return -1;
		if (exists(name)) {
			return 0;
		}
		byte[] record = new byte[size];
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(record, 0, size);
			rs.closeRecordStore();
		} catch (Exception e) {
			close(rs);
			return -1;
		}
		return 1;
	}

	public static boolean exists(String name) {
		boolean result = true;
		try {
			RecordStore rs = RecordStore
					.openRecordStore(name, false);
			if (rs.getNumRecords() == 0)
				result = false;
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		if (!result) {
			return false;
		}
		return true;
	}

	public static boolean writeRecord(String name, byte[] data) {
		if (!exists(name)) {
			return false;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore
					.openRecordStore(name, false);
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			close(rs);
			return false;
		}
		return true;
	}

	/**
	 * Closes a store that a failed write left open; rs is null when the store did not open.
	 */
	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static byte[] readRecord(String name) {
		if (!exists(name)) {
			return null;
		}
		byte[] data = null; 
		try {
			RecordStore rs = RecordStore
					.openRecordStore(name, false);
			data = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (Exception e) {
			return null;
		}
		return data;
	}
}
