package stego;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Reads a message hidden in pixel LSBs: a 0xff start marker, then up to 20 bytes, ended by 0xff or
 * by the size limit.
 */
public class StegoImageExtractor {

	private static final byte MESSAGE_BOUNDARY = (byte)0xff;
	private static final int IMAGE_BYTES_PER_STEGO_BYTE = 8;
	private static final int MAX_MESSAGE_SIZE = 20;
	
	public static String extract(String imagePath) throws InvalidPNGException {
		
		byte[] imageBytes = loadImage(imagePath);
	
		// keep reads within the image: each stego byte needs a full set of image bytes
		int posMax = imageBytes.length - IMAGE_BYTES_PER_STEGO_BYTE;
		if (posMax <= 0)
			throw new InvalidPNGException("image too small to contain data");
		
		// maximum message size
		byte[] messageBytes = new byte[MAX_MESSAGE_SIZE];
		
		int pos = 0; // index into messageBytes
		
		// Steps one stego byte at a time; the first byte is only a start marker and is never
		// copied.
		for (int i = 0; i <= posMax; i += IMAGE_BYTES_PER_STEGO_BYTE) {
			
			byte b = getByte(imageBytes, i);
			
			if (pos == MAX_MESSAGE_SIZE)
				// no boundary was found even though the maximum message length was reached
				break;
			
			if (i == 0 && b != MESSAGE_BOUNDARY)
				// the first stego byte must be 0xff, images that
				// don't begin with 0xff are skipped
				return "";
			else if (i > 0) {
				if (b == MESSAGE_BOUNDARY)
					// boundary found, stop reading message
					break;
				
				// append regular stego message bytes to output
				messageBytes[pos++] = b;
			}
		}
		// Decodes with the platform default charset.
		return new String(messageBytes, 0, pos);
	}
	
	private static byte[] loadImage(String imagePath) throws InvalidPNGException {
		// ImageIO.read returns null for unrecognised formats, and non-byte rasters fail the cast;
		// both end up in the catch below.
		try {
			BufferedImage image = ImageIO.read(new File(imagePath));
			WritableRaster raster = image.getRaster();
			DataBufferByte buffer = (DataBufferByte) raster.getDataBuffer();
			return buffer.getData();
		} catch (Exception e) {
			// loading the image can fail for various reasons
			throw new InvalidPNGException("unable to load image " + imagePath);
		}
	}
	
	private static byte getByte(byte[] imageBytes, int pos) {
		
		// create a single stego byte from the LSB's of a set of image bytes
		byte b = 0;
		for (int i = 0; i < IMAGE_BYTES_PER_STEGO_BYTE; ++i)
			b = (byte)((b << 1) | (imageBytes[pos + i] & 0x01));
		return b;
	}
}
