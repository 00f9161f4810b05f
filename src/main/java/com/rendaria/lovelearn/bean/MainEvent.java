/*
 * Event object carrying one int type code, set through its constructor.
 */
package com.rendaria.lovelearn.bean;

public class MainEvent {
	public int eventType;
	
	public MainEvent(int eventType) {
		super();
		this.eventType = eventType;
	}
	
	

}
