/*
 * Models a fired shell. It moves in one of four directions on each update, checks itself against
 * the 300-pixel-square map border and the tile grid in TankCanvas.mapGrid, and turns into an
 * explosion when it hits something. collideTank and collideBullet test the other collisions, and
 * they share the hit, state and explosion fields with the map check. expire ends the sprite after
 * a short explosion delay, and the player's lost life is applied only there. draw renders either
 * the moving bullet or the explosion frame from the images array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite {

  /**
   * Horizontal shift into images[0] that picks which bullet frame shows through the clip set in
   * draw.
   */
  private short offset;
  /**
   * explodeTime is stamped when the bullet first leaves state 0; elapsed is recomputed from it in
   * expire.
   */
  private long explodeTime, elapsed; // for timing animation
  private short explodeX, explodeY; // position for explosion
  /**
   * -9 marks a small explosion at the bullet, shown just over 50 ms; -10 marks a tank-destroying
   * one, shown just over 100 ms, and draw uses it to pick the image frame.
   */
  private byte explodeState; // the explosion state
  private long lastMove;
  private boolean debug = false;
  /**
   * Set when this bullet killed the player tank, so the life is taken only after the explosion
   * finishes in expire.
   */
  private boolean killedPlayer;
  private Image[] images; // bullet and explosion images

  Bullet() {
    super();
  }

  /**
   * Gives a 6-pixel step per frame in the bullet strip: n = 2 gives offset 12, while n = 3 reuses
   * the offset 6 of n = 1.
   */
  public final void setOffset( byte n ) {
    if ( n == 3 ) {
      offset = 6;
    } else {
      offset = ( short )( n * 6 );
    }
  }

  /**
   * State 0 draws the bullet clipped to its own width and height; state 1 draws the explosion
   * inside a 30x30 clip.
   */
  public final void draw( Graphics g ) {
    if ( alive ) {
      if ( state == 0 ) {
        g.setClip( x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), width, height );
        g.drawImage( images[ 0 ], x - offset + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 0 );
      } else if ( state == 1 ) {
        g.setClip( explodeX + TankCanvas.getMapOffsetX(), explodeY + TankCanvas.getMapOffsetY(), 30, 30 );
        if ( explodeState == -9 ) {
          g.drawImage( images[ 1 ], explodeX + TankCanvas.getMapOffsetX(), explodeY + TankCanvas.getMapOffsetY(), 0 );
        } else if ( explodeState == -10 ) {
          // Shifting the image left by 30 pixels shows its second 30-pixel frame inside the same
          // clip.
          g.drawImage( images[ 1 ], explodeX + TankCanvas.getMapOffsetX() - 30, explodeY + TankCanvas.getMapOffsetY(), 0 );
        }
      }
    }
  }

  /**
   * Moves only in state 0 and records the previous position first. hitMap runs even for exploding
   * or dead bullets, but it returns at once for them.
   */
  public final void update() {
    if ( alive ) {
      if ( state == 0 ) {
        lastMove = System.currentTimeMillis();
        lastX = x;
        lastY = y;
        // Direction 0 moves up, 1 down, 2 left and 3 right, by speed pixels per update.
        if ( direction == 0 ) {
          y = ( short )( lastY - speed );
        } else if ( direction == 1 ) {
          y = ( short )( lastY + speed );
        } else if ( direction == 2 ) {
          x = ( short )( lastX - speed );
        } else if ( direction == 3 ) {
          x = ( short )( lastX + speed );
        }
      }
    }
    hitMap();
  }

  /**
   * Checks the map border first, then the one tile under the bullet's top-left corner. Any hit
   * picks the small explosion and moves the bullet to state 1 below.
   */
  private void hitMap() {
    if ( alive && !hit ) {
      if ( y < 0 || x < 0 ) {
        if ( debug ) {
          System.out.println( "bullet map up or left" );
        }
        hit = true;
        explodeState = -9;
      } else if ( y + height > 300 ) {
        if ( debug ) {
          System.out.println( "bullet map down" );
        }
        hit = true;
        explodeState = -9;
      } else if ( x + width > 300 ) {
        if ( debug ) {
          System.out.println( "bullet map right" );
        }
        hit = true;
        explodeState = -9;
      }

      if ( !hit ) {
        // Each tile is 30 pixels, so x = 95 gives column 3. An index outside the grid returns with
        // no hit.
        byte col = ( byte )( x / 30 );
        byte row = ( byte )( y / 30 );
        if ( col < 0 || col >= TankCanvas.mapGrid[ 0 ].length ) {
          return;
        }
        if ( row < 0 || row >= TankCanvas.mapGrid.length ) {
          return;
        }
        if ( TankCanvas.mapGrid[ row ][ col ] == 0 || TankCanvas.mapGrid[ row ][ col ] == 19 ) {
          // Tiles 0 and 19 count only when the bullet overlaps the 26x26 core, inset 2 pixels
          // inside the tile, so grazing an edge passes.
          hit = CollisionHelper.overlaps( x, y, width, height, ( short )( col * 30 + 2 ), ( short )( row * 30 + 2 ), ( short )26, ( short )26 );
          if ( hit ) {
            if ( debug ) {
              System.out.println( "子弹打中树木" );
            }
            breakTile( col, row );
            explodeState = -9;
          }
        } else if ( TankCanvas.mapGrid[ row ][ col ] == 6 || TankCanvas.mapGrid[ row ][ col ] == 8 || TankCanvas.mapGrid[ row ][ col ] == 12 ) // grass
         {
          hit = CollisionHelper.overlaps( x, y, width, height, ( short )( col * 30 + 2 ), ( short )( row * 30 + 2 ), ( short )26, ( short )26 );
          if ( hit ) {
            if ( debug ) {
              System.out.println( "子弹打不掉的草" );
            }
            // These tiles stop every bullet, but only kind 3 removes them.
            if (kind==3) breakTile( col, row );
            explodeState = -9;
          }
        } else if ( TankCanvas.mapGrid[ row ][ col ] == 14 || TankCanvas.mapGrid[ row ][ col ] == 15 || TankCanvas.mapGrid[ row ][ col ] == -4 ) {
          if ( debug ) {
            System.out.println( "bullet   3" );
          }
          hit = true;
          breakTile( col, row );
          explodeState = -9;
        } else if ( TankCanvas.mapGrid[ row ][ col ] == 16 ) {
          if ( debug ) {
            System.out.println( "子弹第一次打中房子" );
          }
          // The first hit turns tile 16 into -4, so a second hit breaks it through the branch
          // above; kind 3 breaks it at once.
          TankCanvas.mapGrid[ row ][ col ] = -4;
          if ( kind == 3 ) {
            breakTile( col, row );
          }
          hit = true;
          explodeState = -9;
        } else if ( TankCanvas.mapGrid[ row ][ col ] == 17 ) {
          if ( debug ) {
            System.out.println( "子弹打中敌方老窝" );
          }
          // Only kinds 0, 1 and 3 destroy tile 17; a kind 2 bullet leaves hit unset and keeps
          // flying.
          if ( kind == 0 || kind == 1 || kind == 3 ) {
            TankCanvas.mapGrid[ row ][ col ] = -7;
            hit = true;
            explodeState = -9;
            TankCanvas.instance.markNestDestroyed( col, row );
          }
        } else if ( TankCanvas.mapGrid[ row ][ col ] == 18 ) {
          if ( debug ) {
            System.out.println( "子弹打中本方老窝" );
          }
          // A bullet of any kind hitting tile 18 ends the game.
          TankCanvas.mapGrid[ row ][ col ] = -8;
          hit = true;
          explodeState = -9;
          TankCanvas.instance.setGameOver();
        } else if ( TankCanvas.mapGrid[ row ][ col ] == -11 ) {
          // Tile -11 stops every bullet and is broken only by kind 3.
          hit = true;
          if ( kind == 3 ) {
            breakTile( col, row );
          }
          explodeState = -9;
        }
      }
      if ( hit ) {
        // Stamped only on the first move out of state 0, so later calls do not restart the
        // explosion timer.
        if ( state == 0 ) {
          explodeTime = System.currentTimeMillis();
        }
        state = 1;
        // The explosion sits 12 pixels up and left of the bullet, or only 10 pixels left for a
        // bullet moving right.
        if ( direction == 0 || direction == 2 ) {
          setExplosion( ( short )( x - 12 ), ( short )( y - 12 ) );
        } else if ( direction == 1 ) {
          setExplosion( ( short )( x - 12 ), ( short )( y - 12 ) );
        } else if ( direction == 3 ) {
          setExplosion( ( short )( x - 10 ), ( short )( y - 12 ) );
        }
      }
    }
  }

  /**
   * A kind 2 bullet only hurts tank kind 0 while shield[0] is false; kinds 0, 1 and 3 only hurt
   * tanks whose kind is above 0. The tank box is moved up 2 pixels and cut 3 pixels shorter.
   */
  public final void collideTank( Monster tank ) {
    if ( !tank.alive || hit || !alive ) {
      return;
    }
    if ( !( kind == 2 && tank.kind == 0 && !TankCanvas.instance.shield[ 0 ]
       || ( kind == 0 || kind == 1 || kind == 3 ) && tank.kind > 0 ) ) {
      return;
    }
    hit = CollisionHelper.overlaps( x, y, width, height, tank.x, ( short )( tank.y - 2 ), tank.width, ( short )( tank.height - 3 ) );

    if ( hit ) {
      if ( debug ) {
        System.out.println( " bullet collide with tank" );
      }
      if ( state == 0 ) {
        explodeTime = System.currentTimeMillis();
      }
      state = 1;
      // Kind 1 calls weaken twice, kind 3 three times and the rest once; the tank dies once its
      // power drops below zero.
      tank.weaken();
      if ( kind == 1 ) {
        tank.weaken();
      } else if ( kind == 3 ) {
        tank.weaken();
        tank.weaken();
      }
      if ( tank.power < 0 ) {
        tank.alive = false;
        explodeState = -10;
        setExplosion( tank.x, tank.y );
        // For the player tank, the return skips enemy scoring and the item drop; expire takes the
        // life later.
        if ( tank == TankCanvas.instance.playerTank ) {
          killedPlayer = true;
          return;
        }
        TankCanvas.instance.onEnemyDestroyed();
        TankCanvas.instance.countKilled( tank.kind );

        tank.dropPowerUp();
      } else {
        explodeState = -9;
        if ( direction == 0 ) {
          setExplosion( ( short )( x - 12 ), ( short )( y - 8 ) );
        } else if ( direction == 2 ) {
          setExplosion( ( short )( x - 12 ), ( short )( y - 12 ) );
        } else if ( direction == 1 ) {
          setExplosion( ( short )( x - 12 ), ( short )( y - 12 ) );
        } else if ( direction == 3 ) {
          setExplosion( ( short )( x - 8 ), ( short )( y - 12 ) );
        }
      }
    }
  }

  // Check bullet to bullet collision.

  public final void collideBullet( Bullet other ) {
    // Only a kind 2 bullet is tested here, and only against kinds 1 and 3. The other bullet
    // vanishes at once while this one explodes.
    if ( !other.alive || !alive || hit ) {
      return;
    }
    if ( other.kind != 1 && other.kind != 3 ) {
      return;
    }
    if ( kind != 2 ) {
      return;
    }
    hit = CollisionHelper.overlaps( other.x, other.y, other.width, other.height, x, y, width, height );
    if ( hit ) {
      if ( state == 0 ) {
        explodeTime = System.currentTimeMillis();
      }
      state = 1;
      other.alive = false;
      explodeState = -9;
      if ( direction == 0 || direction == 2 ) {
        setExplosion( ( short )( x - 10 ), ( short )( y - 12 ) );
      } else {
        setExplosion(( short )( x - 12 ), ( short )( y - 10 ) ); // ( direction == 1 || direction == 3 )
      }
    }
  }
  // Place explosion in the specified position.

  private void setExplosion( short ex, short ey ) {
    explodeX = ex;
    explodeY = ey;
  }

  /**
   * Runs each frame. It ends a small explosion after 50 ms and a tank explosion after 100 ms, both
   * measured from explodeTime.
   */
  public final void expire() {
    if ( alive ) {
      elapsed = System.currentTimeMillis() - explodeTime;
      if ( state == 1 ) {
        if ( explodeState == -9 ) {
          if ( elapsed > 50 ) {
            alive = false;
          }
        } else if ( elapsed > 100 ) {
          alive = false;
          if ( killedPlayer ) {
            killedPlayer = false;
            // A player death resets TankCanvas.power to 0, takes one life and respawns the player
            // through resetPlayer.
            TankCanvas.power = 0;
            TankCanvas.lives -= 1;
            TankCanvas.instance.resetPlayer();
          }
        }
      }
    }
  }

  // Replaces a destroyed tile according to the stage type
  private static void breakTile( byte x, byte y ) {
    // Stage types 0, 1 and 2 leave -1, -3 and -2; any other type leaves the tile unchanged unless
    // the stage rule below applies.
    switch ( TankCanvas.getStageType( TankCanvas.stage ) ) {
      case 0:
        TankCanvas.mapGrid[ y ][ x ] = -1;
        break;
      case 1:
        TankCanvas.mapGrid[ y ][ x ] = -3;
        break;
      case 2:
        TankCanvas.mapGrid[ y ][ x ] = -2;
        break;
    }
    // Forces -1 in part of two stages: on stage 12 for columns above 8 in rows above 4, and on
    // stage 17 for all rows above 4.
    if ( TankCanvas.stage == 12 && x > 8 && y > 4 ||
       TankCanvas.stage == 17 && y > 4 ) {
      TankCanvas.mapGrid[ y ][ x ] = -1;
    }
  }

  /**
   * Index 0 must be the bullet strip and index 1 the explosion strip, as draw reads them.
   */
  public final void setImages( Image[] i ) {
    images = i;
  }
}
