/*
 * A pickup that blinks every 100 ms, disappears 10 seconds after resetTimers and applies its kind
 * through TankCanvas when a tank touches it. draw picks a 30-pixel cell from one strip: cell kind
 * when lit and cell 5 + kind when dimmed.
 */
import javax.microedition.lcdui.Graphics;

public final class PowerUp extends Sprite {

  private long spawnTime, blinkTime, currentTime;
  private boolean flashOn = true;

  PowerUp() {
    super();
  }

  public final void draw( Graphics g ) {
    if ( alive && !hit ) {
      g.setClip( x + TankCanvas.getMapOffsetX(), y + TankCanvas.getMapOffsetY(), 30, 30 );
      if ( flashOn ) {
        g.drawImage( image, x + TankCanvas.getMapOffsetX() - kind * 30, y + TankCanvas.getMapOffsetY(), 0 );
      } else {
        g.drawImage( image, x + TankCanvas.getMapOffsetX() - ( 5 + kind ) * 30, y + TankCanvas.getMapOffsetY(), 0 );
      }
    }
  }

  public final void update() {

    if ( alive && !hit ) {
      currentTime = System.currentTimeMillis();
      if ( currentTime - spawnTime > 10000 ) {
        alive = false;
      }
      if ( currentTime - blinkTime > 100 ) {
        flashOn = !flashOn;
        blinkTime = System.currentTimeMillis();
      }
    }
  }
  // check collision with a tank

  public final void checkTankHit( Monster tank ) {
    if ( alive && !hit ) {
      // Both boxes are inset 2 pixels, 26x26 for the pickup and 28x28 for the tank, so the pickup
      // is taken only when the two really overlap.
      hit = CollisionHelper.overlaps( (short)( x + 2 ), ( short )( y + 2 ), ( short )26, ( short )26, ( short )( tank.x + 2 ), ( short )( tank.y + 2 ), ( short )28, ( short )28 );
      if ( hit ) { // Apply power up actions
        TankCanvas.instance.applyPowerUp( kind );
      }
    }
  }
  // resets the counters

  public final void resetTimers() {
    // Must be called at spawn, because with zero timestamps the first update would see more than
    // 10000 ms passed and remove the pickup.
    spawnTime = blinkTime = System.currentTimeMillis();
  }
  // generate random power up

  public final void randomizeKind() {
    kind = TankCanvas.instance.randomRange( ( byte )3 );
  }
}
