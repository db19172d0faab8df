/*
 * Runs a tank game on a MIDP canvas: a thread calls tick() every 50 ms and then repaints. tick()
 * moves the player's tank in the held direction, spawns and moves enemies, moves bullets and tests
 * their hits, and updates the power-up. Game state sits in static fields (stage, power, lives,
 * mapGrid) and instance fields that the public methods change. markNestDestroyed and
 * onEnemyDestroyed set cleared, and the end of tick() turns that into the next stage or, after
 * stage 17, setGameOver(). setGameOver either asks the MIDlet for a name or shows the ranking,
 * where any key calls newGame().
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TankCanvas extends Canvas implements Runnable {

  /**
   * Set by the constructor to the canvas last built.
   */
  public static TankCanvas instance;
  /**
   * A 10 by 10 tile grid read as [row][col]: cell i of the 0 to 99 loops is row i / 10 and column
   * i % 10; 17 marks a nest and 18 the own base.
   */
  public static int[][] mapGrid;
  public static int stage, power, lives;
  public static boolean musicOn;
  private static int screenWidth, screenHeight;

  static final int STAGE_ENEMIES = 10; // enemies that each stage sends
  /**
   * Direction indexes are 0 up, 1 down, 2 left and 3 right, in the order of ACTIONS; y grows
   * downward, so up is -1.
   */
  static final byte[] DX = { 0, 0, -1, 1 }, DY = { -1, 1, 0, 0 }; // by direction
  static final int[] ACTIONS = { UP, DOWN, LEFT, RIGHT };

  public Monster playerTank;
  public String[][] ranking;
  public boolean[] shield = new boolean[ 1 ]; // while [ 0 ] holds, enemy bullets pass the player's tank
  Monster[] tanks = new Monster[ 5 ]; // the player's tank, then up to four enemies at a time
  Bullet[] bullets = new Bullet[ 5 ];
  PowerUp powerUp = new PowerUp();
  MusicPlayer music = new MusicPlayer();
  /**
   * enemiesLeft counts down from STAGE_ENEMIES, spawned counts up to it, nests counts the 17 tiles
   * still standing, and baseCol, baseRow locate the 18 tile.
   */
  int score, enemiesLeft, spawned, nests, baseCol, baseRow;
  /**
   * running keeps run() looping; over stops tick() but painting goes on.
   */
  boolean running, cleared, over;
  byte held = -1; // the held direction
  /**
   * spawnTime is 0 after loadStage, so the first enemy of a stage comes on the first tick.
   */
  private long spawnTime, shieldTime;
  private Random random = new Random();

  TankCanvas() {
    instance = this;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // If a load throws, the slots after it stay null, because the catch comes after all four
    // loads.
    Image[] images = new Image[ 4 ];
    try {
      images[ 0 ] = Image.createImage( "/res/bullet.png" );
      images[ 1 ] = Image.createImage( "/res/explode.png" );
      images[ 2 ] = Image.createImage( "/res/tank.png" );
      images[ 3 ] = Image.createImage( "/res/powerup.png" );
    } catch ( Exception ex ) {
      System.out.println( "load game img error..." );
    }
    powerUp.image = images[ 3 ];
    // Each tank i gets bullet i and the one shared power-up, so the two arrays must keep the same
    // length.
    for ( int i = 0; i < tanks.length; i++ ) {
      tanks[ i ] = new Monster();
      tanks[ i ].image = images[ 2 ];
      // 30 pixels is one tile, the same step that paint and spawn use.
      tanks[ i ].width = tanks[ i ].height = 30;
      bullets[ i ] = new Bullet();
      bullets[ i ].setImages( images );
      bullets[ i ].width = bullets[ i ].height = 6;
      bullets[ i ].speed = 6;
      tanks[ i ].setBullet( bullets[ i ] );
      tanks[ i ].setPowerUp( powerUp );
    }
    playerTank = tanks[ 0 ];
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  public static int getMapOffsetX() {
    return CollisionHelper.originX;
  }

  public static int getMapOffsetY() {
    return CollisionHelper.originY;
  }

  // the ground that a broken tile leaves: 0, 1 or 2, six stages each
  public static int getStageType( int stage ) {
    // Integer division, e.g. stage 13 gives 13 / 6 = 2.
    return stage / 6;
  }

  public final void startThread() {
    // The stage is loaded before running is set and the thread starts, so the first tick sees a
    // map.
    newGame();
    running = true;
    new Thread( this ).start();
  }

  final void newGame() {
    // A null ranking ends the ranking screen in both paint and keyPressed.
    ranking = null;
    score = 0;
    lives = 3;
    power = 0;
    loadStage( 0 );
    if ( musicOn ) {
      music.play( "/res/music.mid", -1 );
    }
    over = false;
  }

  final void loadStage( int n ) {
    stage = n;
    // Stage 3, for example, reads /map/3.map.
    mapGrid = new MapLoader().loadMap( "/map/" + n + ".map" );
    cleared = false;
    enemiesLeft = STAGE_ENEMIES;
    spawned = nests = 0;
    spawnTime = 0;
    // Cell 47, for example, is row 4, column 7. Without an 18 tile, baseCol and baseRow keep their
    // last values.
    for ( int i = 0; i < 100; i++ ) {
      if ( mapGrid[ i / 10 ][ i % 10 ] == 17 ) {
        nests++;
      } else if ( mapGrid[ i / 10 ][ i % 10 ] == 18 ) {
        baseCol = i % 10;
        baseRow = i / 10;
      }
    }
    for ( int i = 0; i < tanks.length; i++ ) {
      // Every tank and bullet is cleared, then resetPlayer() brings back only the player's tank,
      // or ends the game when lives is 0 or less.
      tanks[ i ].alive = bullets[ i ].alive = false;
    }
    powerUp.alive = shield[ 0 ] = false;
    resetPlayer();
  }

  /**
   * serviceRepaints() waits for paint to finish, so each pass draws the state of one tick. Any
   * exception ends the loop and the thread.
   */
  public final void run() {
    try {
      while ( running ) {
        if ( !over ) {
          tick();
        }
        repaint();
        serviceRepaints();
        Thread.sleep( 50 );
      }
    } catch ( Exception ex ) {
      System.out.println( "game run error... " + ex );
    }
  }

  final void tick() {
    long now = System.currentTimeMillis();
    // A shield lasts 10 000 ms from applyPowerUp.
    if ( shield[ 0 ] && now - shieldTime > 10000 ) {
      shield[ 0 ] = false;
    }
    if ( playerTank.alive && held >= 0 ) { // the player's tank moves in the held direction
      playerTank.direction = held;
      // The old position is kept so that a blocked move can be undone.
      playerTank.lastX = playerTank.x;
      playerTank.lastY = playerTank.y;
      // A speed of 3, for example, moves the tank up from y 270 to 267.
      playerTank.x += DX[ held ] * playerTank.speed;
      playerTank.y += DY[ held ] * playerTank.speed;
      // 270 is 9 * 30, the last spot where a 30-pixel tank stays on the 300-pixel map.
      boolean stop = playerTank.x < 0 || playerTank.y < 0 || playerTank.x > 270 || playerTank.y > 270;
      if ( !stop ) {
        playerTank.updateTiles();
        // updateTiles reports a blocking tile through hit, which is cleared at once so it cannot
        // carry into the next tick.
        stop = playerTank.hit;
        playerTank.hit = false;
      }
      // Only enemies are checked, and the loop stops at the first one that blocks.
      for ( int i = 1; i < tanks.length && !stop; i++ ) {
        stop = playerTank.resolveCollision( tanks[ i ] );
      }
      if ( stop ) {
        playerTank.x = playerTank.lastX;
        playerTank.y = playerTank.lastY;
      }
    }
    for ( int i = 1; i < tanks.length; i++ ) {
      // spawn() resets spawnTime, so at most one enemy comes per tick and one per 1.5 s.
      if ( !tanks[ i ].alive && spawned < STAGE_ENEMIES && now - spawnTime > 1500 ) {
        spawn( tanks[ i ] );
      } else if ( tanks[ i ].alive ) {
        tanks[ i ].update();
        for ( int j = 0; j < tanks.length; j++ ) {
          if ( j != i ) {
            tanks[ i ].resolveCollision( tanks[ j ] );
          }
        }
        tanks[ i ].animate();
      }
    }
    // Every live bullet is tested against every tank; an enemy bullet is tested against the
    // player's bullet only, never against another enemy's.
    for ( int i = 0; i < bullets.length; i++ ) {
      if ( bullets[ i ].alive ) {
        bullets[ i ].update();
        for ( int j = 0; j < tanks.length; j++ ) {
          bullets[ i ].collideTank( tanks[ j ] );
        }
        if ( i > 0 ) {
          bullets[ i ].collideBullet( bullets[ 0 ] );
        }
        bullets[ i ].expire();
      }
    }
    powerUp.update();
    powerUp.checkTankHit( playerTank );
    if ( cleared ) { // the next stage, or the end after the last
      // Stages run from 0 to 17, so clearing 17 ends the game instead of loading an 18th.
      if ( stage == 17 ) {
        setGameOver();
      } else {
        loadStage( stage + 1 );
      }
    }
  }

  // an enemy comes out of the next standing nest
  private void spawn( Monster tank ) {
    // n picks the standing nests in row-major order, e.g. 3 nests with spawned 4 gives n = 1, the
    // second nest. The post-decrement compares before it subtracts.
    int n = spawned % nests;
    for ( int i = 0; i < 100; i++ ) {
      if ( mapGrid[ i / 10 ][ i % 10 ] == 17 && n-- == 0 ) {
        // The type runs from 1 to 6, e.g. stage 2 with spawned 5 gives 1 + 7 % 6 = 2.
        tank.setType( ( byte )( 1 + ( stage + spawned ) % 6 ) );
        // Cell 23, for example, gives x 90, y 60; direction 1 faces down.
        tank.x = tank.lastX = ( short )( i % 10 * 30 );
        tank.y = tank.lastY = ( short )( i / 10 * 30 );
        tank.direction = 1;
        tank.state = 0;
        tank.hit = false;
        tank.alive = tank.ended = true;
        spawned++;
        spawnTime = System.currentTimeMillis();
        return;
      }
    }
  }

  protected final void paint( Graphics g ) {
    // The clip is reset because the tile loop narrows it to one cell.
    g.setClip( 0, 0, screenWidth, screenHeight );
    g.setColor( 0x000000 );
    g.fillRect( 0, 0, screenWidth, screenHeight );
    g.setColor( 0xFFFFFF );
    if ( ranking != null ) { // the high scores after a game
      g.drawString( "RANKING", screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP );
      for ( int i = 0; i < ranking.length; i++ ) {
        g.drawString( ranking[ i ][ 0 ], 40, 50 + i * 30, Graphics.LEFT | Graphics.TOP );
        g.drawString( ranking[ i ][ 1 ], 190, 50 + i * 30, Graphics.RIGHT | Graphics.TOP );
        g.drawString( ranking[ i ][ 2 ], 260, 50 + i * 30, Graphics.RIGHT | Graphics.TOP );
      }
      g.drawString( "Press a key", screenWidth / 2, 250, Graphics.HCENTER | Graphics.TOP );
      return;
    }
    if ( mapGrid == null ) {
      return;
    }
    int ox = getMapOffsetX(), oy = getMapOffsetY();
    g.drawString( "Stage " + stage + "  Lives " + lives + "  Score " + score, ox, oy, Graphics.LEFT | Graphics.BOTTOM );
    for ( int i = 0; i < 100; i++ ) { // tile value v is the frame v + 11 of the strip
      g.setClip( ox + i % 10 * 30, oy + i / 10 * 30, 30, 30 );
      // The strip is shifted left so frame v + 11 falls in the clip, e.g. column 2 with v 17 draws
      // the strip at ox + (2 - 28) * 30, which shows frame 28.
      g.drawImage( MapLoader.mapImage, ox + ( i % 10 - mapGrid[ i / 10 ][ i % 10 ] - 11 ) * 30, oy + i / 10 * 30, 0 );
    }
    // Bullets are drawn after their tanks, and the power-up on top of both.
    for ( int i = 0; i < tanks.length; i++ ) {
      tanks[ i ].render( g );
      bullets[ i ].draw( g );
    }
    powerUp.draw( g );
  }

  protected final void keyPressed( int key ) {
    if ( ranking != null ) { // a key on the ranking starts a new game
      newGame();
      return;
    }
    int action = getGameAction( key );
    // The loop checks all four actions, and at most one of them can match.
    for ( byte d = 0; d < 4; d++ ) {
      if ( action == ACTIONS[ d ] ) {
        held = d;
      }
    }
    if ( action == FIRE && playerTank.alive ) {
      // The power value is passed as the bullet kind.
      playerTank.fire( ( byte )power );
    }
  }

  protected final void keyReleased( int key ) {
    // Only releasing the key of the current direction stops the tank, so releasing an old key
    // after a turn keeps the new direction.
    if ( held >= 0 && getGameAction( key ) == ACTIONS[ held ] ) {
      held = -1;
    }
  }

  public final void markNestDestroyed( int col, int row ) {
    // The next tick() reads cleared and loads the next stage.
    if ( --nests == 0 ) {
      cleared = true;
    }
  }

  public final void onEnemyDestroyed() {
    if ( --enemiesLeft == 0 ) {
      cleared = true;
    }
  }

  public final void countKilled( byte kind ) {
    // A kind 3 enemy gives 300 points.
    score += kind * 100;
  }

  public final void setGameOver() {
    // This runs once per game, because over is only cleared by newGame.
    if ( over ) {
      return;
    }
    over = true;
    music.stopPlayer();
    String[][] table = GameMidlet.instance.scores.getScores();
    // The score enters the table when the table has fewer than 6 rows or the score beats the score
    // in column 1 of the last row.
    if ( table.length < 6 || score > Integer.parseInt( table[ table.length - 1 ][ 1 ] ) ) {
      GameMidlet.instance.askPlayerName( score, stage );
    } else {
      ranking = table;
    }
  }

  // the player's tank back at its start, or the end when no life is left
  public final void resetPlayer() {
    if ( lives <= 0 ) {
      setGameOver();
      return;
    }
    playerTank.setType( ( byte )0 );
    // x 60, y 270 is column 2 of the bottom row, facing up.
    playerTank.x = playerTank.lastX = 60;
    playerTank.y = playerTank.lastY = 270;
    playerTank.direction = 0;
    playerTank.state = 0;
    playerTank.hit = false;
    playerTank.alive = true;
  }

  public final void applyPowerUp( byte kind ) {
    if ( kind == 0 ) { // shield
      shield[ 0 ] = true;
      shieldTime = System.currentTimeMillis();
    } else if ( kind == 1 ) { // fire power: bullet kinds 0, 1, 3
      // Power goes 0 to 1, then 1 to 3, and stays at 3.
      power = power == 0 ? 1 : 3;
    } else { // fortify: steel around the own base
      // A base at column 4 of row 9, for example, gives rows 8 and 9 and columns 3 to 5, which is
      // five cells set to -11, the base itself excluded.
      for ( int r = baseRow - 1; r <= baseRow + 1 && r < 10; r++ ) {
        for ( int c = baseCol - 1; c <= baseCol + 1; c++ ) {
          if ( c >= 0 && c < 10 && ( r != baseRow || c != baseCol ) ) {
            mapGrid[ r ][ c ] = -11;
          }
        }
      }
    }
  }

  // 0 to n - 1 for a direction (4) or a power-up kind (3), else a chance from 0 to 127
  public final byte randomRange( byte n ) {
    // nextInt(n) gives 0 to n - 1, and 0 to 127 fits in a byte.
    return ( byte )random.nextInt( n == 3 || n == 4 ? n : 128 );
  }
}
