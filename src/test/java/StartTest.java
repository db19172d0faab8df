/*
 * Starts the game through the emulator's splash and checks that the first stage shows on a 300 by
 * 320 screen, with the base, a live player tank and, once the thread has ticked, an enemy.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

  @Test
  public void theSplashLeadsToTheFirstStage() throws Exception {
    TankCanvas game = Emulator.start();
    assertSame( TankCanvas.instance, game );
    assertSame( game, Emulator.shown( GameMidlet.instance ) );
    assertEquals( 300, game.getWidth() );
    assertEquals( 320, game.getHeight() );
    assertEquals( 0, TankCanvas.stage );
    assertEquals( 18, TankCanvas.mapGrid[ 9 ][ 4 ] );
    assertTrue( game.playerTank.alive );
    Thread.sleep( 300 );
    assertTrue( "an enemy came out of a nest", game.tanks[ 1 ].alive );
  }
}
