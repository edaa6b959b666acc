package Mail;

/**
 * Helpers for reading and writing big-endian numbers and length-prefixed
 * strings in byte arrays, and for shortening text to fit a given width.
 */
public final class ByteUtil
{
	/**
	 * String encoding used for strings read from and written to byte arrays.
	 */
	public static String ENCODING = "UTF-8";

	/**
	 * Read a big-endian unsigned integer out of the byte array
	 * @param source Byte array
	 * @param pointer Position to read within the array
	 * @param size	Number of bytes to read
	 * @return the value read
	 */
	public static long readUnsigned(byte[] source, int pointer, int size)
	{
		long total = 0;
		for(int i = 0; i < size; i++)
		{
			// The 0xFF mask stops sign extension, so byte 0xFF adds 255, not -1. Example: bytes
			// 0x01 0x02 with size 2 give 1 * 256 + 2 = 258.
			total += (((long) source[pointer+i])&0x00000000000000FF)<<((size-1-i)*8);
		}
		return total;
	}

	/**
	 * Reads the value of a 2-byte length field for a packed record
	 * and adds 2 bytes to the value for calculating the total size
	 * of the record.
	 * @param source Byte array
	 * @param pointer Position to read within the array
	 * @return Length of the record and length bytes read
	 */
	public static int readLength(byte[] source, int pointer)
	{
		// Example: a length field of 0x00 0x05 gives 7, the five data bytes plus the two length
		// bytes.
		return ((int)ByteUtil.readUnsigned(source, pointer, 2))+2;
	}

	/**
	 * Reads the 2-byte length of a following string, then decodes
	 * the string from the array.
	 * @param source Byte array
	 * @param pointer Position to start reading within the array
	 * @return Decoded string, or an empty string if it can't be decoded
	 */
	public static String readString(byte[] source, int pointer)
	{
		String s = "";
		// The length counts only the encoded bytes, which start two bytes after pointer. A zero
		// length gives an empty string.
		int len = ((int)ByteUtil.readUnsigned(source,pointer,2));
		pointer+=2;
		byte[] subArray = new byte[len];
		for(int i = 0; i < len; i++){ subArray[i] = source[pointer+i]; }

		// On a decoding error, the empty string set above is returned.
		try{ s = new String(subArray, ENCODING); }
		catch(Exception e){ }
		return s;
	}

	/**
	 * Shortens a string to fit the given width and number of lines,
	 * using the plain font.
	 * 
	 * @param string text to shorten
	 * @param width maximum number of pixels before the text needs to
	 * be broken over into a new line
	 * @param maxlines maximum number of lines; if the string needs more,
	 * an ellipsis is added to the last line
	 * @return the original string with '...' appended if it would take up more than maxLines otherwise, just returns
	 * the original string
	 */
    public static String ellipsize(String string, int width, int maxlines)
    {
    	return ellipsizeWithFont(string, width, maxlines, UiStyles.fontPlain);
    }

	/**
	 * Shortens a string to fit the given width and number of lines.
	 * 
	 * @param string text to shorten
	 * @param width maximum number of pixels before the text needs to
	 * be broken over into a new line
	 * @param maxlines maximum number of lines; if the string needs more,
	 * an ellipsis is added to the last line
	 * @param font font the string will be rendered in
	 * 
	 * @return the original string with '...' appended if it would take up more than maxLines otherwise, just returns
	 * the original string
	 */
    public static String ellipsizeWithFont(String string, int width, int maxlines, TextMeasurer font)
    {
    	String ellipsised = "...";
    	String leadingLines = "";
    	int lineHeight = UiStyles.fontPlain.height();

    	TextItem testor = new TextItem(0, string, 1, font, 0x333333, 0, 0, width, -1, true, 0, 1, null, null, 0, 0, null);
		TextItem ellipsiser = new TextItem(0, ellipsised, 1, font, 0x333333, 0, 0, -1, lineHeight, true, 0, 1, null, null, 0, 0, null);

		// Text that fits in maxlines lines is returned unchanged.
		if (testor.lines.length <= maxlines)
		{
			//string will fit under given restrictions, return as not ellipsised
			return string;
		}

		// first concatenate all lines up to the second last
		for (int i=0; i < maxlines-1; i++)
		{
			leadingLines += testor.lines[i] + " ";
		}

		// then add on last line plus next, and reparse it with ellipsis taken out of the end
		String splitAt = testor.lines[maxlines-1] + " " + testor.lines[maxlines];
		TextItem cutter = new TextItem(0, splitAt, 1, font, 0x333333, 0, 0, width-ellipsiser.width, -1, false, 0, 1, null, null, 0, 0, null);
		cutter.layout();

		// add ellipsis to first line of reparsed text at end of the last line
		return (leadingLines + cutter.lines[0] + "...");
    }
    
    /**
     * Determines the length in bytes of a character string using
     * the default encoding.
     * @param s String to calculate the length of
     * @return Length of the encoded string
     */
    public static int utf8Length(String s)
	{
		int sLen = -1;
		byte[] bytes;
		// If the encoding is unsupported, the platform default is used; writeString does the same,
		// so the two lengths agree.
		try{ bytes = s.getBytes(ByteUtil.ENCODING); }
		catch(Exception e){ bytes = s.getBytes(); }
		sLen = bytes.length;
		return sLen;
	}
    
    /**
     * Writes a character string as a 2-byte length followed by the
     * encoded bytes.  The value returned by utf8Length plus 2 is the
     * space needed.
     * @param target Byte array to write the field to
     * @param pointer Position in the byte array to start writing
     * @param s String to convert
     * @return Position of the byte after the written field
     */
    public static int writeString(byte[] target, int pointer, String s)
    {
		byte[] sBytes;
		try{ sBytes = s.getBytes(ByteUtil.ENCODING); }
		catch(Exception e){ sBytes = s.getBytes(); }
		int sLen = sBytes.length;
		// Only the low 16 bits of the length are stored. target needs room for 2 plus the encoded
		// length.
		pointer = writeUnsigned(target, pointer, sLen, 2);
		for(int j = 0; j < sLen; j++){ target[pointer++] = sBytes[j]; }
		return pointer;
    }

    /**
     * Writes an unsigned integer into a byte[] in big-endian order,
     * most significant byte first.
     * @param target Byte array to write the field to
     * @param pointer Position in the byte array to start writing
     * @param value Unsigned integer value to write
     * @param size Number of bytes to use to represent this value
     * @return Position of the byte after the written field
     */
	public static int writeUnsigned(byte[] target, int pointer, long value, int size)
	{
		for(int i = 0; i < size; i++)
		{
			// Each byte takes the next lower 8 bits, so 258 with size 2 writes 0x01 then 0x02.
			// Bits above size bytes are dropped.
			target[pointer+i] = (byte)((value>>((size-1-i)*8))&0x00000000000000FF);
		}
		return pointer+size;
    }
}
