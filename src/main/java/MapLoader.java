import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader {

  public static int[][] map;
  public static int mapVariant,  mapNumber;
  public static Image mapImage = null;

  public final int[][] loadMap( String mapName ) {
    InputStream is = null;
    int imageLength;
    try {
      is = getClass().getResourceAsStream( mapName );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
    int i = 0;
    StringBuffer name = new StringBuffer( "/map/" );
    int y = 0, x = 0;
    try {
      y = is.read();
      x = is.read();
      mapVariant = is.read();
      mapNumber = is.read();
      while ( i < 30 && ( imageLength = is.read() ) != -1 ) {
        name.append( ( char ) imageLength );
        i++;
      }
      map = new int[y][x];
      i = 0;
      while ( ( imageLength = is.read() ) != -1 ) {
        map[i / x][i % x] = imageLength;
        i++;
      }
      is.close();
      mapImage = Image.createImage( name.toString().trim() );
      mapImage.getWidth();
      mapImage.getHeight();
    } catch ( Exception ex ) {
    }
    return map;
  }
}
