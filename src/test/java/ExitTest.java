/*
 * Checks that exit on the game shows a form titled More Fun Games!, and that exit on that form
 * ends the MIDlet: the instance is cleared, the loop stops and the music player is closed.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void exitShowsMoreFunGamesWhoseExitEndsTheMidlet() throws Exception {
    // With music on, newGame starts a player whose closing can be checked.
    TankCanvas.musicOn = true;
    TankCanvas game = Emulator.start();
    GameMidlet midlet = GameMidlet.instance;
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.commandAction( midlet.exitCommand, game ); // the soft key on the game
    Form more = ( Form )Emulator.shown( midlet );
    assertEquals( "More Fun Games!", more.getTitle() );
    display.commandAction( midlet.exitCommand, more );
    assertNull( GameMidlet.instance );
    assertFalse( game.running );
    assertEquals( Player.CLOSED, game.music.player.getState() );
  }
}
