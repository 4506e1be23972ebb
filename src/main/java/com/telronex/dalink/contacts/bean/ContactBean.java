/*
 * Plain mutable holder used both for phone-book entries and for call-log records; every field
 * starts null or 0 and is set only through its setter.
 */
package com.telronex.dalink.contacts.bean;

/**
 * 联系人 / 通话记录
 */
public class ContactBean {

	private String name;

	private String number;

	/**
	 * Call time as shown: HH:mm for today, dd/MM/yy before.
	 */
	private String time;

	/**
	 * CallLog.Calls type of a call record.
	 */
	private int type;

	private String sortkey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
}
