/*
 * Reads a binary map resource made of four header bytes (rows, columns, variant, number), then the
 * next 30 bytes as an image path appended to /map/, then cell values. The cells fill the static
 * map row by row, and the path, trimmed, loads mapImage.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader {

  public static int[][] map;
  public static int mapVariant,  mapNumber;
  public static Image mapImage = null;

  public final int[][] loadMap( String mapName ) {
    InputStream is = null;
    int value;
    try {
      is = getClass().getResourceAsStream( mapName );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
    int i = 0;
    StringBuffer name = new StringBuffer( "/map/" );
    int rows = 0, cols = 0;
    try {
      rows = is.read();
      cols = is.read();
      mapVariant = is.read();
      mapNumber = is.read();
      while ( i < 30 && ( value = is.read() ) != -1 ) {
        name.append( ( char ) value );
        i++;
      }
      map = new int[rows][cols];
      i = 0;
      while ( ( value = is.read() ) != -1 ) {
        // Cell i goes to row i / cols and column i % cols, so with 10 columns byte 23 lands in row
        // 2, column 3.
        map[i / cols][i % cols] = value;
        i++;
      }
      is.close();
      mapImage = Image.createImage( name.toString().trim() );
    } catch ( Exception ex ) {
    }
    return map;
  }
}
