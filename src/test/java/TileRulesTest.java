import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TileRulesTest {

  static TankCanvas game;

  @BeforeClass
  public static void startGame() throws Exception {
    game = Emulator.start();
    Emulator.pause( game );
  }

  @Before
  public void newGame() {
    Emulator.emptyStage( game );
  }

  // a bullet of this kind from a tank at row 5 up into the tile at col 5, row 4: true when it passed
  private boolean shoot( int tile, int kind ) {
    TankCanvas.mapGrid[ 4 ][ 5 ] = tile;
    Monster tank = kind == 2 ? Emulator.enemy( game, 1, 150, 150, 0 ) : game.playerTank;
    tank.x = 150;
    tank.y = 150;
    tank.direction = 0;
    Bullet bullet = game.bullets[ kind == 2 ? 1 : 0 ];
    // The old shot is cleared before each new one.
    bullet.alive = false;
    tank.fire( ( byte )kind );
    // state stays 0 while the bullet flies. 10 updates of 6 px carry it well past the tile.
    for ( int i = 0; i < 10 && bullet.state == 0; i++ ) {
      bullet.update();
    }
    return bullet.state == 0;
  }

  private int tile() {
    return TankCanvas.mapGrid[ 4 ][ 5 ];
  }

  @Test
  public void bulletsBreakStopOrPassTiles() {
    assertFalse( shoot( 0, 0 ) ); // trees: any bullet breaks them
    assertEquals( -1, tile() );
    assertFalse( shoot( 6, 1 ) ); // grass: only kind 3 breaks it
    assertEquals( 6, tile() );
    assertFalse( shoot( 6, 3 ) );
    assertEquals( -1, tile() );
    assertFalse( shoot( 15, 0 ) ); // bricks break at once
    assertEquals( -1, tile() );
    assertFalse( shoot( 16, 0 ) ); // a house takes two hits
    assertEquals( -4, tile() );
    assertFalse( shoot( -4, 0 ) );
    assertEquals( -1, tile() );
    assertFalse( shoot( -11, 1 ) ); // steel: only kind 3 breaks it
    assertEquals( -11, tile() );
    assertFalse( shoot( -11, 3 ) );
    assertEquals( -1, tile() );
    assertTrue( shoot( 7, 0 ) ); // water
    assertTrue( shoot( 17, 2 ) ); // enemy bullets pass the nests
    game.nests = 2;
    // The player's bullet breaks a nest into -7 and counts it off.
    assertFalse( shoot( 17, 0 ) );
    assertEquals( -7, tile() );
    assertEquals( 1, game.nests );
    assertFalse( shoot( 18, 2 ) ); // the own base
    assertEquals( -8, tile() );
    assertTrue( game.over );
  }

  @Test
  public void bulletsStopAtTheMapsEdge() {
    game.playerTank.y = 0;
    game.playerTank.fire( ( byte )0 );
    game.bullets[ 0 ].update();
    assertEquals( 1, game.bullets[ 0 ].state );
  }

  @Test
  public void brokenTilesLeaveTheStagesGround() {
    // Stage 7 is ground type 1 and leaves -3; stage 13 is type 2 and leaves -2.
    TankCanvas.stage = 7;
    shoot( 14, 0 );
    assertEquals( -3, tile() );
    TankCanvas.stage = 13;
    shoot( 14, 0 );
    assertEquals( -2, tile() );
  }

  // the player's tank driven one step up toward the tile at col 5, row 4: true when it was stopped
  private boolean drive( int tile ) {
    TankCanvas.mapGrid[ 4 ][ 5 ] = tile;
    game.playerTank.x = 150;
    // A step of 3 px up would end at 141, so still being at 144 means the tank was stopped.
    game.playerTank.y = 144;
    game.held = 0;
    game.tick();
    game.held = -1;
    return game.playerTank.y == 144;
  }

  @Test
  public void tanksAreStoppedByTilesOtherTanksAndTheEdge() {
    assertTrue( drive( 0 ) ); // trees
    assertTrue( drive( 6 ) ); // grass
    assertTrue( drive( 16 ) ); // a house
    assertTrue( drive( 7 ) ); // water
    assertTrue( drive( 17 ) ); // the player's tank at a nest
    assertFalse( drive( -1 ) ); // broken ground
    // This enemy spans y 114 to 143, right above the player's tank.
    Emulator.enemy( game, 1, 150, 114, 0 );
    assertTrue( drive( 1 ) );
    game.tanks[ 1 ].alive = false;
    // A step left from x 0 would leave the map, so it is undone.
    game.playerTank.x = 0;
    game.playerTank.y = 0;
    game.held = 2;
    game.tick();
    assertEquals( 0, game.playerTank.x );

    Monster enemy = Emulator.enemy( game, 1, 150, 141, 0 ); // enemies pass the nests
    TankCanvas.mapGrid[ 4 ][ 5 ] = 17;
    enemy.hit = false;
    // updateTiles is called directly, since held moves only the player's tank.
    enemy.updateTiles();
    assertFalse( enemy.hit );
  }
}
