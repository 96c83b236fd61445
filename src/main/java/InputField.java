/*
 * Form item with an optional label and a text value that is edited in a native TextBox rather than
 * in place. A key press or pointer tap opens an EditorScreen seeded with the label, value, maximum
 * length and constraint flags. The editor's OK command writes the result back through setValue and
 * onContentChanged, then returns to the previous screen. Painting puts the label on top and a
 * frame with the value below it, masked for password input or grouped for ten-digit phone numbers.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InputField extends UiComponent {

	private TextItem textBuffer;
  private String content;
  public int maxLength = 128;
  /**
   * Constraint and modifier bits in TextField form; setModeText and setModeNumeric replace only
   * the constraint part.
   */
  private int inputFlags = 0;


	public final String getLabel() {
		if( textBuffer == null ) {
			return null;
		}
		return textBuffer.text;
	}

	/**
	 * A null text drops the label item; otherwise one TextItem is created lazily and reused. Each
	 * change calls reset().
	 */
	public final void setLabel( String text ) {
		if( text == null ) {
			textBuffer = null;
		} else {
			if( textBuffer == null ) {
				textBuffer = new TextItem();
			}
			textBuffer.setText( text );
		}
		reset();
	}

  
  /**
   * Never returns null: an unset value reads as an empty string.
   */
  public final String getValue() {
    if( content == null ) {
      return "";
    }
    return content;
  }

  public final void setValue( String value ) {
    content = value;
    reset();
  }
  
  public final void setModeText() {
    setInputFlags( TextField.ANY );
  }
  
  public final void setModeNumeric() {
    setInputFlags( TextField.NUMERIC );
  }
  
  public final boolean isPhoneMode() {
    boolean mode = ( inputFlags & TextField.CONSTRAINT_MASK ) == TextField.PHONENUMBER;
    return mode;
  }
 
  private void setInputFlags( int flags ) {
    // Clearing CONSTRAINT_MASK first keeps modifier bits such as PASSWORD while ANY and NUMERIC
    // are swapped.
    inputFlags &= ~TextField.CONSTRAINT_MASK;
    inputFlags |= flags;
    reset();
  }
  
  public final boolean isPassword() {
    boolean password = ( inputFlags & TextField.PASSWORD ) != 0;
    return password;
  }
  
  /**
   * Rejects zero or negative limits. A lower limit truncates the current value, and content cannot
   * be null there because its length exceeds a positive number.
   */
  public final void setMaxLength( int maxLength ) {
    if( maxLength > 0 ) {
      if( maxLength < length() ) {
        content = content.substring( 0, maxLength );
        refreshParent();
      }
    } else {
      throw new IllegalArgumentException( String.valueOf( maxLength ) );
    }
    this.maxLength = maxLength;
  }
  
  public final int length() {
	  int len = 0;
    if( content != null ) {
      len = content.length();
    }
    return len;
  }  

  public final void paintContent( Graphics g, StyleSpec style, int width, int height, boolean focused ) {
    int y = 0;
    if( textBuffer != null ) {
			textBuffer.setAlignment( alignment );
			textBuffer.paintAt( g, style, parent, 0, 0, width, height, focused );
    	// The label's height pushes the value frame down and shrinks the space left for it.
    	y = textBuffer.getHeight();
			height -= y;
    }
    // drawFrame's result plus 2 is the inset on every side of the clipped value area.
    int offset = 2 + drawFrame( g, style, y, width, height, focused );
    if( content != null ) {
      int x = offset;
      y += offset;
      int w = width - 2 * offset;
      int h = height - 2 * offset;
      g.clipRect( x, y, w, h );
      int color = focused ? style.borderColor : style.startColor;
      g.setColor( color );
      String text = content;
      if( isPassword() ) {
        int length = content.length();
        StringBuffer buffer = new StringBuffer( length );
        for( int i = 0; i < length; i++ ) {
          buffer.append( '*' );
        }
        text = buffer.toString();
      } else if( isPhoneMode() && text.length() == 10 ) {
        StringBuffer buffer = new StringBuffer( 15 );
        buffer.append( "(" );
        buffer.append( text.substring( 0, 3 ) );
        buffer.append( ") " );
        buffer.append( text.substring( 3, 6 ) );
        buffer.append( "-" );
        buffer.append( text.substring( 6, 10 ) );
        text = buffer.toString();
      }
      g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );
    }
  }
  
  /**
   * Always asks for the full available width. Height is one text line plus 8, plus the label's
   * preferred height when there is a label.
   */
  public final int[] computePreferredSize( StyleSpec style, int maxW, int maxH ) {
    int textHeight = style.font.getHeight();
    int height = textHeight + 8;
    if( textBuffer != null ) {
			height += textBuffer.computePreferredSize( style, maxW, maxH )[ 1 ];
    }
    int width = maxW;
    return new int[] { width, height };
  }
  
  public final boolean isSelectable() {
    return true;
  }
  
	public final void onShow() {
    if( textBuffer != null ) {
			textBuffer.setVisible( true );
    }
		super.onShow();
	}
	
	public final void onHide() {
		if( textBuffer != null ) {
			textBuffer.setVisible( false );
		}
		super.onHide();
	}

  public final void onKeyPressed( int keyCode ) {
    // Positive key codes and -8 open the editor; other negative codes do nothing here.
    if( keyCode > 0 || keyCode == -8 ) {
      openEditor();
    }
  }
  
  public final void onPointerEvent( int x, int y ) {
    openEditor();
  }
    
  public final void openEditor() {
    // The label becomes the TextBox title and the current value its initial text.
    EditorScreen editor = new EditorScreen( AppContext.getCurrentScreen(), this, getLabel(), getValue(), maxLength, inputFlags );
    Display display = AppContext.getDisplay();
    display.setCurrent( editor );
  }
  
  public final void paintBackground( Graphics g, StyleSpec style, int width, int height, boolean focused ) {
    if( !focused ) {
    return;
  }
    g.setColor( style.selectionColor );
    g.fillRoundRect( 0, 0, width, height, 5, 5 );
    
  }
  
  /**
   * Empty hook that runs after the editor's OK command stores a new value.
   */
  public void onContentChanged() {
    
  }
  
  private final class EditorScreen extends TextBox implements CommandListener {
    
    private final Command leftCommand;
    private final Command rightCommand;
    private final BaseScreen navigator;
    private final InputField textField;
    
    public EditorScreen(final BaseScreen navigator, final InputField textField, final String inputText, String inputHint, int maxLength, int inputFlags) {
      super( inputText, inputHint, maxLength, inputFlags );
      this.navigator = navigator;
      this.textField = textField;
      
      // Cancel and OK take their labels from the theme, with priorities 1 and 2.
      BaseTheme theme = AppContext.getTheme();
      String label = theme.getCancelLabel();
      leftCommand = new Command( label, Command.CANCEL, 1 );
      addCommand( leftCommand );
      label = theme.getOkLabel();
      rightCommand = new Command( label, Command.OK, 2 );
      addCommand( rightCommand );
      setCommandListener( this );
    }
    
    /**
     * Only OK copies the text back; both commands return to the screen that opened the editor and
     * restore full-screen mode.
     */
    public final void commandAction( final Command command, final Displayable display ) {
      if( command == rightCommand ) {
        textField.setValue( getString() );
        // As an inner class, this runs the hook of the enclosing field.
        onContentChanged();
      }
      navigator.show();
      navigator.enterFullScreen();
    }
  }
}
