package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing wrapper around the current MIDP Graphics context.
 * Provides a keyed image cache, offscreen drawing into cached images,
 * word-wrapped text and semi-transparent tiled fills.
 */
public final class UiDraw
{
	// Current graphics context set by setGraphics(); used by all draw methods
	private static Graphics currentGraphics;

	// First graphics context passed to setGraphics(); restored by initBaseGraphics()
	private static Graphics baseGraphics;

	// Current font used when measuring and drawing text
	private static Font font;

	// Cache of loaded/decoded images keyed by their identifier string
	private static Hashtable imageCache = new Hashtable();

	// Reusable tile image used by fillTiled() for background fill operations
	private static Image fillImage;

	// ARGB color used to generate the tile image for fillTiled();
	// the tile is only regenerated when this color changes
	private static int fillColor;

	/**
	 * Stores the given Graphics object as the current rendering context used by all
	 * subsequent draw methods in this class.
	 *
	 * @param g the MIDP Graphics object to bind; also stored as baseGraphics on first call
	 */
	public static void setGraphics(Graphics g)
	{
		// Every draw method uses this field without a null check, so it must be set before any of
		// them is called.
		UiDraw.currentGraphics = g;

		// Save the first graphics context as the screen's base so it can be restored
		// later by initBaseGraphics() after drawing into a cached image
		if(UiDraw.baseGraphics == null)
		{
			UiDraw.baseGraphics = g;

		}
	}

	/**
	 * Sets the font used for all subsequent text operations and applies
	 * it to the currently bound Graphics context if one is set.
	 *
	 * @param f  the Font to use for subsequent text operations
	 */
	public static void setFont2(Font f)
	{
		UiDraw.font = f;

		if(UiDraw.currentGraphics != null)
			UiDraw.currentGraphics.setFont(f);
	}

	/**
	 * Returns the pixel height of the current font.
	 *
	 * @return the current font's pixel height
	 */
	public static int getFontHeight()
	{
		// Requires setFont2 to have been called first; font starts out null.
		return UiDraw.font.getHeight();
	}

	/**
	 * Calculates the rendered pixel width of the given text string using the current font.
	 *
	 * @param s  the string to measure
	 * @return the pixel width of the string at the current font
	 */
	public static int stringWidth(String s)
	{
		return UiDraw.font.stringWidth(s);
	}

	/**
	 * Sets the clipping rectangle on the current Graphics context.
	 *
	 * @param x  left edge of the clip region
	 * @param y  top edge of the clip region
	 * @param w  width of the clip region
	 * @param h  height of the clip region
	 */
	public static void setClip(int x, int y, int w, int h)
	{
		UiDraw.currentGraphics.setClip(x, y, w, h);
	}

	/**
	 * Returns the current clip rectangle from the active Graphics context as a four-element
	 * array [x, y, width, height].
	 *
	 * @return int array [x, y, w, h] of the current clip rectangle
	 */
	public static int[] getClip()
	{
		return new int[]{
				UiDraw.currentGraphics.getClipX(), 
				UiDraw.currentGraphics.getClipY(), 
				UiDraw.currentGraphics.getClipWidth(), 
				UiDraw.currentGraphics.getClipHeight()
		};
	}

	/**
	 * Sets the drawing color for the current Graphics context.
	 *
	 * @param color  packed RGB color integer (0xRRGGBB)
	 */
	public static void setColor(int color)
	{
		UiDraw.currentGraphics.setColor(color);
	}

	/**
	 * Draws the outline of a rectangle using the current color.
	 *
	 * @param x  left edge of the rectangle
	 * @param y  top edge of the rectangle
	 * @param width  width of the rectangle
	 * @param height  height of the rectangle
	 */
	public static void drawRect(int x, int y, int width, int height)
	{
		UiDraw.currentGraphics.drawRect(x, y, width, height);
	}

	/**
	 * Draws a line between two points using the current color.
	 *
	 * @param x1  x coordinate of the start point
	 * @param y1  y coordinate of the start point
	 * @param x2  x coordinate of the end point
	 * @param y2  y coordinate of the end point
	 */
	public static void drawLine(int x1, int y1, int x2, int y2)
	{
		UiDraw.currentGraphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Fills a rectangle with the current color (opaque solid fill).
	 *
	 * @param x  left edge of the rectangle
	 * @param y  top edge of the rectangle
	 * @param width  width of the rectangle
	 * @param height  height of the rectangle
	 */
	public static void fillRect(int x, int y, int width, int height)
	{
		UiDraw.currentGraphics.fillRect(x, y, width, height);
	}

	/**
	 * Fills a rectangle with a semi-transparent tiled pattern of the given color.
	 * Constructs or reuses a tile image (50×50 ARGB, or a 32×32 region of /xdt.png as
	 * fallback) to cover the target rectangle. Alpha is expressed as a 0–100 percentage.
	 *
	 * <p>The tile image is lazily generated and regenerated whenever the color changes
	 * (detected via the fillColor field).</p>
	 *
	 * @param color  RGB color used to tile the fill
	 * @param alphaPercent  transparency as a percentage (0 = invisible, 100 = fully opaque)
	 * @param x  left edge of the region to fill
	 * @param y  top edge of the region to fill
	 * @param w  width of the region to fill
	 * @param h  height of the region to fill
	 */
	public static void fillTiled(int color, int alphaPercent, int x, int y, int w, int h)
	{
		// Save the current clip rectangle so it can be restored after tiling
		int[] clip = new int[]{
				UiDraw.currentGraphics.getClipX(), 
				UiDraw.currentGraphics.getClipY(), 
				UiDraw.currentGraphics.getClipWidth(), 
				UiDraw.currentGraphics.getClipHeight()
		};

		// Clip to the target region so tiles never draw outside it
		UiDraw.currentGraphics.clipRect(x, y, w, h);
		// Read back the intersection of the old clip and the target, so tiling starts at the
		// visible corner and never covers more than needed.
		int clipX = UiDraw.currentGraphics.getClipX();
		int clipY = UiDraw.currentGraphics.getClipY();
		int clipW = UiDraw.currentGraphics.getClipWidth();
		int clipH = UiDraw.currentGraphics.getClipHeight();

		// Default tile size used for the ARGB tile; may change to 32×32 if ARGB creation fails
		int tileWidth = 50;
		int tileHeight = 50;

		// Convert the 0–100 alpha percentage to a 0–255 byte, then combine with the RGB
		// portion of color to form the final ARGB pixel value
		int alpha = alphaPercent * 255 / 100;
		// The percentage is scaled before shifting, so 50 gives 50*255/100 = 127 (0x7F), which
		// becomes 0x7F000000; values above 100 overflow the byte and are cut off by the mask
		// below.
		alpha <<= 24;
		alpha &= 0xFF000000;
		// Keep only the RGB bits of the caller's color so any alpha it carried is replaced by the
		// computed one.
		color &= 16777215;
		color |= alpha;

		// Regenerate the tile image only when the color has changed
		if(UiDraw.fillImage == null || UiDraw.fillColor != color)
		{
			// Stored before creation is tried, so a failed build is not retried on the next call
			// with the same color; the old tile, if any, is kept.
			UiDraw.fillColor = color;

			// Attempt primary path: build a 50×50 ARGB image filled with the target color
			try
			{
				int[] pixels = new int[tileWidth * tileHeight];
				for(int i = 0; i < pixels.length; ++i)
				{
					pixels[i] = UiDraw.fillColor;
				}

				// processAlpha is true, so the per-pixel alpha computed above is honoured when the
				// tile is drawn.
				UiDraw.fillImage = Image.createRGBImage(pixels, tileWidth, tileHeight, true);

			}
			catch(Exception e)
			{
				e.printStackTrace();
				
			}

			// Fallback path when the ARGB tile could not be created: cut a 32×32 region
			// out of the pre-made PNG and use it as the tile
			if(UiDraw.fillImage == null)
			{
				try
				{
					Image srcImage = Image.createImage("/xdt.png");
					UiDraw.fillImage = Image.createImage(srcImage, 2, 2, 32, 32, 0);

					// Tile size changes on this path; a later call that reuses the cached PNG
					// tile takes its size from the cached image below.
					tileWidth = 32;
					tileHeight = 32;
				}
				catch(Exception e)
				{
					e.printStackTrace();

				}

			}

		}
		
		// Space tiles by the size of the tile actually in use, which may be a cached one
		if(UiDraw.fillImage != null)
		{
			tileWidth = UiDraw.fillImage.getWidth();
			tileHeight = UiDraw.fillImage.getHeight();
		}

		// Tile the calculated image across the clipped fill region
		int tilesX = clipW / tileWidth + (clipW % tileWidth == 0 ? 0 : 1);
		int tilesY = clipH / tileHeight + (clipH % tileHeight == 0 ? 0 : 1);

		int ty;
		int tx;

		for(ty = 0; ty < tilesY; ++ty)
		{
			// Paint one horizontal row of tiles at the current vertical offset
			for(tx = 0; tx < tilesX; ++tx)
			{
				// If both tile creation paths failed, fillImage is null here and drawImage is
				// reached with no image whenever the clip is non-empty.
				UiDraw.currentGraphics.drawImage(
						UiDraw.fillImage, 
						clipX + tx * tileWidth, 
						clipY + ty * tileHeight, 
						0
				);
			}

		}
		
		// Restore the clip rectangle to what it was before this method was called
		UiDraw.currentGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Draws a string at the given position using the specified anchor.
	 *
	 * @param str  the string to draw
	 * @param col  x coordinate of the anchor point
	 * @param row  y coordinate of the anchor point
	 * @param anchor  MIDP Graphics anchor flags
	 */
	public static void drawText(String str, int col, int row, int anchor)
	{
		UiDraw.currentGraphics.drawString(str, col, row, anchor);
	}

	/**
	 * Draws a string in the given color at the given position using the specified anchor.
	 *
	 * @param color  packed RGB color integer (0xRRGGBB)
	 */
	public static void drawText(String str, int col, int row, int anchor, int color)
	{
		UiDraw.currentGraphics.setColor(color);
		UiDraw.currentGraphics.drawString(str, col, row, anchor);
	}

	/**
	 * Draws word-wrapped text with a line spacing of 2 and returns only the
	 * resulting bottom position.
	 *
	 * @param text  the string to render
	 * @param startRow  X of the initial drawing cursor
	 * @param startLine  Y of the initial drawing cursor
	 * @param areaX  left edge of the text area
	 * @param areaY  top edge of the text area
	 * @param areaWidth  width of the text area
	 * @param areaHeight  height of the text area
	 * @return the Y position one line-height below the last drawn line
	 */
	public static int getWrappedTextBottom(String text, int startRow, int startLine, int areaX, int areaY,
			int areaWidth, int areaHeight)
	{
		int[] rectPos = UiDraw.layoutText(text, startRow, startLine, areaX, areaY, areaWidth, areaHeight, 2);

		return rectPos[1];
	}

	/**
	 * Draws word-wrapped text within a rectangular area.
	 * <br>\n starts a new line; \r\n and &lt;br/&gt; are converted to \n first.
	 * Drawing is clipped to the area (height reduced by 2) and the previous clip is restored after.
	 * Lines outside the visible area are skipped, but the cursor still advances.
	 *
	 * @param text the string to render
	 * @param rowIndex X of the initial drawing cursor
	 * @param colIndex Y of the initial drawing cursor
	 * @param areaStart left edge of the text area
	 * @param areaTop top edge of the text area
	 * @param areaWidth width of the text area
	 * @param areaHeight height of the text area
	 * @param lineHeight extra pixels between lines after the font height, also used as indent after a leading newline
	 * @return int[2]: [cursorX, cursorY + fontHeight] after the last line
	 */
	public static int[] layoutText(String text, int rowIndex, int colIndex, int areaStart, int areaTop, int areaWidth,
			int areaHeight, int lineHeight)
	{
		// Save the clip rectangle so it can be restored before returning
		int[] clip = new int[]{
				UiDraw.currentGraphics.getClipX(), 
				UiDraw.currentGraphics.getClipY(), 
				UiDraw.currentGraphics.getClipWidth(), 
				UiDraw.currentGraphics.getClipHeight()
		};

		// Restrict drawing to the text area (height reduced by 2px)
		UiDraw.currentGraphics.setClip(areaStart, areaTop, areaWidth, areaHeight - 2);

		// <br/> tag substitution: replace HTML-style line-break markers with newline characters
		int brIndex;
		while((brIndex = text.indexOf("<br/>")) >= 0)
		{
			// Each pass rebuilds the string and searches from the start again, so text with many
			// markers costs quadratic time.
			text = text.substring(0, brIndex) + "\n" + text.substring(5 + brIndex, text.length());
			
		}
		
		// CR+LF substitution: normalize Windows-style line endings to bare newline
		while((brIndex = text.indexOf("\r\n")) >= 0)
		{
			text = text.substring(0, brIndex) + "\n" + text.substring(2 + brIndex, text.length());
		}

		// Main word-wrap loop: consume text one line at a time until exhausted
		int fontHeight = UiDraw.font.getHeight();
		while(text.length() > 0)
		{
			// position just after the first newline, or 0 if there is none
			int newlineIndex = text.indexOf("\n") + 1;
			// number of wide characters that fit in the rest of the line
			int charsPerLine = (areaWidth - (rowIndex - areaStart)) / UiDraw.font.charWidth('\u5bbd');
			// take up to the first newline if it fits, otherwise as many as fit
			int numCharDraw = (newlineIndex > 0 && newlineIndex <= charsPerLine) ? newlineIndex : charsPerLine;

			// Clamp so the last chunk of short text does not run past its end.
			int lineEnd = (text.length() > numCharDraw) ? numCharDraw : text.length();
			String line = text.substring(0, lineEnd);
			// Same text without its final character, used to avoid drawing the trailing newline.
			String excAspectLine = line.substring(0, (int)((line.length() - 1 >= 0) ? (line.length() - 1) : 0));

			// Only lines that overlap the area vertically are drawn; the cursor still advances for
			// hidden ones, which lets callers scroll by passing a negative start Y.
			if(colIndex + fontHeight >= areaTop && colIndex <= areaTop + areaHeight)
			{
				if(line.endsWith("\n"))
				{
					UiDraw.currentGraphics.drawString(excAspectLine, rowIndex, colIndex, 0);
				}
				else
				{
					UiDraw.currentGraphics.drawString(line, rowIndex, colIndex, 0);
				}

			}
			
			// starts with "\n": indent the cursor and continue on the same line
			if(line.startsWith("\n") && !text.equals("\n"))
			{
				rowIndex = areaStart + lineHeight;
				text = text.substring(numCharDraw);

			}

			// ends with "\n": reset the cursor and move to the next line
			else if(line.endsWith("\n"))
			{
				rowIndex = areaStart;
				colIndex += UiDraw.font.getHeight() + lineHeight;
				text = text.substring(numCharDraw);

			}

			// no newline: continue with the remaining text
			else
			{
				rowIndex += UiDraw.font.stringWidth(line);

				// Whole remaining text fitted in this chunk; stop without moving to a new line.
				if(text.length() <= numCharDraw)
				{
					break;
				}

				text = text.substring(numCharDraw);

				// draw single characters while they still fit on the line
				for(; UiDraw.font.charWidth(text.charAt(0)) + rowIndex < areaStart + areaWidth; text = text.substring(1))
				{
					if(text.charAt(0) == '\n')
					{
						rowIndex = areaStart + lineHeight;
						colIndex += UiDraw.font.getHeight() + lineHeight;
					}

					if(text.charAt(0) != '\n')
					{
						if(colIndex + fontHeight >= areaTop && colIndex <= areaTop + areaHeight)
						{
							UiDraw.currentGraphics.drawChar(text.charAt(0), rowIndex, colIndex, 0);

						}

						rowIndex += UiDraw.font.charWidth(text.charAt(0));
					}

					// Consumes the final character and ends the loop, since substring(1) of a
					// one-character string would leave charAt(0) to fail on the next test.
					if(text.length() <= 1)
					{
						text = "";

						break;
					}

				}

				if(text.length() > 0)
				{
					rowIndex = areaStart;

					// No line advance when only a newline remains, because that newline will
					// itself advance the line on the next pass.
					if(!text.equals("\t\n") && !text.equals("\n"))
					{
						colIndex += UiDraw.font.getHeight() + lineHeight;

					}

				}

			}

		}

		// Restore the caller's clip; the text area clip set above must not leak to later drawing.
		UiDraw.currentGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);

		// Return the cursor position one line-height below the last drawn line
		return new int[]{rowIndex, colIndex + fontHeight};
	}

	/**
	 * Loads a PNG image from the JAR and stores it in the local image cache under the
	 * given key. Automatically prefixes "/" and appends ".png" if absent.
	 * No-op if the key already exists in the cache.
	 *
	 * @param imageName  resource filename, with or without path and extension
	 */
	public static void loadImage(String imageName)
	{
		// Cache key is the name as given, before the "/" and ".png" are added, so "a" and "/a.png"
		// are cached separately.
		String key = imageName;

		if(!UiDraw.imageCache.containsKey(key))
		{
			if(!imageName.startsWith("/"))
			{
				imageName = "/" + imageName;

			}

			if(!imageName.endsWith(".png"))
			{
				imageName += ".png";

			}

			Image img = ImageLoader.loadImage(imageName);
			// Whatever ImageLoader returns, including null, is stored, and the key then blocks any
			// later reload.
			UiDraw.imageCache.put(key, img);
		}
	}

	/**
	 * Creates a blank Image of the given dimensions and caches it under cacheKey.
	 * Returns true if the key already existed (not overwritten), false if created.
	 *
	 * @param cacheKey  cache key identifier for the blank image
	 * @param width  image width in pixels
	 * @param height  image height in pixels
	 * @return true if an image with this key was already in the cache, false if newly created
	 */
	public static boolean createBlankImage(String cacheKey, int width, int height)
	{
		if(!UiDraw.imageCache.containsKey(cacheKey))
		{
			Image img = Image.createImage(width, height);
			UiDraw.imageCache.put(cacheKey, img);

			return false;
		}

		return true;
	}

	/**
	 * Decodes encoded image bytes and caches the resulting Image under cacheKey.
	 * No-op if the key already exists. Decoding errors are printed and ignored.
	 *
	 * @param cacheKey  cache key identifier for the decoded image
	 * @param pngBytes  encoded image bytes to decode
	 * @return true if an image with this key was already in the cache, false otherwise
	 */
	public static boolean cacheImageBytes(String cacheKey, byte[] pngBytes)
	{
		if(!UiDraw.imageCache.containsKey(cacheKey))
		{
			try
			{
				// On decode failure nothing is stored but false is still returned, same as a
				// successful insert.
				Image img = Image.createImage(new DataInputStream(new ByteArrayInputStream(pngBytes)));
				UiDraw.imageCache.put(cacheKey, img);

			}
			catch(Exception e)
			{
				e.printStackTrace();
				
			}

			return false;
		}

		return true;
	}

	/**
	 * Retrieves the cached image for cacheKey and redirects all drawing operations to
	 * its Graphics buffer. Must be matched by a call to initBaseGraphics() to restore
	 * the base context.
	 *
	 * @param cacheKey  cache key of the image to begin drawing into
	 */
	public static void initCachedImage(String cacheKey)
	{
		// Unknown keys leave the current context unchanged.
		if(UiDraw.imageCache.containsKey(cacheKey))
		{
			Image img = (Image)UiDraw.imageCache.get(cacheKey);
			Graphics gfx = img.getGraphics();
			// A fresh Graphics from the image does not carry the screen font, so the default font
			// is set before drawing.
			gfx.setFont(GameConstants.defaultFont);

			// Re-bind both drawing contexts to the offscreen buffer so subsequent
			// draws go into the cached image rather than the screen
			GameScreen2.setGraphics(gfx);
			UiDraw.setGraphics(gfx);

		}

	}

	/**
	 * Restores the drawing context to the screen's base graphics after cached-image
	 * compositing is complete.
	 */
	public static void initBaseGraphics()
	{
		// Relies on the first setGraphics call having stored the screen context; if none was made
		// this restores null.
		GameScreen2.setGraphics(UiDraw.baseGraphics);

		UiDraw.setGraphics(UiDraw.baseGraphics);
	}

	/**
	 * Returns the pixel width of the image stored in the cache under the given key,
	 * or 0 if the key is absent.
	 *
	 * @param cacheKey  cache key identifier
	 * @return image width in pixels, or 0 if the key is not in the cache
	 */
	public static int getImageWidth(String cacheKey)
	{
		if(UiDraw.imageCache.containsKey(cacheKey))
		{
			Image img = (Image)UiDraw.imageCache.get(cacheKey);
			int w = img.getWidth();

			return w;
		}

		return 0;
	}

	/**
	 * Returns the pixel height of the image stored in the cache under the given key,
	 * or 0 if the key is absent.
	 *
	 * @param cacheKey  cache key identifier
	 * @return image height in pixels, or 0 if the key is not in the cache
	 */
	public static int getImageHeight(String cacheKey)
	{
		if(UiDraw.imageCache.containsKey(cacheKey))
		{
			Image img = (Image)UiDraw.imageCache.get(cacheKey);
			int w = img.getHeight();

			return w;
		}

		return 0;
	}

	/**
	 * Removes the image with the specified key from the local image cache.
	 *
	 * @param cacheKey  cache key identifier of the image to evict
	 */
	public static void removeImage(String cacheKey)
	{
		if(UiDraw.imageCache.containsKey(cacheKey))
		{
			// The cache is the only holder of the key here; later draws of this key return false
			// until it is cached again.
			UiDraw.imageCache.remove(cacheKey);

		}

	}

	/**
	 * Draws the whole cached image for cacheKey with its top-left corner at (x, y).
	 * The last two arguments are not used.
	 *
	 * @return true if the image was found in the cache and drawn, false otherwise
	 */
	public static boolean drawCachedImage(String cacheKey, int x, int y, int anchorX, int anchorY)
	{
		int width = getImageWidth(cacheKey);
		int height = getImageHeight(cacheKey);

		int anchor = 0;
		int x_dest = x;
		int y_dest = y;
		int y_src = height;
		int x_src = width;
		int y1 = 0;
		int x1 = 0;
		int displ = 0;

		Image img = null;

		// Source region is the full image from (0, 0) with no transform and anchor 0, so x and y
		// give the top-left corner.
		if((img = (Image)UiDraw.imageCache.get(cacheKey)) != null)
		{
			Resource.drawRegion(
					UiDraw.currentGraphics, 
					img, 
					0, 0, 
					x_src, y_src, 
					displ, 
					x_dest, y_dest, 
					anchor
			);

			return true;
		}

		return false;
	}

}
