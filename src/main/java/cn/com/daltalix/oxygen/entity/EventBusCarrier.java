/*
 * Mutable message object holding an event type string, two integer min/max pairs and a payload of
 * any type, all read and set through getters and setters. Nothing checks that a min is not above
 * its max.
 */
package cn.com.daltalix.oxygen.entity;

public class EventBusCarrier {
	private String eventType;
	// 血氧区间
	private int xueYangMin;
	private int xueYangMax;
	// 脉搏
	private int maiBoMin;
	private int maiBoMax;

	/**
	 * Untyped payload; readers must cast it to whatever type the sender stored.
	 */
	private Object object;

	public String getEventType() {
		return eventType;
	}

	public int getMaiBoMax() {
		return maiBoMax;
	}

	public int getMaiBoMin() {
		return maiBoMin;
	}

	public Object getObject() {
		return object;
	}

	public int getXueYangMax() {
		return xueYangMax;
	}

	public int getXueYangMin() {
		return xueYangMin;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setMaiBoMax(int maiBoMax) {
		this.maiBoMax = maiBoMax;
	}

	public void setMaiBoMin(int maiBoMin) {
		this.maiBoMin = maiBoMin;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setXueYangMax(int xueYangMax) {
		this.xueYangMax = xueYangMax;
	}

	public void setXueYangMin(int xueYangMin) {
		this.xueYangMin = xueYangMin;
	}
}
