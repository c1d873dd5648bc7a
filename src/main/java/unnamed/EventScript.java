/*
 * Runs a list of scripted commands that change shared game state. Each Record's kind picks an
 * action, and its value indexes one of GameMain's tables of groups, trigger states, scripts or
 * actors. Scripts in the room table switch one another on and off through the enabled and active
 * flags, and enabled gates activation. After the loop, execute reports whether the script ended
 * the turn, handed control to a group, or did neither.
 */
package unnamed;

import java.util.Vector;

public final class EventScript {

    public Vector commands;
    public short kind;
    public boolean active, done, enabled;
    public short target;
    /**
     * Static, so every script shares it; each kind-15 record overwrites it, leaving the value of
     * the last one run.
     */
    public static short lastResult;

    public EventScript() {
        this.commands = new Vector();
    }

    /**
     * Every record is applied in list order before the result is chosen: 15 if any kind-15 record
     * ran, else 0 if any kind-0 record ran, else -1. Unknown kinds are skipped.
     */
    public final byte execute() {
        Group g = null;
        boolean endTurn = false;

        for (int i = 0; i < this.commands.size(); i++) {

            Record r;
            // Kind 0 refreshes a group and remembers it, and the last such record wins: values 2
            // then 5 leave group 5 to be handed over.
            if ((r = (Record) this.commands.elementAt(i)).kind == 0) {
                (g = (Group) GameMain.sequenceTable_.elementAt(r.value)).refreshFlags();
            } else if (r.kind == 1) {
                ((TriggerState) GameMain.itemTable_.elementAt(r.value)).state = true;
            } else if (r.kind == 2) {
                ((TriggerState) GameMain.itemTable_.elementAt(r.value)).state = false;
            } else if (r.kind == 10) {
                ((EventScript) GameMain.roomTable_.elementAt(r.value)).enabled = true;
            } else if (r.kind == 11) {
                ((EventScript) GameMain.roomTable_.elementAt(r.value)).enabled = false;
            } else if (r.kind == 3) {
                EventScript e;
                // A disabled script is left inactive, so a kind-10 record must enable it before
                // kind 3 has any effect.
                if ((e = (EventScript) GameMain.roomTable_.elementAt(r.value)).enabled) {
                    e.active = true;
                }
            } else if (r.kind == 4) {
                ((EventScript) GameMain.roomTable_.elementAt(r.value)).active = false;
            } else if (r.kind == 12) {
                // A value of -1 turns the record into a no-op instead of indexing the actor table.
                if (r.value != -1) {
                    Actor a;
                    (a = (Actor) GameMain.actorTable_.elementAt(r.value)).shown = true;
                    // actors of the same group sharing the link key are shown together
                    if (a.linkKey != null) {
                        Group g2 = (Group) GameMain.sequenceTable_.elementAt(a.groupIndex);

                        // Only the actor's own group is scanned, so linked actors in other groups
                        // keep their state.
                        for (int seq = 0; seq < g2.visibleIds.length; seq++) {
                            Actor a2;
                            if ((a2 = (Actor) GameMain.actorTable_.elementAt(g2.visibleIds[seq])) != a
                                    && a2.linkKey != null && a2.linkKey.equals(a.linkKey)) {
                                a2.shown = true;
                            }
                        }
                    }
                }
            } else if (r.kind == 13) {
                if (r.value != -1) {
                    Actor a;
                    (a = (Actor) GameMain.actorTable_.elementAt(r.value)).shown = false;
                    if (a.linkKey != null) {
                        Group g2 = (Group) GameMain.sequenceTable_.elementAt(a.groupIndex);

                        for (int seq = 0; seq < g2.visibleIds.length; seq++) {
                            Actor a2;
                            if ((a2 = (Actor) GameMain.actorTable_.elementAt(g2.visibleIds[seq])) != a
                                    && a2.linkKey != null && a2.linkKey.equals(a.linkKey)) {
                                a2.shown = false;
                            }
                        }
                    }
                }
            } else if (r.kind == 8) {
                // Deactivates the group's option scripts without touching its actors; kind 14
                // hides the actors, and kind 9 does both.
                Group g2 = (Group) GameMain.sequenceTable_.elementAt(r.value);

                for (int val2 = 0; val2 < g2.optionIds.length; val2++) {
                    ((EventScript) GameMain.roomTable_.elementAt(g2.optionIds[val2])).active = false;
                }
            } else if (r.kind == 14) {
                Group g2 = (Group) GameMain.sequenceTable_.elementAt(r.value);

                for (int val2 = 0; val2 < g2.visibleIds.length; val2++) {
                    ((Actor) GameMain.actorTable_.elementAt(g2.visibleIds[val2])).shown = false;
                }
            } else if (r.kind == 9) {
                Group g2 = (Group) GameMain.sequenceTable_.elementAt(r.value);

                for (int seq = 0; seq < g2.optionIds.length; seq++) {
                    ((EventScript) GameMain.roomTable_.elementAt(g2.optionIds[seq])).active = false;
                }

                for (int val2 = 0; val2 < g2.visibleIds.length; val2++) {
                    ((Actor) GameMain.actorTable_.elementAt(g2.visibleIds[val2])).shown = false;
                }
            } else if (r.kind == 15) {
                lastResult = r.value;
                endTurn = true;
            }
        }

        // Ending the turn takes priority: even after a kind-0 record, the current sequence stays
        // unchanged and event 38 is not posted, although that group's flags were already
        // refreshed.
        if (endTurn) {
            return 15;
        } else if (g != null) {
            GameMain.currentSequence_ = g;
            GameMain.postEvent(new Event((short) 38));
            return 0;
        } else {
            return -1;
        }
    }
}
