/*
 * Resizes an image by nearest-neighbour sampling: scale returns the input when sizes match,
 * otherwise resample fills a new pixel array, read one source row at a time, from which an RGB
 * image with alpha is built.
 */
import javax.microedition.lcdui.Image;

public final class ImageScaler
{
    public static Image scale(Image image, int newWidth, int newHeight)
    {
        int originalWidth  = image.getWidth();
        int originalHeight = image.getHeight();
        
        // If sizes already match, return the original image
        if (originalWidth == newWidth && originalHeight == newHeight)
        {
            return image;
        }

        // Prepare arrays for pixel processing
        int[] row = new int[originalWidth];
        int[] out = new int[newWidth * newHeight];
        
        // Scale the image
        resample(image, originalWidth, originalHeight, newHeight, newWidth, row, out);
        
        // Create and return new scaled image
        return Image.createRGBImage(out, newWidth, newHeight, true);
    }
    
    private static void resample(Image image, int origWidth, int origHeight, int newHeight, int newWidth, int[] row, int[] out)
    {
        // Steps are 16.16 fixed point, so going from 100 to 50 rows gives (100<<16)/50 = 131072,
        // meaning 2.0 source rows per output row; a zero target size throws ArithmeticException.
        int scaleY = (origHeight << 16) / newHeight;
        int scaleX = (origWidth  << 16) / newWidth;
        // A half-step start samples each output pixel's centre, so a 2.0 step reads source 1, 3,
        // 5.
        int startX = scaleX / 2;
        int startY = scaleY / 2;
        
        for (int y = 0; y < newHeight; y++)
        {
            // Loads only the single source row this output row needs.
            image.getRGB(row, 0, origWidth, 0, startY >> 16, origWidth, 1);
            for (int x = 0; x < newWidth; x++)
            {
                int imgX = startX >> 16;
                
                // Make sure we're not accessing out of bounds
                int index = x + y * newWidth;
                if (index >= 0 && index < out.length && imgX < row.length)
                {
                    out[index] = row[imgX];
                }
                
                startX += scaleX;
            }
            
            startY += scaleY;
            // Restarts the column position for the next row.
            startX  = scaleX / 2;
        }
    }
}
