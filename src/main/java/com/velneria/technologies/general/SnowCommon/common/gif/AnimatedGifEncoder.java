package com.velneria.technologies.general.SnowCommon.common.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF file frame by frame. Colours are mapped to a fixed palette of 6 x 7 x 6
 * levels of red, green and blue; pixels of the transparent colour, if one is set, become
 * transparent. The size of the animation is that of the first frame.
 */
public class AnimatedGifEncoder {
	/**
	 * The 6 x 7 x 6 cube uses indexes 0 to 251, so no opaque pixel ever maps to 255.
	 */
	private static final int TRANSPARENT_INDEX = 255;

	private OutputStream out;
	private int width, height;
	/**
	 * Below zero no loop block is written, and viewers play the animation once.
	 */
	private int repeat = -1;
	private int delay = 0;
	private Integer transparent;
	private boolean firstFrame = true;

	/** Number of times the animation plays after the first; 0 repeats forever, -1 plays once. */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	/** Colour (ARGB; alpha ignored) that is written as transparent. */
	public void setTransparent(int color) {
		// Alpha is dropped so the value compares directly with a pixel's masked RGB.
		transparent = color & 0xffffff;
	}

	/** Delay after each frame, in milliseconds. */
	public void setDelay(int ms) {
		// GIF counts delay in hundredths of a second: 125 ms becomes 13.
		delay = Math.round(ms / 10f);
	}

	public boolean start(String file) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			writeString("GIF89a");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean addFrame(Bitmap frame) {
		// False before start, after finish, or for a null frame.
		if (out == null || frame == null) {
			return false;
		}
		try {
			// The screen descriptor needs the size, known only from the first frame; later frames
			// are clipped to it.
			if (firstFrame) {
				width = frame.getWidth();
				height = frame.getHeight();
				writeScreen();
				firstFrame = false;
			}
			int[] pixels = new int[width * height];
			int w = Math.min(width, frame.getWidth());
			int h = Math.min(height, frame.getHeight());
			// Stride width keeps rows aligned when a frame is narrower. Pixels not covered stay 0,
			// which maps to palette black, or to transparent when black is the transparent colour.
			frame.getPixels(pixels, 0, width, 0, 0, w, h);
			byte[] indexed = new byte[width * height];
			for (int i = 0; i < pixels.length; i++) {
				int rgb = pixels[i] & 0xffffff;
				if (transparent != null && rgb == transparent) {
					indexed[i] = (byte) TRANSPARENT_INDEX;
				} else {
					// Levels 0-5, 0-6 and 0-5. For example RGB (255,128,0) gives r 5, g 3, b 0,
					// index (5*7+3)*6+0 = 228.
					int r = ((rgb >> 16) & 0xff) * 5 / 255;
					int g = ((rgb >> 8) & 0xff) * 6 / 255;
					int b = (rgb & 0xff) * 5 / 255;
					indexed[i] = (byte) ((r * 7 + g) * 6 + b);
				}
			}
			// Graphic control extension: delay, and the transparent index when one is set.
			out.write(new byte[] { 0x21, (byte) 0xf9, 4, (byte) (transparent != null ? 0x09 : 0x00) });
			writeShort(delay);
			out.write(transparent != null ? TRANSPARENT_INDEX : 0);
			out.write(0);
			// Image descriptor, whole screen, no local colour table.
			out.write(0x2c);
			writeShort(0);
			writeShort(0);
			writeShort(width);
			writeShort(height);
			out.write(0);
			writeLzw(indexed);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean finish() {
		if (out == null) {
			return false;
		}
		try {
			// GIF trailer byte.
			out.write(0x3b);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Cleared even on failure, so later calls return false.
			out = null;
		}
	}

	private void writeScreen() throws IOException {
		writeShort(width);
		writeShort(height);
		// Global colour table of 256 entries, 8 bits of colour resolution.
		out.write(0xf7);
		out.write(0);
		out.write(0);
		for (int i = 0; i < 256; i++) {
			if (i < 6 * 7 * 6) {
				// Inverse of the index formula: entry 228 gives (255,127,0).
				out.write((i / 42) * 255 / 5);
				out.write((i / 6 % 7) * 255 / 6);
				out.write((i % 6) * 255 / 5);
			} else {
				// Entries 252 to 255 are black; only 255 is used, as the transparent index.
				out.write(new byte[3]);
			}
		}
		// The loop count goes in the NETSCAPE2.0 application extension.
		if (repeat >= 0) {
			out.write(new byte[] { 0x21, (byte) 0xff, 11 });
			writeString("NETSCAPE2.0");
			out.write(new byte[] { 3, 1 });
			// Little-endian, as every GIF number is.
			writeShort(repeat);
			out.write(0);
		}
	}

	/**
	 * LZW-compresses 8-bit indexes into GIF data sub-blocks. Each code is written with the width
	 * that a decoder reading it has reached: a decoder adds one entry for every code but the first
	 * after a clear, and widens its codes when its next entry reaches a power of two.
	 */
	private void writeLzw(byte[] indexed) throws IOException {
		final int clear = 256;
		final int end = 257;
		List<Integer> codes = new ArrayList<Integer>();
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = 258;
		codes.add(clear);
		// Needs at least one pixel.
		int prefix = indexed[0] & 0xff;
		for (int i = 1; i < indexed.length; i++) {
			int k = indexed[i] & 0xff;
			// The key packs a code of at most 12 bits and one byte, so it fits an int.
			Integer code = table.get((prefix << 8) | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			codes.add(prefix);
			// 4096 is the 12-bit limit; once it is reached the table restarts after a clear code.
			if (next < 4096) {
				table.put((prefix << 8) | k, next++);
			} else {
				codes.add(clear);
				table.clear();
				next = 258;
			}
			prefix = k;
		}
		codes.add(prefix);
		codes.add(end);

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int bits = 0, bitCount = 0;
		// Mirrors the table size of a decoder, which may lag the encoder's next.
		int size = 9, decoderNext = 258;
		boolean first = true;
		for (int code : codes) {
			// Codes are packed from the low bit up; at most 19 bits are ever pending.
			bits |= code << bitCount;
			bitCount += size;
			while (bitCount >= 8) {
				data.write(bits & 0xff);
				bits >>>= 8;
				bitCount -= 8;
			}
			if (code == clear) {
				size = 9;
				decoderNext = 258;
				first = true;
			} else {
				// For example, after a clear, once 254 entries have been added decoderNext reaches
				// 512 and codes become 10 bits wide.
				if (!first && decoderNext < 4096 && ++decoderNext == (1 << size) && size < 12) {
					size++;
				}
				first = false;
			}
		}
		// The last partial byte is padded with zero bits.
		if (bitCount > 0) {
			data.write(bits & 0xff);
		}
		// Minimum code size 8, so clear is 256 and end is 257.
		out.write(8);
		byte[] bytes = data.toByteArray();
		// Data sub-blocks hold at most 255 bytes, each led by its length.
		for (int i = 0; i < bytes.length; i += 255) {
			int n = Math.min(255, bytes.length - i);
			out.write(n);
			out.write(bytes, i, n);
		}
		// Zero-length block ends the image data.
		out.write(0);
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			out.write((byte) s.charAt(i));
		}
	}
}
