/*
 * MIDlet entry point. It builds the game canvas and an exit form, shows a splash canvas on first
 * start, and routes commands between the game, a name-entry form for high scores and the exit
 * form. The static instance field lets SplashCanvas and other code reach showGame, askPlayerName
 * and exitApp. askPlayerName stores the score and stage in static fields, and commandAction later
 * passes them to HighScores.addScore before refreshing the game's ranking.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener{
    public static GameMidlet instance;
    public TankCanvas game ;
    public HighScores scores = new HighScores("RECORD");
    public Display display;
    
    Form     nameForm;
    TextField  nameField;
    Command    okCommand;

    static int scoreValue , stageValue;

    /**
     * startApp runs again after a pause, so this flag keeps the splash from replacing the game on
     * resume.
     */
    boolean firstStart = true;

    private Form moreForm;
    Command exitCommand;
    
    public GameMidlet() {
        exitCommand = new Command("退出", Command.EXIT, 1);
        Command moreOk = new Command("确定", Command.OK, 1);

        moreForm = new Form("More Fun Games!");
        moreForm.addCommand(exitCommand);
        moreForm.addCommand(moreOk);
        moreForm.setCommandListener(this);
        instance = this;
        game = new TankCanvas();
        game.addCommand(exitCommand);
        game.setCommandListener(this);
        display = Display.getDisplay( this );
    }

    public void startApp() {
        if (firstStart) {
            firstStart = false;
            display.setCurrent( new SplashCanvas() );
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Stops the game loop flag and the music; exitApp calls this before notifyDestroyed and
        // then clears instance.
        game.running = false;
        game.music.stopPlayer();
    }

    public static void exitApp() {
        instance.destroyApp( true );
        instance.notifyDestroyed();
        instance = null;
    }

    public final void showGame() {
        display.setCurrent( game );
        game.startThread();
    }

    public final void askPlayerName( int score, int stage ) {
        nameForm = new Form("Please input your name");
        // The name field accepts at most six characters.
        nameField = new TextField( "", null, 6, TextField.ANY);
        okCommand = new Command( "OK", Command.BACK, 1);
        nameForm.append( nameField );
        nameForm.addCommand( okCommand );
        nameForm.setCommandListener( this );
        display.setCurrent( nameForm );
        scoreValue = score;
        stageValue = stage;
    }

    public void commandAction(Command c, Displayable d)
    {
        // The ranking is reloaded from the store after saving, so the table the game shows follows
        // HighScores' sorting and trimming.
        if (c == okCommand && d == nameForm)
        {
            scores.addScore( nameField.getString(), scoreValue, stageValue );
            game.ranking = scores.getScores();
            display.setCurrent(  game  );
        }
        // Exit on the game screen only shows the exit form; the app ends through that form.
        if (c == exitCommand && d == game)
        {
            display.setCurrent( moreForm );
        }
        if(d == moreForm)
       {
          if(c == exitCommand)
          {
             exitApp();
          }
          else
          {
            // Any other command on that form opens the link and quits; if platformRequest throws,
            // the app stays on the form.
            try
            {
              platformRequest("http://www.games.example");
              exitApp();
            }catch(Exception e)
            {
              System.out.println("URL not found");
            }
          }
       }
    }
}
