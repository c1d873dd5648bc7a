/*
 * Plays MIDI music from classpath resources in a fixed number of slots, each keeping a resource
 * name, loop count and optional start media time. load must be called for a slot before play. play
 * creates that slot's player lazily on first use and reuses it afterwards, while muted skips
 * playing entirely. stop halts every player, and release closes them and clears the slots so the
 * next play rebuilds them.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	public Player[] players;
	public String[] resources;
	public int[] loopCounts;
	public long[] mediaTimes;
	public boolean muted;

	public MusicPlayer(int slots) {
		players = new Player[slots];
		resources = new String[slots];
		loopCounts = new int[slots];
		mediaTimes = new long[slots];
	}

	/**
	 * Keeps what a slot plays; -1 loops for ever, a media time of -1 is not set.
	 */
	public final void load(int slot, String resource, int loopCount, long mediaTime) {
		resources[slot] = resource;
		loopCounts[slot] = loopCount;
		mediaTimes[slot] = mediaTime;
	}

	public final void play(int slot) {
		if (muted) {
			return;
		}

		try {
			if (players[slot] == null) {
				// The player is built only once per slot, so a later load for the same slot takes
				// effect only after release.
				players[slot] = Manager.createPlayer(getClass().getResourceAsStream(resources[slot]), "audio/midi");
				players[slot].realize();
				players[slot].setLoopCount(loopCounts[slot]);
				// The start media time is applied only when the player is created.
				if (mediaTimes[slot] != -1L) {
					players[slot].setMediaTime(mediaTimes[slot]);
				}
			}
			players[slot].start();
		} catch (Exception e) {
		} // a phone without sound: the game goes on without music
	}

	public final void stop() {
		for (int i = 0; i < players.length; ++i) {
			// Each player is stopped in its own try, so one failure does not leave the remaining
			// players running.
			try {
				if (players[i] != null) {
					players[i].stop();
				}
			} catch (Exception e) {
			}
		}
	}

	public final void release() {
		for (int i = 0; i < players.length; ++i) {
			if (players[i] != null) {
				players[i].close();
				// Clearing the slot makes the next play create a fresh player.
				players[i] = null;
			}
		}
	}

	public final boolean isPlaying(int slot) {
		// Returns false for a slot that was never played or has been released.
		return (players[slot] != null) && (players[slot].getState() == Player.STARTED);
	}
}
