/*
 * Runs the start-up screens on its own thread as a state machine held in the static state field.
 * State -1 loads the images. State 1 flashes a logo for 13 frames of 100 ms. State 2 bobs a music
 * prompt while keys set TankCanvas.musicOn. State 3 frees the images and hands over to the game
 * through GameMidlet.showGame. paint and keyPressed read the same state, so keys only act during
 * the music prompt.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

  static byte state = 0;
  private short width, height, bannerY;
  private short frame = 0;
  private boolean running;
  private Thread worker;
  private Image[] logos = new Image[2];
  private Image musicImage;
  private Image musicRightImage;
  private Image onOffImage;

  SplashCanvas() {
    width = (short)getWidth();
    height = (short)getHeight();
    state = -1;
    running = true;
    worker = new Thread( this );
    worker.start();
  }

  public final void run() {
    try {
      while ( running ) {
        if ( state == -1 ) { // First animation initialization
          loadImages();
          state = 1;
        } else if ( state == 1 ) { // First animation
          frame++;
          Thread.sleep( 100 );
          // Frames below 5 show the flashing logo and later ones the plain logo; after frame 13,
          // about 1.3 s, the prompt starts at y 102.
          if ( frame > 12 ) {
            bannerY = 102;
            frame = 0;
            state = 2;
          }
          repaint();
          serviceRepaints();
        } else if ( state == 2 ) { // Second animation
          // frame is reused here as a direction flag. 0 moves the banner down until it passes 112,
          // and 1 moves it up until it drops below 102, so it swings between 101 and 113 at one
          // pixel per 50 ms.
          if ( frame == 0 ) {
            bannerY++;
            if ( bannerY > 112 ) {
              frame = 1;
            }
          } else {
            bannerY--;
            if ( bannerY < 102 ) {
              frame = 0;
            }
          }
          Thread.sleep( 50 );
          repaint();
          serviceRepaints();
        } else if ( state == 3 ) { // End of animations
          // State 3 runs once: the loop stops right after starting the game.
          releaseImages();
          running = false;
          GameMidlet.instance.showGame();
        }
      }
    } catch ( Exception ex ) {
      System.out.println( "first run error..." );
    }
  }

  protected final void paint( Graphics g ) {
    if ( state == 1 ) { // First animation
      g.setColor( 0x000000 );
      g.fillRect( 0, 0, width, height );
      if ( frame < 5 ) {
        g.drawImage( logos[ 0 ], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER );
      } else {
        g.drawImage( logos[ 1 ], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER );
      }
    } else if ( state == 2 ) { // Second animation
      g.setColor( 0xFFFFFF );
      g.fillRect( 0, 0, width, height );
      g.drawImage( musicImage, 11, bannerY, 0 );
      g.drawImage( onOffImage, 133, 139, 0 );
      // The highlight at x 139 marks music on and at x 175 marks music off.
      if ( TankCanvas.musicOn ) {
        g.drawImage( musicRightImage, 139, 162, 0 );
      } else {
        g.drawImage( musicRightImage, 175, 162, 0 );
      }
    }
  }

  protected final void keyPressed( int key ) {

    if ( state == 2 ) {
      // raw key codes used by many handsets for select, left and right
      if ( key == -5 ) {
        state = 3;
      } else if ( key == -3 ) {
        TankCanvas.musicOn = true;
      } else if ( key == -4 ) {
        TankCanvas.musicOn = false;
      } else {
        // Other keys go through getGameAction, so LEFT, RIGHT and FIRE still work on handsets
        // whose raw codes differ.
        switch ( getGameAction( key ) ) {
          case LEFT:
            TankCanvas.musicOn = true;
            break;
          case RIGHT:
            TankCanvas.musicOn = false;
            break;
          case FIRE:
            state = 3;
            break;
        }
      }
    }

  }

  // Loads the splash and music-choice images
  private void loadImages() {
    // step records which image was loading when creation failed, for the error message; the images
    // after it stay null.
    int step = 0;
    try {
      logos[0] = Image.createImage("/res/logo_flash.png");
      step = 1;
      logos[1] = Image.createImage("/res/logo.png");
      step = 2;
      musicImage = Image.createImage("/res/music.png");
      step = 3;
      musicRightImage = Image.createImage("/res/music_right.png");
      step = 4;
      onOffImage = Image.createImage("/res/on_off.png");
    } catch ( Exception ex ) {
      System.out.println( "load first img error...  " + step );
    }
  }

  private void releaseImages() {
    // Every reference is dropped before System.gc so the splash images can be collected.
    logos[0] = null;
    logos[1] = null;
    logos = null;
    musicImage = null;
    musicRightImage = null;
    onOffImage = null;
    System.gc();
  }
}
