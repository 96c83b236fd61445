import javax.microedition.lcdui.Font;

/**
 * Style specification structure.
 */
public final class StyleSpec {

	public int startColor;
	public int endColor;

	public int borderColor;
	public int offsetX;
	public int offsetY;

	public Font font;
	
	/** 
	 * Default constructor.
	 */
	public StyleSpec(){
		startColor = colorBlack;
		endColor = colorWhite;
		borderColor = colorWhite;
		offsetX = colorBlack;
		offsetY =  colorBlack;
		font = null;
	}

	/** 
	 * Constructor; the vertical offset takes the start color value.
	 * 
	 * @param startColor start color.
	 * @param endColor end color.
	 * @param borderColor border color.
	 * @param padding horizontal offset.
	 */
	public StyleSpec(int startColor, int endColor, int borderColor ,
						  int padding){

		this (startColor, endColor, borderColor, padding, startColor,null);

		
	}

	/**
	 * Constructor.
	 * 
	 * @param startColor start color.
	 * @param endColor end color.
	 * @param borderColor border color.
	 * @param padding horizontal offset.
	 * @param offset vertical offset.
	 * @param font font.
	 */
	public StyleSpec(int startColor, int endColor,
						  int borderColor ,int padding,int offset
						  ,Font font){

		this.startColor = startColor;
		this.endColor = endColor;
		this.offsetY = offset;
		this.borderColor = borderColor;
		this.offsetX = padding;
		this.font = font;
		
	}

	/** 
	 * Constructor.
	 * 
	 * @param style style specification.
	 */
	public StyleSpec(StyleSpec style){
		this (style.startColor, style.endColor, style.borderColor,
			   style.offsetX, style.offsetY, style.font);
	}

	/** black color rgb value. */
	public static int colorBlack = 0x000000;
	/** white color rgb value. */
	public static int colorWhite = 0xFFFFFF;

	
}
