/*
 * Pairs a byte kind with a short value and holds data only.
 */
package unnamed;

public final class Record {
	public byte kind;
	public short value;
}
