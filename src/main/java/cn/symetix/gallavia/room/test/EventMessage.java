package cn.symetix.gallavia.room.test;

/**
 * An in-process event of the live room (posted on EventBus): a view message names the view id
 * that was acted on (e.g. R.id.btn_down_mic) and may carry an object for it.
 */
public class EventMessage {

	public enum EventMessageType {
		ViewMessage
	}

	public EventMessageType mType;
	public int mViewId;
	public Object mObject;

	public EventMessage(EventMessageType type, int viewId) {
		this.mType = type;
		this.mViewId = viewId;
	}

	public EventMessage(EventMessageType type, int viewId, Object object) {
		this(type, viewId);
		this.mObject = object;
	}
}
