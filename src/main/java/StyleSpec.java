import javax.microedition.lcdui.Font;

/**
 * Style specification structure.
 */
public final class StyleSpec {

	public int startColor;
	public int endColor;

	public int borderColor;
	public int selectionColor;
	public int lineColor;

	public Font font;
	
	/** 
	 * Default constructor.
	 */
	public StyleSpec(){
		// Reads the public static colours at construction time. Changing them later affects only
		// styles created after the change.
		startColor = colorBlack;
		endColor = colorWhite;
		borderColor = colorWhite;
		selectionColor = colorBlack;
		lineColor =  colorBlack;
		font = null;
	}

	/** 
	 * Constructor; the line color takes the start color value.
	 * 
	 * @param startColor start color.
	 * @param endColor end color.
	 * @param borderColor border color.
	 * @param selectionColor fill color of a selected item.
	 */
	public StyleSpec(int startColor, int endColor, int borderColor ,
						  int selectionColor){

		// Font is null here, as it is in the default constructor.
		this (startColor, endColor, borderColor, selectionColor, startColor,null);

		
	}

	/**
	 * Constructor.
	 * 
	 * @param startColor start color.
	 * @param endColor end color.
	 * @param borderColor border color.
	 * @param selectionColor fill color of a selected item.
	 * @param lineColor color of frames and separator lines.
	 * @param font font.
	 */
	public StyleSpec(int startColor, int endColor,
						  int borderColor ,int selectionColor,int lineColor
						  ,Font font){

		this.startColor = startColor;
		this.endColor = endColor;
		this.lineColor = lineColor;
		this.borderColor = borderColor;
		this.selectionColor = selectionColor;
		this.font = font;
		
	}

	/** 
	 * Constructor.
	 * 
	 * @param style style specification.
	 */
	public StyleSpec(StyleSpec style){
		// Copies the field values; the Font reference is shared, not duplicated. A null style
		// throws NullPointerException.
		this (style.startColor, style.endColor, style.borderColor,
			   style.selectionColor, style.lineColor, style.font);
	}

	/** black color rgb value. */
	public static int colorBlack = 0x000000;
	/** white color rgb value. */
	public static int colorWhite = 0xFFFFFF;

	
}
