/*
 * Starts the game once in the emulator and stops its thread, so each test drives tick(), the key
 * handlers and setGameOver directly and step by step. Before each test the stage is emptied to
 * ground around the base, with no enemy left to spawn, and the game is shown again. lives, power
 * and stage are static, so each test relies on newGame or loadStage to set them.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

  static TankCanvas game;
  static GameMidlet midlet;

  @BeforeClass
  public static void startGame() throws Exception {
    game = Emulator.start();
    midlet = GameMidlet.instance;
    // With running false, run() ends, and only the tests call tick().
    Emulator.pause( game );
  }

  @Before
  public void newGame() {
    Emulator.emptyStage( game );
    // This brings the game back after a test left a name form or another screen shown.
    midlet.display.setCurrent( game );
  }

  /**
   * Ticks until the player's bullet is gone, meaning it has hit something.
   */
  private void fire() throws Exception {
    game.keyPressed( game.getKeyCode( Canvas.FIRE ) );
    Emulator.untilGone( game, game.bullets[ 0 ] );
  }

  @Test
  public void aTickMovesThePlayersTankAndItsBullet() {
    // newGame reloads stage 0's own map, so real nests can spawn enemies.
    game.newGame();
    game.keyPressed( game.getKeyCode( Canvas.UP ) );
    game.tick();
    // The tank starts at y 270 and takes one step of 3.
    assertEquals( 267, game.playerTank.y );
    assertTrue( "an enemy came out of a nest", game.tanks[ 1 ].alive );
    game.keyPressed( game.getKeyCode( Canvas.FIRE ) );
    game.keyReleased( game.getKeyCode( Canvas.UP ) );
    game.tick();
    // After UP is released the tank stays where it is.
    assertEquals( 267, game.playerTank.y );
    assertTrue( game.bullets[ 0 ].alive );
    assertEquals( 261, game.bullets[ 0 ].y );
  }

  @Test
  public void clearedStagesLeadToTheNextAndTheLastEndsTheGame() throws Exception {
    TankCanvas.power = 1;
    game.enemiesLeft = 1; // the stage's last enemy
    // A kind 3 enemy at column 2, row 7, straight above the player's tank at x 60.
    Emulator.enemy( game, 3, 60, 210, 0 );
    fire();
    // countKilled(3) adds 3 * 100.
    assertEquals( 300, game.score );
    assertEquals( 1, TankCanvas.stage );
    // loadStage resets neither power nor lives, so both carry into the next stage.
    assertEquals( 1, TankCanvas.power );
    assertEquals( 3, TankCanvas.lives );
    assertEquals( 17, TankCanvas.mapGrid[ 0 ][ 0 ] );

    // With one nest left, breaking the nest at row 7 clears the stage; row 8 is made ground so the
    // bullet can reach it.
    game.nests = 1; // the stage's last nest
    TankCanvas.mapGrid[ 7 ][ 2 ] = 17;
    TankCanvas.mapGrid[ 8 ][ 2 ] = 1;
    fire();
    assertEquals( 2, TankCanvas.stage );

    game.loadStage( 17 );
    game.enemiesLeft = 1;
    TankCanvas.mapGrid[ 7 ][ 2 ] = TankCanvas.mapGrid[ 8 ][ 2 ] = 1;
    Emulator.enemy( game, 1, 60, 210, 0 );
    fire();
    assertTrue( game.over );
    assertEquals( 17, TankCanvas.stage );
  }

  @Test
  public void theGameEndsWhenTheBaseIsHitOrNoLifeIsLeft() throws Exception {
    // An enemy at column 4, row 7, facing down, fires at the base at column 4, row 9.
    Emulator.enemy( game, 1, 120, 210, 1 ).fire( ( byte )2 );
    Emulator.untilGone( game, game.bullets[ 1 ] );
    assertEquals( -8, TankCanvas.mapGrid[ 9 ][ 4 ] );
    assertTrue( game.over );

    Emulator.emptyStage( game );
    TankCanvas.power = 3;
    // The player's tank at row 8 is in the path of a shot from the enemy at row 5. The hit costs a
    // life and the power, and the tank is put back at y 270.
    game.playerTank.y = 240;
    Emulator.enemy( game, 1, 60, 150, 1 ).fire( ( byte )2 );
    Emulator.untilGone( game, game.bullets[ 1 ] );
    assertEquals( 2, TankCanvas.lives );
    assertEquals( 0, TankCanvas.power );
    assertTrue( game.playerTank.alive );
    assertEquals( 270, game.playerTank.y );
    assertFalse( game.over );

    // With one life left, the next hit ends the game.
    TankCanvas.lives = 1;
    Emulator.enemy( game, 1, 60, 180, 1 ).fire( ( byte )2 );
    Emulator.untilGone( game, game.bullets[ 1 ] );
    assertEquals( 0, TankCanvas.lives );
    assertTrue( game.over );
  }

  @Test
  public void powerUpsDropShieldArmFortifyAndLeave() throws Exception {
    // A kind 2 enemy drops the power-up where it died.
    Emulator.enemy( game, 2, 60, 210, 0 ); // armed
    fire();
    assertTrue( game.powerUp.alive );
    assertEquals( 60, game.powerUp.x );
    assertEquals( 210, game.powerUp.y );

    // Moving the power-up onto the player's tank at x 60, y 270 lets one tick pick it up.
    game.powerUp.kind = 0; // the shield, driven over
    game.powerUp.y = 270;
    game.tick();
    assertTrue( game.shield[ 0 ] );
    Emulator.enemy( game, 1, 60, 180, 1 ).fire( ( byte )2 );
    Emulator.untilGone( game, game.bullets[ 1 ] );
    assertTrue( game.playerTank.alive );
    assertEquals( 3, TankCanvas.lives );

    // Power goes 0, then 1, then 3.
    game.applyPowerUp( ( byte )1 );
    assertEquals( 1, TankCanvas.power );
    game.applyPowerUp( ( byte )1 );
    assertEquals( 3, TankCanvas.power );
    Emulator.enemy( game, 1, 60, 150, 1 ).fire( ( byte )2 ); // a powered bullet shoots the enemy's down
    fire();
    assertEquals( 3, game.bullets[ 0 ].kind );
    assertTrue( game.tanks[ 1 ].alive );

    // The base at row 9 has no row below it, so only five cells turn to steel.
    game.applyPowerUp( ( byte )2 );
    int[][] grid = TankCanvas.mapGrid;
    assertEquals( 18, grid[ 9 ][ 4 ] );
    int[] around = { grid[ 8 ][ 3 ], grid[ 8 ][ 4 ], grid[ 8 ][ 5 ], grid[ 9 ][ 3 ], grid[ 9 ][ 5 ] };
    for ( int i = 0; i < around.length; i++ ) {
      assertEquals( -11, around[ i ] );
    }

    // Moved away from the tank with its timers reset, the power-up is gone on the first tick after
    // 10 s.
    game.powerUp.hit = false; // one left alone
    game.powerUp.x = 240;
    game.powerUp.resetTimers();
    Thread.sleep( 10100 );
    game.tick();
    assertFalse( game.powerUp.alive );
  }

  @Test
  public void aScoreThatMakesTheTableAsksTheNameThenShowsTheRanking() throws Exception {
    // 8500 beats the last row of the table, so the name form comes first.
    game.score = 8500;
    game.setGameOver();
    assertSame( midlet.nameForm, Emulator.shown( midlet ) );
    midlet.nameField.setString( "ACE" );
    midlet.commandAction( midlet.okCommand, midlet.nameForm );
    assertSame( game, Emulator.shown( midlet ) );
    // The name lands in row 3 under the 9000 in row 2, with stage 0 as the third column.
    assertEquals( "ACE", game.ranking[ 3 ][ 0 ] );
    assertEquals( "8500", game.ranking[ 3 ][ 1 ] );
    assertEquals( "0", game.ranking[ 3 ][ 2 ] );
    assertEquals( "9000", game.ranking[ 2 ][ 1 ] );
    game.keyPressed( game.getKeyCode( Canvas.FIRE ) ); // a key starts a new game
    assertNull( game.ranking );
    assertFalse( game.over );
  }

  @Test
  public void aScoreBelowAFullTableGoesToTheRankingAtOnce() throws Exception {
    // With six rows, 500 must beat the last row to enter the table.
    while ( midlet.scores.getScores().length < 6 ) {
      midlet.scores.addScore( "FILL", 1000, 1 );
    }
    game.score = 500;
    game.setGameOver();
    assertSame( game, Emulator.shown( midlet ) );
    assertEquals( 6, game.ranking.length );
    assertFalse( "500".equals( game.ranking[ 5 ][ 1 ] ) );
  }

  @Test
  public void musicPlaysOnlyWhenChosen() {
    TankCanvas.musicOn = true;
    game.newGame();
    // setGameOver closes the player, and newGame with music off starts none.
    assertEquals( Player.STARTED, game.music.player.getState() );
    game.setGameOver();
    assertEquals( Player.CLOSED, game.music.player.getState() );
    TankCanvas.musicOn = false;
    game.newGame();
    assertEquals( Player.CLOSED, game.music.player.getState() );
  }
}
