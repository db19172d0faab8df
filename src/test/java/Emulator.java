import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

// Starts the game in MicroEmulator's headless mode as a player does: the splash, FIRE, the first stage.
// The game thread is then stopped, so that a test runs TankCanvas.tick() itself.
final class Emulator {

  static TankCanvas start() throws Exception {
    // With the system class loader, the test reads the same statics, such as GameMidlet.instance,
    // that the MIDlet sets.
    Headless.main( new String[] { "--usesystemclassloader", "--device", "device/device.xml", "GameMidlet" } );
    // Each wait gives up after 200 × 50 ms = 10 s without failing.
    for ( int i = 0; i < 200 && SplashCanvas.state != 2; i++ ) {
      Thread.sleep( 50 );
    }
    ( ( SplashCanvas )GameMidlet.instance.display.getCurrent() ).keyPressed( -5 );
    for ( int i = 0; i < 200 && !GameMidlet.instance.game.running; i++ ) {
      Thread.sleep( 50 );
    }
    return GameMidlet.instance.game;
  }

  static void pause( TankCanvas game ) throws Exception {
    // The loop ends after its current sleep. 200 ms covers that 50 ms sleep and one last tick.
    game.running = false;
    Thread.sleep( 200 );
  }

  // a new game at stage 0, with ground everywhere but the own base and no more enemies to come
  static void emptyStage( TankCanvas game ) {
    game.newGame();
    // nests, baseCol and baseRow still hold stage 0's values, so the base goes back where stage 0
    // has it.
    for ( int i = 0; i < 100; i++ ) {
      TankCanvas.mapGrid[ i / 10 ][ i % 10 ] = 1;
    }
    TankCanvas.mapGrid[ 9 ][ 4 ] = 18;
    // No enemy spawns, so spawn never divides by nests.
    game.spawned = TankCanvas.STAGE_ENEMIES;
  }

  // an enemy tank of this kind standing at x, y, facing direction
  static Monster enemy( TankCanvas game, int kind, int x, int y, int direction ) {
    // This is always slot 1, so its shots use bullets[ 1 ].
    Monster tank = game.tanks[ 1 ];
    tank.setType( ( byte )kind );
    tank.x = tank.lastX = ( short )x;
    tank.y = tank.lastY = ( short )y;
    tank.direction = ( byte )direction;
    tank.state = 0;
    tank.alive = tank.ended = true;
    return tank;
  }

  // what the display shows once it has taken what the MIDlet set
  static Displayable shown( GameMidlet midlet ) throws Exception {
    Thread.sleep( 300 );
    return midlet.display.getCurrent();
  }

  // ticks the game until this bullet is gone
  static void untilGone( TankCanvas game, Bullet bullet ) throws Exception {
    // 60 ticks of 6 px make 360 px, enough to cross the whole 300 px map.
    for ( int i = 0; i < 60 && bullet.alive; i++ ) {
      game.tick();
      Thread.sleep( 10 );
    }
  }
}
