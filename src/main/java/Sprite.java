/*
 * Shared base for drawable game objects, with public position, size, motion, kind, state and life
 * flags that other classes read and write directly.
 */
import javax.microedition.lcdui.Image;

public abstract class Sprite {

  public byte kind, state;
  public boolean alive, ended, hit;
  public short x, y, lastX, lastY, width, height;
  public byte speed, direction;
  public Image image;

  Sprite() {
  }
}
