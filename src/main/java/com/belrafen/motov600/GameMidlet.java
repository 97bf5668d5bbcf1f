package com.belrafen.motov600;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCore;
import unnamed.GameApp;
import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MenuScreen;
import unnamed.SoundPlayer;
import unnamed.Storage;
import unnamed.StoryText;
import unnamed.Widget;

public class GameMidlet extends MIDlet implements GameApp {
    public Display               display = null;
    public GameScreen            gameScreen = null;
    public MenuScreen            screen = null;

    private Widget               engine = null;
    /**
     * Starts at -2, a value setState handles in no case, so the first call from the constructor is
     * never skipped as a repeat.
     */
    private short                state = -2;
    public Storage               storage = null;    

    //entry point
    public GameMidlet() {
        display = Display.getDisplay( this );
        init();
        //show loading screen
        setState( (short) 5 );
    }
    
    //initializing the game
    public final void init() {
        // Create sound engine
        engine = new SoundPlayer();
        GameCore.getInstance().save = this;
        GameCore.getInstance().sound = engine;
        saveSound( (short) 1 );
    }

    //midlet cycle methods
    //app termination
    public final void destroyApp( boolean bln ) throws MIDletStateChangeException {
        
    }
    
    //app pausing
    public final void pauseApp() {
        GameCore.getInstance().board.scrollUp = false;
        GameCore.getInstance().board.scrollDown = false;
        GameCore.getInstance().board.scrollLeft = false;
        GameCore.getInstance().board.scrollRight = false;
    }

    //app starts
    public final void startApp() throws MIDletStateChangeException {
        // startApp also runs when resuming after a pause, so both paths leave the board with all
        // four flags false.
        GameCore.getInstance().board.scrollUp = false;
        GameCore.getInstance().board.scrollDown = false;
        GameCore.getInstance().board.scrollLeft = false;
        GameCore.getInstance().board.scrollRight = false;
    }
    
    //end game, saves sound setting, releases screens and exits
    public final void exit() {
        // The sound setting is written before screens are released. An exception at any step skips
        // the remaining steps, but notifyDestroyed still runs.
        try {
            saveSound( (short) 0 );
            releaseScreen();
            notifyDestroyed();
        } catch (Exception any) {
            notifyDestroyed();
        }
    }

    //main game function - controls different states of game application
    public final synchronized void setState( short stateArg ) {
        //reject command and return immediately, if necessary
        if( stateArg == state ) return;

        //do the work
        switch( stateArg ) {
            //exit event
            case -1:
                exit();
                break;
            //main menu
            case 0:
                //show menu of application
                releaseScreen();
                screen = new MenuScreen( (byte) 0 );
                display.setCurrent( screen );
                GameCore.getInstance().sound.play( 0, 0 );
                
                break;
            //play game
            case 1:
                // The hud is reused, not recreated, so releaseScreen only calls collectGarbage on
                // it and never clears gameScreen.
                releaseScreen();
                gameScreen = GameCore.getInstance().hud;
                // The level is prepared before the screen is shown and the loop started. Case 3
                // calls continueGame instead to keep existing progress.
                gameScreen.nextStage();
                display.setCurrent( gameScreen );
                gameScreen.start();
                break;
            //continue game
            case 3:
                releaseScreen();
                //continue existing in-game
                gameScreen = GameCore.getInstance().hud;
                gameScreen.continueGame();
                display.setCurrent( gameScreen );
                gameScreen.start();
                break;
            //about screen
            case 4:
                //show menu of application
                releaseScreen();
                // screen must be assigned before getInfoText, because wrapText reads the width of
                // screen and would throw on null after releaseScreen.
                screen = new MenuScreen( (byte) 3 );
                //set about texts
                screen.textPages = getInfoText();
                display.setCurrent( screen );
                GameCore.getInstance().sound.play( 5, 0 );
                break;
            // The loading screen is kept in no field, so releaseScreen never releases it.
            case 5:
                //show screen
                LoadingScreen loadingScreen = new LoadingScreen();
                display.setCurrent( loadingScreen );
                break;
            // Unhandled values still reach the assignment below, so a repeated call with the same
            // value is ignored.
            default:
                break;
        }

        //remember previous state
        state = stateArg;
    }
    
    //releases screens and runs garbage collector
    public final void releaseScreen() {
        //set resources to null
        if( screen != null )
        {
            //release menu screen
            screen.release();
            screen = null;
        }

        if( gameScreen != null ) {
            //collect garbage
            gameScreen.collectGarbage();
        }

        //run garbage collector
        try {
            System.gc();
            // Every screen switch blocks the caller for at least 200 ms. Exceptions are only
            // printed.
            Thread.sleep( 200 );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    //saves or loads sound setting
    private final void saveSound( short mode ) {
        //if null allocate storage instance
        if( storage == null )
            storage = new Storage();

        storage.saveSound( mode );
    }

    //save data
    public final boolean saveData( byte[] data ) {
        //if null allocate storage instance
        if( storage == null )
            storage = new Storage();

        return storage.saveData( data );
    }

    //load data
    public final byte[] loadData() {
        //if null allocate storage instance
        if( storage == null )
            storage = new Storage();

        return storage.loadData();
    }

    //gets help texts
    public final String[] getHelpLines() {
        // Needs screen to be non-null, since wrapText reads its width.
        return wrapText( StoryText.getHelpText(), true );
    }

    //gets dialogues
    public final String[][] getTexts( final int id, boolean ui ) {
        return StoryText.loadDialogue( id, ui );
    }

    //returns array with all pages of info text
    //splits by stars - *
    public final String[][] getPageLines() {
        //get cast
        String[] cast = wrapText( StoryText.getCastText(), true );
        //get characters
        String[][] dialogues = splitPages( StoryText.getCharacterText() );
        //get intro text
        String[] intro = wrapText( StoryText.getStoryIntro(), false );
        //merge result into array of array
        String[][] result = new String[ dialogues.length + 2 ][];
        //put cast into result array
        result[0] = cast;
        //put characters into result array
        for( int i=0; i<dialogues.length; i++ )
            result[i+1] = dialogues[i];            

        //put story intro into result array
        result[ result.length - 1 ] = intro;
        //return merged result
        return result;
    }

    //wraps text into lines for screen
    //splits text into lines at * and when a line is full
    private final String[] wrapText( final String text, boolean ui ) {
        // Lines break at each '*', which is dropped, or after exactly chpl characters. With a 16
        // px cell, a 176 px wide screen gives 176/16 - 2 = 9 chars per line, and ui false fixes it
        // at 20. The width is read even when ui is false.
        Vector dialogues = new Vector();
        char ch;
        //chars per line
        int chpl = ((Displayable) screen ).getWidth() / 16 - 2;

        //check UI setting
        if( !ui ) chpl = 20;

        //text length
        int length = text.length();

        //number of characters in line
        int charsPerLine = 0;
        //buffer
        StringBuffer buffer = new StringBuffer();
        
        //iterate through text
        for( int i=0; i<length; i++ ) {
            //get next character
            ch = text.charAt( i );
            
            //check if paragraph is beginning
            if( ch == '*' ) {
                //add line
                dialogues.addElement( buffer.toString().trim() );
                //reset counters
                charsPerLine = 0;
                // A leading or doubled '*' adds an empty line.
                buffer.setLength( 0 );
            } else {
                //add character to buffer
                buffer.append( ch );
                
                // Breaks can fall mid-word, and trim can shorten the line. If chpl is 0 or less
                // (width under 48), the counter never matches and only '*' breaks lines.
                if( ++charsPerLine == chpl ) {
                    dialogues.addElement( buffer.toString().trim() );
                    //reset bbuffer
                    buffer.setLength( 0 );
                    //reset counters
                    charsPerLine = 0;
                }
            }
        }

        //if buffer have some text inside add it to dialogues
        if( buffer.length() > 0 )
            dialogues.addElement( buffer.toString().trim() );

        //create array and copy content
        String[] result = new String[ dialogues.size() ];
        for( int i=0; i< result.length; i++ )
            result[i] = dialogues.elementAt( i ).toString();

        //return result array
        return result;
    }

    //split pages by *
    private final String[][] splitPages( final String text ) {
        // Each '*' closes a page that splitChunks cuts into fixed-width lines. Text after the last
        // '*' never becomes a page, because nothing is flushed after the loop.
        Vector dialogues = new Vector();
        char ch;
        //text length
        int length = text.length();
        //buffer
        StringBuffer buffer = new StringBuffer();
        
        //iterate through text
        for( int i=0; i<length; i++ ) {
            //get next character
            ch = text.charAt( i );
            
            //check if paragraph is beginning
            if( ch == '*' ) {
                //add lines
                dialogues.addElement( splitChunks( buffer.toString().trim() ) );
                //reset bbuffer
                buffer.setLength( 0 );
            } else {
                //add character to buffer
                buffer.append( ch );
            }
        }

        //create array and copy content
        String[][] result = new String[ dialogues.size() ][];
        // Every element was added as the String[] returned by splitChunks.
        for( int i=0; i< result.length; i++ )
            result[i] = (String[]) dialogues.elementAt( i );

        //return result array
        return result;
    }

    //splits paragraph into chunks based on length of line
    private final String[] splitChunks( String str ) {
        //chars per line on screen
        int chpl = ((Displayable) screen ).getWidth() / 16 - 2;
        //number of lines
        int lines = ( str.length() % chpl > 0 ) ? 1 : 0;
        //create array of lines
        String[] array = new String[ str.length() / chpl + lines ];
        //iterate through string and cut lines
        for( int i=0; i<array.length; i++ ) {
            //check if end of array
            if( ( i*chpl + chpl ) < str.length() )
                array[i] = str.substring( i*chpl, i*chpl + chpl );
            else
                array[i] = str.substring( i*chpl, str.length() );            
        }

        //return result
        return array;
    }

    //get information text
    public final String[][] getInfoText() {
        //info text
        String[][] infoText = new String[][]{
            wrapText( StoryText.getFinalText(), true ),
            wrapText( StoryText.getStoryIntro(), false )
        };
       
        //return result array
        return infoText;
    }
}
