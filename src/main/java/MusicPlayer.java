/*
 * Plays one sound resource at a time through the Mobile Media API. play stops and closes the
 * current player and stream, creates a MIDI player for the named resource, then realizes,
 * prefetches, sets the loop count and starts it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

  public InputStream stream = null;
  public Player player = null;
  public String mimeType = "audio/midi";

  private void loadPlayer( String soundName ) {
    try {
      stream = getClass().getResourceAsStream( soundName );
      player = Manager.createPlayer( stream, mimeType );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  public final void stopPlayer() {
    try {
      player.stop();
      player.close();
      stream.close();
    } catch ( Exception ex ) {
    }
  }

  public final void play( String soundName, int loopCount ) {
    stopPlayer();
    loadPlayer( soundName );
    try {
      player.realize();
      player.prefetch();
      player.setLoopCount( loopCount );
      player.start();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
}
