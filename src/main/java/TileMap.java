import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws background tiles
 */
public final class TileMap
{
	
	/** true if the tiles are pre-rendered */
    	private final boolean buffered;
    
	/** the size of the map */
    	private final int width;
    
	/** the size of the map */
    	private final int height;
    
	/** the current origin */
    	private int originX;
    
	/** the current origin */
    	private int originY;
    
	/** pre-rendered tiles */
    	private Image buffer;
    
	/** graphics object for the pre-rendered tiles */
    	private Graphics bufferGraphics;
    
	/** the size of the tile map, in cells */
    	private int mapColumns;
    
	/** the size of the tile map, in cells */
    	private int mapRows;
    
	/** grid of cells */
    	private short cells[];
    
	/** grid of attributes */
    	private char attributes[];
    
	/** true if we use external tiles */
    	private final boolean externalTiles;

	/** the Image with the tiles */
    	private Image tileSheet;
    
	/** first X coordinate of the tiles on the image */
    	private char tileX[];
    
	/** first Y coordinate of the tiles on the image */
    	private char tileY[];

	/** width of a tile, in pixels */
    	private int tileWidth;
    
	/** height of a tile, in pixels */
    	private int tileHeight;
    
	/** true if the map is hidden */
    	private boolean hidden;
    
	/**
	* Creates a tiled background.
	*
	* @param width Width of the map, in pixels
	* @param height Height of the map, in pixels
	* @return the background
	*/
     	public static TileMap create(int width, int height)
	{
        	// Both flags are false, so tiles are drawn from tileSheet on every paint.
        	return new TileMap(false, false, width, height);
    	}


    	/**
	* Constructor
	*
	* @param buffered should the map get pre-rendered
	* @param externalTiles true if the tiles are external
	* @param width map width
	* @param height map height
	*/
    	private TileMap(boolean buffered, boolean externalTiles, int width, int height)
	{
        	this.buffered = buffered;
        	this.width = width;
        	this.height = height;
        
        	if( buffered )
		{
            		if( buffer == null )
			{
                		buffer = Image.createImage(width, height);
                		bufferGraphics = buffer.getGraphics();
            		}
		}
        
        	this.externalTiles = externalTiles;
    	}

    	/**
	* sets the origin of the map
	*
	* @param originX the new origin
	* @param originY the new origin
	*/
    	public void setOrigin(int originX, int originY) 
	{
        	this.originX = originX;
        	this.originY = originY;
    	}


    	/**
	* paints the tiled image to graphics
	*
	* @param g the graphics context
	*/
    	public void paint(Graphics g)
	{
		if( !buffered ) 
		{
            		paintVisible(g);
        	}
    	}


	/**
	* renders the map in the visible area to the screen
	*
	* @param g the graphics context
	*/
    	private void paintVisible(Graphics g)
	{
		// x and y become the map pixel at the clip's top-left, while clipX and clipY stay in
		// screen pixels.
		int x = originX;
        		int y = originY;
        		int clipX = 0;
        		int clipY = 0;
        		int clipw = width;
        		int cliph = height;
        
		int sclip1 = g.getClipX();
        		if( sclip1 > 0 )
			{
            			/* sometimes we paint the map into sub-rectangles of the screen */
            			x += sclip1;
            			clipX += sclip1;
            			clipw -= sclip1;
        		}
        		// Trims the width to the clip's right edge. With map width 240 and a clip at x 16,
        		// width 100, this gives clipX 16 and clipw 100.
        		sclip1 = clipX + clipw - (sclip1 + g.getClipWidth());
        		if( sclip1 > 0 )
			{
            			clipw -= sclip1;
        		}
        
		sclip1 = g.getClipY();
        		if( sclip1 > 0 )
			{
            			y += sclip1;
            			clipY += sclip1;
            			cliph -= sclip1;
        		}
        		sclip1 = clipY + cliph - (sclip1 + g.getClipHeight());
        		if( sclip1 > 0 )
			{
            			cliph -= sclip1;
       		 }
        
		// Nothing is drawn when the clip misses the map.
		if( clipw > 0 && cliph > 0 ) {
           		drawCells( g, x, y, clipX, clipY, clipw, cliph );
        		}
	}

	/**
	* renders the map grid in the region to the screen
	*
	* @param g the graphics context
	* @param dx the pixel position on screen
	* @param dy the pixel position on screen
	* @param clipX the pixel position in the map
	* @param clipY the pixel position in the map
	* @param w the pixel width of the area
	* @param h the pixel height of the area
	*/
    	private void drawCells(Graphics g, int dx, int dy, int clipX, int clipY, int w, int h)
	{
       		if( !hidden && cells != null )
		{
			drawTiles(g, dx, dy, clipX, clipY, w, h);
		}
    	}

	/**
	* renders the tiles in the region
	*
	* @param g the graphics
	* @param dx the pixel position on screen
	* @param dy the pixel position on screen
	* @param clipX the pixel position in the map
	* @param clipY the pixel position in the map
	* @param w the pixel width of the area
	* @param h the pixel height of the area
	*/
    	private void drawTiles(Graphics g, int dx, int dy, int clipX, int clipY, int w, int h)
	{
		/* tile ranges and source info */
        		int rightClip = (dx + w - 1) / tileWidth;
        		// dx and dy are used as map pixels, and clipX and clipY as screen pixels. Assumes
        		// dx, dy >= 0, since / and % truncate toward zero. With 16-pixel tiles, dx 20 and
        		// w 40 cover columns 1 to 3, so tilesAcross is 2 and leftClip is 4.
        		int tilesAcross = rightClip - dx / tileWidth;
        		int bottomClip = (dy + h - 1) / tileHeight;
        		// fl starts at the bottom-right visible cell, and the loops walk backwards from
        		// there.
        		int fl = rightClip + bottomClip * mapColumns;
        		int tilesDown = bottomClip - dy / tileHeight;
        		int leftClip = dx % tileWidth;
        		int topClip = dy % tileHeight;
        		int lc = leftClip;
        		int tc = topClip;
        		// outx and outy give the screen position of that last tile's top-left; in the
        		// example, outx is clipX + 28.
        		int outx = clipX - leftClip + tileWidth * tilesAcross;
        		int outy = clipY - topClip + tileHeight * tilesDown;
        
		// Pixels to trim off the last column. Java % keeps the dividend's sign, hence the
		// correction: in the example -(44) % 16 is -12, which becomes 4. An exact fit gives 0.
		rightClip = -(leftClip + w) % tileWidth;
        		if( rightClip < 0) 
			{
          		  rightClip += tileWidth;
        		}
        		bottomClip = -(topClip + h) % tileHeight;
        		if( bottomClip < 0 ) 
			{
            			bottomClip += tileHeight;
        		}
       		
		// cx == 0 and cy == 0 mark the first column and row, so the trims line up with the
		// backwards walk.
		for( int cy = tilesDown; cy >= 0; --cy ) 
			{
            			/* for all rows of tiles */
            			for( int cx = tilesAcross; cx >= 0; --cx ) 
				{
                			/* for all columns of tiles */
                			int t = cells[fl--] & 0x0FFF;
                			// Only the low 12 bits name a tile; 0 means empty and n draws tile
                			// n-1.
                			if( t > 0 )
					{
                    				t--; /* to have the first tile at 0 */
                    				int lx = 0, ly = 0, rx = 0, ry = 0;
                    
						if( cx == 0 ) 
						{
                        				/* clip first column... */
                		        		lx += lc;
                        			}
                        			if( cx == tilesAcross ) 
						{
                        				/* clip last column... */
                        				rx += rightClip;
                        			}
                        			if( cy == 0 )
						{
                        				/* clip first row... */
                        				ly += tc;
                        			}
                        			if( cy == tilesDown ) 
						{
                        				/* clip last row... */
                        				ry += bottomClip;
                        			}
                        
						// Each trim shrinks the source region and shifts the destination by the
						// same amount, so the tile's visible part stays in place.
						if( !externalTiles )
						{
                        				g.drawRegion(
                            					tileSheet,
                            					tileX[t] + lx,
                            					tileY[t] + ly,
                            					tileWidth - lx - rx,
                            					tileHeight - ly - ry,
                            					Sprite.TRANS_NONE,
                            					outx + lx,
                            					outy + ly,
                            					Graphics.TOP | Graphics.LEFT);
                        			}
                   			}
                			outx -= tileWidth; /* continue at the previous column */
            			}
            			// The inner loop moved fl back by tilesAcross + 1; this lands on the last
            			// visible column one row up. With mapColumns 20 and tilesAcross 2, the net
            			// step is -20.
            			fl += 1 + tilesAcross - mapColumns; /* start at previous row */
            			// Resets outx to the last column's screen x.
            			outx += tileWidth * (1 + tilesAcross); /* end at previous row */
            			outy -= tileHeight;
        		}
    	}

    	/**
	* Initializes the tile map, with the given image as a set of tiles
	*
	* @param mapW width of the map, in cells
	* @param mapH height of the map, in cells
	* @param tilesImage the image which contains the tiles
	* @param tileW with of the tile, in pixels
	* @param tileH height of the tile, in pixels
	*/
    	public void setup(int mapW, int mapH, Image tilesImage, int tileW, int tileH)
	{
       	 	// Drops the previous cells and tile tables first.
       	 	release();
        
        		mapColumns = mapW;
        		mapRows = mapH;
        		// All cells start at 0, which draws nothing.
        		cells = new short[mapW * mapH];
        		attributes = new char[0];
        
		tileWidth = tileW;
        		tileHeight = tileH;
        
		// Only whole tiles count. A 100x40 sheet with 16x16 tiles gives 6 x 2 = 12, and the
		// partial edge strips are ignored.
		int tw = (tilesImage.getWidth() / this.tileWidth) * (tilesImage.getHeight() / this.tileHeight);
        		int maxX = tilesImage.getWidth() - this.tileWidth;
        		int maxY = tilesImage.getHeight() - this.tileHeight;
        
		if( !externalTiles )
		{
	/* need to pre-set the tile x and y lookup tables */
            		this.tileSheet = tilesImage;
            		tileX = new char[tw];
            		tileY = new char[tw];
            		int p = 0;
            		// Tiles are numbered row by row from the top-left, so the loops fill exactly
            		// tw entries.
            		for( int y = 0; y <= maxY; y += tileHeight ) 
			{
                		for( int x = 0; x <= maxX; x += tileWidth ) 
				{
                    			tileX[p] = (char) x;
                    			tileY[p] = (char) y;
                    			p++;
                		}
            		}
        		}
    	}

    	/**
	* releases all resources
	*/
     	public void release() 
	{
        		cells = null;
        
		if( !externalTiles )
		{
            			tileSheet = null;
		 	tileX = null;
           			tileY = null;
        		}
    	}

    	/**
	* sets the current tile at the given cell
	*
	* @param x the map position
	* @param y the map position
	* @param tile the tile index, 0 for none
	*/
    	public void setCell(int x, int y, int tile)
	{
        		// Row-major, with mapColumns cells per row. The value is stored as a short, but
        		// drawing uses only its low 12 bits.
        		cells[y * mapColumns + x] = (short) tile;
    	}

    	/**
	* gets the current tile at the given cell
	*
	* @param x the map position
	* @param y the map position
	* @return the tile index, 0 for none
	*/
     	public int getCell(int x, int y)
	{
 		       // Returns the stored short as is, including any bits above the low 12.
 		       return cells[y * mapColumns + x];
    		}
   
};
