/*
 * Stand-in for the Baidu location SDK's LocationClientOption, not the real library.
 * Mode and coordinate type are accepted but change nothing: fixes come from Android as they are.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Baidu's LocationMode also has Battery_Saving and Device_Sensors; this stub has
		 * Hight_Accuracy only.
		 */
		Hight_Accuracy
	}

	private boolean openGps;

	private int scanSpan;

	private boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 there is a single fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	boolean isOpenGps() {
		return openGps;
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
