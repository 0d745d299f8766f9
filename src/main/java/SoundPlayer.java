/*
 * Wraps one Mobile Media API Player built from a bundled resource and prefetched at construction;
 * play starts it only when GameCore.musicOn is set and the player is idle, and playerUpdate makes
 * it idle again after a non-looping clip ends.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {

	private boolean looping;

	/**
	 * 2 lets play start the player and 0 blocks restarts; only the end of a non-looping clip sets
	 * it back to 2, so a looping clip starts once per instance.
	 */
	private int state;

	private Player player;

	public SoundPlayer(String path, String contentType,
			boolean loop) {
		this.looping = loop;
		try {
			System.out.println("new Media");
			this.player = Manager.createPlayer(getClass()
					.getResourceAsStream(path), contentType);

			if (loop)
				this.player.setLoopCount(-1);

			this.player.addPlayerListener(this);
			this.player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.state = 2;			
	}

	public final synchronized void play() {
		try {
			if ((GameCore.musicOn) && (this.state == 2)) {
				this.player.start();
				this.state = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final synchronized void playerUpdate(Player source, String event,
			Object data) {
		if (("endOfMedia".equals(event)) && (!this.looping))
			this.state = 2;
	}
}
