/*
 * Holds a sequence's option ids into roomTable_ and its visible actor ids. refreshFlags makes each
 * option active only when it is both done and enabled; clearFlags deactivates them all.
 */
package unnamed;

public final class Group {
	public byte index;
	public short[] optionIds;
	public short[] visibleIds;

	public final void refreshFlags() {
		EventScript entry;
		int i;

		for (i = 0; i < optionIds.length; ++i) {
			entry = (EventScript)GameMain.roomTable_.elementAt(optionIds[i]);
			entry.active = entry.done && entry.enabled;
		}
	}

	public final void clearFlags() {
		EventScript entry;
		int i;

		for (i = 0; i < optionIds.length; ++i) {
			entry = (EventScript)GameMain.roomTable_.elementAt(optionIds[i]);
			entry.active = false;
		}
	}
}
