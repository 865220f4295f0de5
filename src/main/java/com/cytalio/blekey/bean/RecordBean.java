package com.cytalio.blekey.bean;

import java.util.List;

/**
 * The records read from the key by readKeyRecords.
 */
public class RecordBean {
	/**
	 * After clearRecords this list is empty. With readKeyRecords(false) it holds only the records
	 * not read before.
	 */
	private List<RecordInfo> records;

	public RecordBean(List<RecordInfo> records) {
		this.records = records;
	}

	public List<RecordInfo> getRecords() {
		return records;
	}
}
