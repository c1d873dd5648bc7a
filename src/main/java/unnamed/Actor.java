/*
 * Plain holder for one on-screen figure's position, visibility, names and frame-sequence animation
 * state.
 */
package unnamed;

public final class Actor {
	public boolean shown;
	public int positionX;
	public int positionY;
	public String linkKey;
	public String characterName;
	public short[] frameSequence;
	public short spriteId;
	public short groupIndex;
	public boolean animating;
	public int frameIndex;
}
