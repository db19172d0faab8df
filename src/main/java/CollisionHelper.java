/**
 * Gives an axis-aligned rectangle overlap test plus the screen origin that centres the 300-pixel
 * playfield and aligns it to the bottom.
 */
public final class CollisionHelper {

  public static final boolean overlaps( short ax, short ay, short aw, short ah,
     short bx, short by, short bw, short bh ) {
    // Edges that only touch count as overlapping, because the tests use >= and <=.
    if ( by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw ) {
      return true;
    }
    return false;
  }

  public static final short originX = (short)((TankCanvas.getScreenWidth() - 300 ) / 2) ;
  public static final short originY = (short)(TankCanvas.getScreenHeight() -  300) ;
}
