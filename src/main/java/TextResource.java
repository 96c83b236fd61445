import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads a text resource either whole or one line at a time.
 */
public final class TextResource {
    
    
    
   /**
    * Read string value from resource on specific row  number
     * 
    * @param filename name of the resource
    * @param row zero based row number, -1 for the whole file
    * @return the row read or null when error
    */
   public static final String readFileLine(String filename, int row) 
   {
       // Always takes the single-byte path, so each byte becomes one character even for UTF-8
       // files.
       return readFile(filename, row, true);
   }
   
   /**
    * Reads a resource file.
    * 
    * @param filename name of the file to read
    * @param row zero based index of the line to read, lines counted by \n;
    *            -1 means read all lines
    * @param singleByte whether to read the file byte by byte instead of as UTF-8
    * 
    * @return String read from the specified file or null when error.
    */
   private static final String readFile(final String filename, int row, boolean singleByte)
   {
      // A null or empty name throws. Only failures while reading give null.
      if (null == filename)
      {
         throw new NullPointerException("fileName can't be null");
      }
      if (0 == filename.length())
      {
         throw new IllegalArgumentException("fileName can't be empty");
      }
      
      InputStream is = null; 
      String out = null;
      try 
      {
         is = filename.getClass().getResourceAsStream(filename);
         if (singleByte)
         {
            out = readCp1251Lines(is, row);
         }
         else
         {
            out = readUtf8Lines(is, row);
         }
      }
      catch (Exception e) 
      {
         // Ignore
      } 
      finally 
      {
        try 
        {
           if (null != is)
               is.close();
        } 
        catch (IOException e) 
        {
            // Ignore any errors on close.
        }
      }
      // Only a single row loses a trailing carriage return. With -1 the text is returned as read,
      // line ends included.
      if (row >= 0)
      {
          // trim any carriage return
          if (null != out && out.endsWith("\r"))
            out = out.substring(0, out.length() - 1);
      }
       return out;
   }

    /**
     * In row mode numLines counts the newlines passed and only the requested row is appended. With
     * -1 everything is appended.
     */
    private static final String readUtf8Lines(InputStream is, int row) throws UnsupportedEncodingException, IOException {
        // Read the entire file
      InputStreamReader isr = new InputStreamReader(is, "UTF-8");
      
      String out = null;
        final int RD_SIZE = 512;
        char[] data = new char[RD_SIZE];
        int bytesRead = 0, numLines = 0;
        StringBuffer sb = new StringBuffer();
        while(-1 != (bytesRead =  isr.read(data))) 
        {
            if (-1 == row)
            {
                // no row range spec, so append all read data
                sb.append(data, 0, bytesRead);
                continue;
            }
            if (numLines > row)
            {
                // rows retrieval is completed
                break;
            }
                
            // scan the data 
            int start, end;
            start = -1; 
            String str = new String(data);
            if (numLines == row)
            {
                // first row detected, so start scanning at begin of array
                start = 0;
            }
            else
            {
                // start scanning and counting the row numbers
                while((start = str.indexOf('\n', start + 1))>=0)
                {
                    if (numLines >=  row)
                    {
                        break;
                    }
                    numLines ++;
                }
                start  ++; // advance index by one to the character after new line 
            }
            
            if (numLines == row)
            {
                // row found, look for its end
                end = str.indexOf('\n', start + 1);
                if (-1 == end )
                {
                    end = str.length();
                }
                else
                {
                    // end of the row found
                    numLines ++;
                }
                str = str.substring(start, end);
                sb.append(str);
            }
        }
         out = sb.toString();
        return out;
    }
    /**
     * Newlines are counted but never appended, so a row comes back without its '\n'. A '\r' before
     * it stays here and is trimmed by readFile. With -1 every character is kept, newlines
     * included.
     */
    private static final String readCp1251Lines(InputStream is, int row) throws IOException // read single-byte file and count row numbers
    {
        String out = null;
        // Read the entire file
        final int RD_SIZE = 512;
        byte[] data = new byte[RD_SIZE];
        StringBuffer sb = new StringBuffer();
        int bytesRead =0, numLines = 0;
        while(-1 != (bytesRead =  is.read(data))) 
        {
            // Bytes from 0xC0 up are shifted by 0x350 into the Unicode Cyrillic block
            for(int i=0;i<bytesRead;i++) 
            {
                int tmp = data[i];
                if (tmp < 0)
                {
                    // Java bytes are signed; adding 256 maps -128..-1 to 128..255.
                    tmp += 256;
                }
                
                if (tmp >= 0xc0) 
                {
                    // For example, 0xC0 becomes 0x410 and 0xFF becomes 0x44F. Bytes below 0xC0
                    // keep their value.
                    tmp = tmp + 0x350;
                }
                char c = (char) tmp;
                
                if (-1 == row)
                {
                    // append all
                    sb.append(c);
                }
                else
                {
                    // count row / lines in the read stream
                    if ('\n' == c) 
                    {
                        numLines ++;
                    }
                    else 
                    {
                        // This leaves only the byte loop. The outer loop still reads to the end of
                        // the stream but appends nothing more.
                        if (numLines > row)
                        {
                            // rows retrieval is completed
                            break;
                        }
                        else if (numLines == row) 
                        {
                            sb.append(c); 
                        }
                    }
                }
            }
        }
        
        // A row beyond the last line gives an empty string, not null.
        out = sb.toString();
                     
        return out;
    }
}
