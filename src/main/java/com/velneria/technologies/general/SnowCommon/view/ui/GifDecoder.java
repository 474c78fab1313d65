/*
 * Parses GIF bytes in one pass. It reads the header and global colour table, then walks the
 * blocks: a graphic control extension sets the disposal and transparency for the next image, other
 * extensions are skipped, and each image is LZW-decoded onto one shared canvas and copied out as a
 * bitmap. Running past the end of the data stops the parse, and the frames read so far are kept.
 * getNextFrame and advance then cycle through the list by index.
 */
package com.velneria.technologies.general.SnowCommon.view.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the frames of a GIF into bitmaps of the animation's full size, each drawn over the one
 * before as the frames' disposal says. read returns STATUS_OK, or STATUS_FORMAT_ERROR for data
 * that is missing or not a GIF.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;

	private byte[] data;
	private int pos;
	private int width, height;
	private int[] globalTable;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private int current = 0;

	public int read(byte[] gif) {
		frames.clear();
		current = 0;
		// 13 bytes are the 6-byte signature and version plus the 7-byte screen descriptor. Only
		// the "GIF" signature is checked, not the version.
		if (gif == null || gif.length < 13 || !new String(gif, 0, 3).equals("GIF")) {
			return STATUS_FORMAT_ERROR;
		}
		data = gif;
		pos = 6;
		try {
			width = readShort();
			height = readShort();
			int packed = readByte();
			// Skips the background colour index and the aspect ratio byte.
			pos += 2;
			if ((packed & 0x80) != 0) {
				// The size field n gives 2 << n entries: 0 gives 2 and 7 gives 256.
				globalTable = readColorTable(2 << (packed & 7));
			}
			// The canvas persists across frames and starts fully transparent, as zeros.
			int[] canvas = new int[width * height];
			int transparentIndex = -1, disposal = 0;

			while (pos < data.length) {
				int block = readByte();
				if (block == 0x21) {
					int label = readByte();
					if (label == 0xf9) {
						// Reads the block size, flags, ignored delay, transparent index and
						// terminator, in that order.
						readByte();
						int flags = readByte();
						readShort();
						int index = readByte();
						readByte();
						disposal = (flags >> 2) & 7;
						transparentIndex = (flags & 1) != 0 ? index : -1;
					} else {
						skipSubBlocks();
					}
				} else if (block == 0x2c) {
					readFrame(canvas, transparentIndex, disposal);
					// A graphic control block applies only to the image that follows it.
					transparentIndex = -1;
					disposal = 0;
				} else {
					// The trailer (0x3b) or any unknown byte ends the parse.
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Truncated data still counts as success if at least one frame was decoded.
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		}
		return STATUS_OK;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** The current frame, or null when there is none. */
	public Bitmap getNextFrame() {
		return frames.isEmpty() ? null : frames.get(current);
	}

	/** Moves to the next frame, and after the last back to the first. */
	public void advance() {
		if (!frames.isEmpty()) {
			// With three frames, advancing from index 2 wraps to 0.
			current = (current + 1) % frames.size();
		}
	}

	private void readFrame(int[] canvas, int transparentIndex, int disposal) {
		int x = readShort(), y = readShort(), w = readShort(), h = readShort();
		int packed = readByte();
		// A local colour table replaces the global one for this frame only.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		boolean interlaced = (packed & 0x40) != 0;
		byte[] indexes = decodeLzw(w * h);
		// Disposal 3 restores the canvas as it was before this frame, so a copy is taken before
		// drawing.
		int[] before = disposal == 3 ? canvas.clone() : null;
		int[] rows = interlaced ? interlacedRows(h) : null;
		for (int i = 0; i < h; i++) {
			// For interlaced images, the i-th stored row is mapped to its display row.
			int row = y + (rows != null ? rows[i] : i);
			if (row >= height) {
				continue;
			}
			for (int j = 0; j < w && x + j < width; j++) {
				int index = indexes[i * w + j] & 0xff;
				// Transparent or out-of-table indexes leave the pixel beneath untouched.
				if (index != transparentIndex && index < table.length) {
					canvas[row * width + x + j] = table[index];
				}
			}
		}
		// createBitmap copies the colours, so later canvas changes do not alter frames already
		// added.
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// Disposal 2 clears this frame's rectangle only after its bitmap has been taken.
		if (disposal == 2) {
			for (int i = 0; i < h && y + i < height; i++) {
				for (int j = 0; j < w && x + j < width; j++) {
					canvas[(y + i) * width + x + j] = 0;
				}
			}
		} else if (before != null) {
			System.arraycopy(before, 0, canvas, 0, canvas.length);
		}
	}

	/**
	 * Lists display rows in the order the four interlace passes store them. For h=5 the order is
	 * 0, 4, 2, 1, 3.
	 */
	private static int[] interlacedRows(int h) {
		int[] rows = new int[h];
		int n = 0;
		int[][] passes = { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } };
		for (int[] pass : passes) {
			for (int r = pass[0]; r < h; r += pass[1]) {
				rows[n++] = r;
			}
		}
		return rows;
	}

	/**
	 * Returns one colour index per pixel. If the data ends early, the remaining pixels stay 0.
	 */
	private byte[] decodeLzw(int pixelCount) {
		int minSize = readByte();
		// For minSize 2, clear is 4, end is 5, the first free code is 6, and codes start at 3
		// bits.
		int clear = 1 << minSize;
		int end = clear + 1;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		byte[] out = new byte[pixelCount];
		int size = minSize + 1, next = clear + 2, old = -1, firstChar = 0;
		int bits = 0, bitCount = 0, n = 0;
		int blockLeft = 0;
		while (n < pixelCount) {
			// Codes are packed least significant bit first across sub-blocks. blockLeft counts the
			// bytes left in the current sub-block.
			while (bitCount < size) {
				if (blockLeft == 0) {
					blockLeft = readByte();
					// A zero-length sub-block ends the image data. Its terminator has already been
					// consumed, so returning here is safe for the caller's position.
					if (blockLeft == 0) {
						return out;
					}
				}
				bits |= readByte() << bitCount;
				bitCount += 8;
				blockLeft--;
			}
			int code = bits & ((1 << size) - 1);
			bits >>>= size;
			bitCount -= size;
			if (code == clear) {
				size = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			int top = 0;
			int c = code;
			// This is a code not yet in the table: its string is the previous string plus that
			// string's own first byte.
			if (old != -1 && code >= next) {
				stack[top++] = (byte) firstChar;
				c = old;
			}
			// Walks prefixes down to a root code, pushing bytes in reverse order. The stack holds
			// at most 4096 chain bytes plus one.
			while (c > clear) {
				stack[top++] = suffix[c];
				c = prefix[c];
			}
			firstChar = c & 0xff;
			stack[top++] = (byte) firstChar;
			if (old != -1 && next < 4096) {
				prefix[next] = old;
				suffix[next] = (byte) firstChar;
				// The code width grows when the next free code reaches the current limit, up to 12
				// bits. For example, next reaching 8 at 3 bits switches to 4 bits.
				if (++next == (1 << size) && size < 12) {
					size++;
				}
			}
			old = code;
			while (top > 0 && n < pixelCount) {
				out[n++] = stack[--top];
			}
		}
		// Skips what is left of the image's data.
		while (blockLeft > 0) {
			readByte();
			blockLeft--;
		}
		skipSubBlocks();
		return out;
	}

	private int[] readColorTable(int entries) {
		int[] table = new int[entries];
		for (int i = 0; i < entries; i++) {
			// Each entry is three bytes, R, G then B, made fully opaque.
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	private void skipSubBlocks() {
		// Each sub-block is a length byte and that many data bytes. A zero length ends the
		// sequence.
		for (int n = readByte(); n > 0; n = readByte()) {
			pos += n;
		}
	}

	private int readByte() {
		// Returns the byte unsigned. Reading past the end throws ArrayIndexOutOfBoundsException,
		// which read catches.
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// Little-endian, as GIF stores 16-bit values.
		return readByte() | (readByte() << 8);
	}
}
