/*
 * Carries a short code and an optional payload, as passed to GameMain.postEvent.
 */
package unnamed;

public final class Event {
	public short code;
	public Object payload;

	public Event(short code) {
		this.code = code;
	}

	public Event(short code, Object payload) {
		this.code = code;
		this.payload = payload;
	}
}
