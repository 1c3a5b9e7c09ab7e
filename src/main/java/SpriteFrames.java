import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
* sprite frame data
*/
public class SpriteFrames 
{
	public int id;

	public MenuItem[] parts;

	public int[] sequences;
    
    	public byte[] stepTimes;
    
	public int[] stepData;
    
	public char[] offsets;
    
	public int[] counts;
    
   	public int[] partIndices;
    
   	public int[] partData;
    
	public char[] partChars;
    
	public char[] extraChars;

    	/**
	* static fields for file loading
	*/	
	private static int[] tmpBuffer = new int[4];
    
	/**
	 * load and the read helpers share this static stream, so calls to load must not overlap.
	 */
	private static DataInputStream stream;

    	/**
     	* Fills out the five-integer sets for each visual element in a sprite.
   	* each five-integer set is organized:
	* <p><ul><li> item x
	* <li> item y
	* <li> item width
	* <li> item height
	* <li> index of the visual element
	* </ul></p>
	*
	* @param frameId frame id to use
	* @param flips flip flags, 0x2 flips x and 0x1 flips y
	* @param output array to hold the output
	* @param index a mask to select a single index, or -1 to use all indices
	* @return number of five-integer sets written
	*/
    	public int fillFrames(int frameId, int flips, int[] output, int index)
	{
        		int done = 0;
        		int position = offsets[frameId];
       		 	int limit = position + ((counts[frameId] >> 8) & 0xFF);
        		int outputIdx = 0;
        
		// Stops once fewer than five slots remain; an output of length 10 holds two sets.
		while (position < limit && ((outputIdx + 4) < output.length))
		{
            			// partData packs a signed 11-bit x in bits 21-31, a signed 11-bit y in
            			// bits 10-20 and a 10-bit width in bits 0-9. For example, x -3, y 5 and
            			// width 16 read back as -3, 5 and 16.
            			int data = partData[position];
            			int x = data >> 11 >> 10;
            			int y = data << 11 >> 21;
            			int itemData = data & 1023;
            			// partChars holds the height above bit 6 and a 6-bit index (0-63) below
            			// it.
            			char c = partChars[position++];
            			int i = c >> 6;
            			int ii = c & 63;
            
			// position is already advanced, so a skipped part still moves the loop on.
			if (index >= 0 && ii != index)
			{
                			continue;
            			}
            
			done++;
            
			if ((flips & 2) != 0)
			{
				// Mirrors the span about 0: x 2 with width 10 becomes -12, covering -12 to -2.
				x = -(x + itemData);
			}
			if ((flips & 1) != 0)
			{
				y = -(y + i);
			}
            
 			output[outputIdx++] = (short) x;
            			output[outputIdx++] = (short) y;
           			output[outputIdx++] = (short) itemData;
            			output[outputIdx++] = (short) i;
            			output[outputIdx++] = (short) ii;
       		 }
        
		return done;
    	}

    	/**
	* gets the total items in the frame
	*
	* @param frameId frame to get the count on
	* @return total items
	*/
	public int getCount(int frameId)
	{
       		 return (counts[frameId] >> 8) & 0xFF;
    	}

    	/**
	* gets the index of the first step of a sequence
	*
	* @param sequenceId sequence to get the start index on
	* @return the start index
	*/
	public int getStartIndex(int sequenceId)
	{
       		 return sequences[sequenceId] >>> 16;
    	}

    	/**
	* draws the frame at the specified coordinates and flips
	*
	* @param g graphics
	* @param frameId frame to draw
	* @param x position
	* @param y position
	* @param flips visual item flips to apply
	*/
	public void drawFrame(Graphics g, int frameId, int x, int y, int flips)
	{
        		// counts packs the start into partIndices above bit 16, the partData count in bits
        		// 8-15 and the partIndices count in the low byte.
        		int count = (counts[frameId] >>> 16);
       		 	int end = count + (counts[frameId] & 0xFF);
        		while (count < end) 
			{
         		   // partIndices packs the parts index in bits 22-31, a signed x offset in bits
         		   // 12-21, a signed y offset in bits 2-11 and flip bits in bits 0-1.
         		   int ii = partIndices[count++];
            			int iii = (ii << 10) >> 22;
       		     		int iiii = (ii<< 20) >> 22;
           			MenuItem item = parts[ii >>> 22];
            			// The offset is applied to the shared item and undone after drawing, so
            			// the item is unchanged once the call returns.
            			item.x += iii;
            			item.y += iiii;
            			// XOR combines the part's own flips with the caller's, so flipping the
            			// same axis twice cancels out.
            			item.draw(g, x, y, (ii & 3) ^ flips);
            			item.x -= iii;
 			       item.y -= iiii;
                	}
	}

    	/**
	* sets the parts (item set for the viewer)
	*
	* @param itemSet parts to use
	*/
    	public void setParts(MenuItem[] itemSet)
	{
       		 parts = itemSet;
	}

    	/**
	* loads from the stream
	*
	* @param index index to use
	* @return the loaded object
	*/
    	public static SpriteFrames load(int index)
	{
        		SpriteFrames spriteFrames = new SpriteFrames();
        		try
		{
            			stream = ResourceLoader.openStream(index);
            			spriteFrames.id = index;
            			// The first byte of the stream is skipped.
            			stream.read();
            			int count;
            			int total;
            
			count = stream.readChar();
            			spriteFrames.sequences = new int[count];
           			total = readOffsets(spriteFrames.sequences);
            			for (int i = 0; i < count; i++) 
				{
                			// Adds a 6-bit value in bits 10-15, between the start index above it
                			// and the count below it.
                			spriteFrames.sequences[i] |= (readShortCompact() & 63) << 10;
            
			}
       			spriteFrames.stepTimes = new byte[total];
      		      spriteFrames.stepData = new int[total];
        
			for( int i = 0; i < total; i ++ )
			{
                			count = readByteCompact();
                			spriteFrames.stepTimes[i] = (byte) count;
                			spriteFrames.stepData[i] = count >> 8;
           			 }
            			readFlags(spriteFrames.stepData);
            
			count = stream.readChar();
            			spriteFrames.offsets = new char[count];
            			spriteFrames.counts = new int[count];
            			total = readOffsets( spriteFrames.counts);
            			spriteFrames.partIndices = new int[total];
            
			/* part indices are packed four to a byte */
			int bits = 0;
			int i = 0;
            			for (int ii = 0; ii < total; ii++)
			{
                			// Two bits per entry, highest pair first: 0b11010010 yields 3, 1, 0,
                			// 2.
                			if (i == 0) 
				{
                   			     bits = readByteCompact();
                    				i = 8;
                			}
                			i -= 2;
                			spriteFrames.partIndices[ii] = (bits >> i) & 3;
            			}
            			readFlags(spriteFrames.partIndices);
            
			total = 0;
            			for (i = 0; i < count; i++) 
			{
               			int ii = readByteCompact();
                			spriteFrames.counts[i] |= ii << 8;
                			// offsets[i] is the running total, so frame i's parts start where
                			// frame i-1's parts end.
                			spriteFrames.offsets[i] = (char) total;
                			total += ii;
            			}
            
			spriteFrames.partData = new int[total];
            			spriteFrames.partChars = new char[total];
            			for (i = 0; i < total; ) 
				{
                			// Three passes fill x, then y, then width; the read order must match
                			// the stream layout.
                			spriteFrames.partData[i++] = readShortCompact() << 21;
            			}
    
			for (i = 0; i < total; ) 
				{
        			    spriteFrames.partData[i] |= readShortCompact() << 21 >>> 11;
                			i++;
            			}
            			for (i = 0; i < total; ) 
				{
                			spriteFrames.partData[i++] |= readByteCompact();
            			}
            
			for (i = 0; i < total; ) 
				{
                			spriteFrames.partChars[i++] = (char) (readByteCompact() << 6);
          		  }
            			for (i = 0; i < total;)
			{
                			spriteFrames.partChars[i++] |= (char) readByteCompact();
            			}
            
			count = stream.readChar();
            			spriteFrames.extraChars = new char[count];
            			for (i = 0; i < count; i++) 
				{
                			spriteFrames.extraChars[i] = (char) readByteCompact();
            			}
        		} 
			catch (Exception e)
			{
        		}
        
		// Also reached after a failed read. The object then keeps whatever arrays were filled, and
		// the rest stay null.
		stream = null;
        		return spriteFrames;
    	}

    	/**
	* reads a compact byte from the stream
	*
	* @return the byte value
	* @throws java.lang.Exception
	*/
    	private static int readByteCompact() throws Exception 
	{
        		// 255 escapes to an unsigned 16-bit value, so 0-254 fit in one byte; FF 01 2C
        		// reads as 300. At end of stream, -1 is returned unchanged.
        		int value = stream.read();
        		return value == 255 ? stream.readChar() : value;
    	}

    	/**
	* reads a compact short from the stream
	*
	* @return the short value
	* @throws java.lang.Exception
	*/
    	private static int readShortCompact() throws Exception 
	{
        		// 0x80 escapes to a signed 16-bit value, so -127 to 127 fit in one byte; 80 FF 38
        		// reads as -200.
        		byte value = stream.readByte();
        		return value == ((byte) 0x80) ? stream.readShort() : value;
    	}
	
    	/**
	* helper function for reading offsets from the stream
	*
	* @param dest the output array, of known size
	* @return the total count
	* @throws java.lang.Exception
	*/
    	private static int readOffsets(int[] dest) throws Exception
	{
        		// Each entry gets the running start above bit 16 and its own count below. Counts 3
        		// and 2 give {3, 0x30002} and a total of 5.
        		int count = 0;
        		for (int i = 0; i < dest.length; ) 
			{
            			int value = readByteCompact();
            			dest[i++] = (count << 16) | value;
            			count += value;
        		}
        
		return count;
    	}
    
    	/**
	* reads the flags from the stream into the dest array
	*
	* @param dest array with flag info
	* @throws java.lang.Exception
	*/
    	private static void readFlags(int[] dest) throws Exception
	{
        		int count = dest.length;
        		int i = 0;
        		int ii = 0;

       		// Three passes set bits 22-31 from a byte, then bits 12-21 and bits 2-11 from the low
       		// 10 bits of two shorts. Bits 0-1 are left as they were.
       		for (i = 0; i < count;) 
			{
            			ii = i++;
           			 dest[ii] |= readByteCompact() << 22;
        		}
        	for (i = 0; i < count; ) {
            		ii = i++;
            		dest[ii] |= readShortCompact() << 22 >>> 10;
        	}
        	for (i = 0; i < count; ) {
            		ii = i++;
            		dest[ii] |= readShortCompact() << 22 >>> 20;
        	}
	}

    	/**
	* horizontal position helper, uses y when the item is transposed (flag 0x4)
	*
	* @param x the initial x
	* @param y the initial y
	* @param width the item width
	* @param height the item height
	* @param flips applied flips
	* @return the x flipped
	*/
    	public static int flipX(int x, int y, int width, int height, int flips)
	{
		// With bit 4 set the axes swap, so y and the y flip (bit 1) give the horizontal position.
		return (flips & 4) != 0 ? (flips & 1) == 0 ? y : -(y + height) : (flips & 2) == 0 ? x : -(x + width);
    	}

    	/**
	* vertical position helper, uses x when the item is transposed (flag 0x4)
	*
	* @param x the initial x
	* @param y the initial y
	* @param width the item width
	* @param height the item height
	* @param flips applied flips
	* @return the y flipped
	*/
    	public static int flipY(int x, int y, int width, int height, int flips) 
	{
		return (flips & 4) != 0 ? (flips & 2) == 0 ? x : -(x + width) : (flips & 1) == 0 ? y : -(y + height);
    	}

}
