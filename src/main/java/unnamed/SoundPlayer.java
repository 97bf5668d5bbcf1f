/*
 * Plays one of eight MIDI tracks loaded from s_0.mid to s_7.mid, keeping one Player per track and
 * deallocating the others whenever one starts.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer extends Widget {
	private int count;
	private Player[] players;

	public SoundPlayer() {
		count = 0;
		loadPlayers(8);
	}

	public final void loadPlayers(int total) {
		if (total <= 0) return;
		try {
			players = new Player[total];
			for (int i=0;i<total;i++) {
				try {
					InputStream buffer = this.getClass().getResourceAsStream("/s_"+i+".mid");
					players[i] = Manager.createPlayer(buffer,"audio/midi");
				} catch (Exception e) {
					// A track that fails to load stays null; realize then throws and is ignored.
					players[i] = null;
				}
				try { players[i].realize(); } catch (Exception e) {}
			}
			count = total;
		} catch (Exception e) {
			count = 0; players = null;
		}
	}

	public final void play(int id, int repeat) {
		// Returns before stop(), so a playing track keeps running while disabled.
		if (!super.enabled) return;
		stop();
		if (id >= count) return;
		if (players[id] == null) return;
		for (int i=0;i<count;i++) {
			if (players[i] != null) {
				if (i == id) {
					if (players[i].getState() == Player.STARTED) {
						try { players[i].stop(); } catch (Exception e) {}
					}
				} else {
					try { players[i].deallocate(); } catch (Exception e) {}
				}
			}
		}
		if (players[id].getState() < Player.PREFETCHED) {
			try { players[id].prefetch(); } catch (Exception e) {}
		}
		try { players[id].setMediaTime(0); } catch(Exception e) {}
		// repeat 0 becomes -1, which MMAPI treats as endless looping.
		try { players[id].setLoopCount(repeat==0?-1:repeat); } catch(Exception e) {}
		try { players[id].start(); } catch (Exception e) {}
	}
	public final void stop() {
		for (int i=0;i<count;i++) { 
			if (players[i] != null) { try { players[i].stop(); } catch (Exception e) {} }
		}
	}
}
