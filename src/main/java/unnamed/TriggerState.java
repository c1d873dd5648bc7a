/*
 * A boolean flag with an id, which event scripts set and clear.
 */
package unnamed;

public final class TriggerState {

    public short id;
    public boolean state;
}
