/*
 * Builds MIDP Images from packed PNG pieces, and type selects the kind of sprite. Type 1 holds one
 * stored PNG; type 13 is an animation whose frames share some chunks and each own two; type 5 is
 * one frame of a parent animation; type 6 is a view of a parent's image. The read methods fill the
 * fields from a DataInputStream, while getImage and paintFrame build an Image or reuse a cached
 * one. Linked kinds forward image, rects and release calls to their parent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends Resource {

   public byte type;
   /**
    * Source regions as x, y, width, height, clipped to the sprite bounds when read; linked sprites
    * use their parent's list instead.
    */
   private short[][] rects;
   private short width;
   private short height;
   private byte[] pngData;
   private Image image;
   public byte frameCount;
   private Image[] frameImages;
   private byte[][] chunks;
   private byte[][] dataChunks;
   private Sprite parent;
   private int frameIndex;
   private byte subIndex = -1;
   private static String[] chunkTypes = new String[]{"tEXt", "IHDR", "PLTE", "tRNS", "IDAT"};
   private static byte[] pngSignature = new  byte[] {(byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A};
   private static byte[] pngTrailer = new byte[] {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x49, (byte)0x45, (byte)0x4E, (byte)0x44, (byte)0xAE, (byte)0x42, (byte)0x60, (byte)0x82};

   public Sprite(int type) {
      this.type = (byte)type;
   }

   /**
    * Type 1 decodes pngData on first use and keeps the result. A decode failure is printed and
    * returns null, and the next call tries again.
    */
   public final Image getImage() {
      if(this.type == 1) {
         if(this.image == null) {
            try {
               if(this.pngData != null) {
                  this.image = Image.createImage(new ByteArrayInputStream(this.pngData));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return this.image;
      } else if(this.type == 6) {
         return this.parent.getImage();
      } else if(this.type == 5) {
         return this.parent.buildFrame(this.frameIndex);
      } else {
         return this.type == 13?this.buildFrame(0):null;
      }
   }

   /**
    * releaseImage and releaseSource never leave a type 1 sprite with neither field: the image is
    * dropped only while pngData remains, and pngData only while the image remains. Other kinds
    * discard cached frames, which buildFrame rebuilds from the chunks on the next draw.
    */
   public final void releaseImage() {
      if(this.type == 1) {
         if(this.pngData != null) {
            this.image = null;
         }
      } else if(this.type == 6) {
         if(this.parent != null) {
            this.parent.releaseImage();
         }
      } else {
         if(this.frameImages != null) {
            this.frameImages = new Image[this.frameImages.length];
         }

         if(this.parent != null) {
            this.parent.releaseImage();
         }
      }

   }

   public final void releaseSource() {
      if(this.type == 1) {
         if(this.image != null) {
            this.pngData = null;
         }
      } else if(this.type == 6 && this.parent != null) {
         this.parent.releaseSource();
      }

   }

   /**
    * A linked sprite with a sub-index reports that parent rect's size; for example, rect {4, 0,
    * 16, 24} gives 16 by 24.
    */
   public final int getWidth() {
      return this.parent != null && this.subIndex >= 0?this.parent.rects[this.subIndex][2]:this.width;
   }

   public final int getHeight() {
      return this.parent != null && this.subIndex >= 0?this.parent.rects[this.subIndex][3]:this.height;
   }

   /**
    * Returns the stored array, not a copy, so changing it alters the sprite. Indexes are clamped;
    * for example, 9 with 3 rects gives rects[2].
    */
   public final short[] getRect(int index) {
      if(index == -1) {
         return new short[]{0, 0, this.width, this.height};
      } else if(this.parent != null) {
         return this.parent.getRect(index);
      } else {
         if(index > this.rects.length - 1) {
            index = this.rects.length - 1;
         }

         if(index < 0) {
            index = 0;
         }

         return this.rects[index];
      }
   }

   /**
    * Reads width and height before the rects because readRects clips against them; one byte after
    * the rects is read past.
    */
   public final void readStaticImage(DataInputStream stream) {
      try {
         this.width = stream.readShort();
         this.height = stream.readShort();
         this.readRects(stream);
         stream.readByte();
         byte[] data = new byte[stream.readInt()];
         // The array is filled completely, reading as many times as the stream needs.
         stream.readFully(data);
         // stored data lacks the PNG signature and the IEND chunk
         ByteArrayOutputStream out;
         (out = new ByteArrayOutputStream()).write(pngSignature);
         out.write(data);
         out.write(pngTrailer);
         this.pngData = out.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads a byte count of shared chunks, then a byte count of frame chunks; each chunk has an int
    * length prefix. Every two frame chunks make one frame, so 6 give 3 frames.
    */
   public final void readAnimation(DataInputStream stream) {
      try {
         this.width = stream.readShort();
         this.height = stream.readShort();
         this.readRects(stream);
         stream.readByte();
         byte chunkCount = stream.readByte();
         this.chunks = new byte[chunkCount][];

         for(int index = 0; index < chunkCount; ++index) {
            byte[] chunk = new byte[stream.readInt()];
            stream.readFully(chunk);
            this.chunks[index] = chunk;
         }

         byte dataCount = stream.readByte();
         this.frameCount = (byte)(dataCount / 2);
         this.frameImages = new Image[this.frameCount];
         this.dataChunks = new byte[dataCount][];

         for(int index = 0; index < dataCount; ++index) {
            byte[] chunk = new byte[stream.readInt()];
            stream.readFully(chunk);
            this.dataChunks[index] = chunk;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The parent's width and height are copied at this point, so a parent read later leaves them 0.
    * If getSprite returns null, the exception is printed.
    */
   public final void readLinked(DataInputStream stream) {
      try {
         this.parent = Resource.getSprite(stream.readShort());
         this.subIndex = stream.readByte();
         this.width = this.parent.width;
         this.height = this.parent.height;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void readLinkedFrame(DataInputStream stream) {
      try {
         this.parent = Resource.getSprite(stream.readShort());
         this.frameIndex = stream.readByte();
         this.subIndex = stream.readByte();
         this.width = this.parent.width;
         this.height = this.parent.height;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Clamps frame into range (frame 7 with 3 frames builds frame 2) and builds each frame's PNG
    * only once, caching it in frameImages.
    */
   private Image buildFrame(int frame) {
      if(frame < 0) {
         frame = 0;
      }

      if(frame > this.frameImages.length - 1) {
         frame = this.frameImages.length - 1;
      }

      try {
         if(this.frameImages[frame] == null) {
            ByteArrayOutputStream out;
            (out = new ByteArrayOutputStream()).write(pngSignature);
            // shared chunks with this frame's two own chunks placed at index 2 and 3
            byte[][] parts;
            (parts = new byte[this.chunks.length + 2][])[0] = this.chunks[0];
            parts[1] = this.chunks[1];
            // Frame f owns dataChunks 2f and 2f+1, which take the PLTE and tRNS positions in
            // chunkTypes; shared chunks from index 2 on follow as IDAT.
            parts[2] = this.dataChunks[frame << 1];
            parts[3] = this.dataChunks[(frame << 1) + 1];

            for(int index = 4; index < parts.length; ++index) {
               parts[index] = this.chunks[index + 2 - 4];
            }

            // Starting at 1 leaves parts[0] out of the output. Pieces of 4 bytes or fewer are
            // skipped, so that chunk is left out.
            for(int index = 1; index < parts.length; ++index) {
               if(parts[index] != null && parts[index].length > 4) {
                  String chunkType = chunkTypes[index > 4?4:index];
                  byte[] data = parts[index];
                  // length field, type name, then the data with its trailing CRC
                  byte[] chunk = new byte[data.length + 8];
                  // Each stored piece ends with its 4-byte CRC, so the length field excludes it;
                  // for example, a 52-byte PLTE piece gives length 48 and a 60-byte chunk.
                  int length = data.length - 4;
                  chunk[0] = (byte)(length >> 24);
                  chunk[1] = (byte)(length >>> 16);
                  chunk[2] = (byte)(length >>> 8);
                  chunk[3] = (byte)length;
                  System.arraycopy(chunkType.getBytes(), 0, chunk, 4, 4);
                  System.arraycopy(data, 0, chunk, 8, data.length);
                  out.write(chunk);
               }
            }

            out.write(pngTrailer);
            byte[] png = out.toByteArray();
            this.frameImages[frame] = Image.createImage(new ByteArrayInputStream(png));
            out.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return this.frameImages[frame];
   }

   private void readRects(DataInputStream stream) throws IOException {
      // read returns an unsigned byte, so there are at most 255 rects.
      int count = stream.read();
      this.rects = new short[count][4];

      for(int index = 0; index < count; ++index) {
         this.rects[index][0] = stream.readShort();
         this.rects[index][1] = stream.readShort();
         this.rects[index][2] = stream.readShort();
         this.rects[index][3] = stream.readShort();
         // In a 32-wide sprite, x -4 with width 10 becomes x 0 with width 6, and x 28 with width
         // 10 becomes width 4.
         if(this.rects[index][0] < 0) {
            this.rects[index][2] += this.rects[index][0];
            this.rects[index][0] = 0;
         }

         if(this.rects[index][1] < 0) {
            this.rects[index][3] += this.rects[index][1];
            this.rects[index][1] = 0;
         }

         if(this.rects[index][0] + this.rects[index][2] > this.width) {
            this.rects[index][2] = (short)(this.width - this.rects[index][0]);
         }

         if(this.rects[index][1] + this.rects[index][3] > this.height) {
            this.rects[index][3] = (short)(this.height - this.rects[index][1]);
         }
      }

   }

   /**
    * Uses the stored frame and sub-index, so a sprite whose subIndex is still -1 draws its whole
    * image.
    */
   public final void draw(Graphics graphics, int x, int y, int transform) {
      this.paintFrame(graphics, x, y, this.frameIndex, this.subIndex, transform);
   }

   public final void paintFrame(Graphics graphics, int x, int y, int frame, int rectIndex, int transform) {
      short srcX = 0;
      short srcY = 0;
      short srcWidth = this.width;
      short srcHeight = this.height;
      if(rectIndex != -1) {
         short[][] rectList;
         if(this.parent == null) {
            rectList = this.rects;
         } else {
            rectList = this.parent.rects;
         }

         if(rectIndex > rectList.length - 1) {
            rectIndex = rectList.length - 1;
         }

         if(rectIndex < 0) {
            rectIndex = 0;
         }

         srcX = rectList[rectIndex][0];
         srcY = rectList[rectIndex][1];
         srcWidth = rectList[rectIndex][2];
         srcHeight = rectList[rectIndex][3];
      }

      // Types 1 and 6 draw their static image, 5 asks the parent for the requested frame, and 13
      // builds its own; any other type draws nothing.
      Image frameImage = null;
      if(this.type != 1 && this.type != 6) {
         if(this.type == 5) {
            if(this.parent != null) {
               frameImage = this.parent.buildFrame(frame);
            }
         } else if(this.type == 13) {
            frameImage = this.buildFrame(frame);
         }
      } else {
         frameImage = this.getImage();
      }

      if(frameImage != null) {
         drawRegion(graphics, frameImage, srcX, srcY, srcWidth, srcHeight, transform, x, y, 0);
      }

   }
}
