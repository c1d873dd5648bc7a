/*
 * Holds text that MenuScreen compares, ignoring case, with actor characterName values.
 */
package unnamed;

public final class Tag {
	public String text;
}
