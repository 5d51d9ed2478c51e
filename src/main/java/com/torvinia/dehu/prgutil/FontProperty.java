package com.torvinia.dehu.prgutil;

import android.graphics.Color;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Program font settings: the default text and background colours, and TTFAnalyzer, which
 * reads the name of a TrueType font file.
 */
public class FontProperty {

	/**
	 * Cached default colours; null means not derived yet. AppUIUtil.setNightMode clears them.
	 */
	public static Integer programDefaultForeground = null;
	public static Integer programDefaultBackground = null;

	public FontProperty() {
		super();
	}

	/**
	 * Black text by day, white text in night mode.
	 */
	public static Integer getProgramDefaultForeground() {
		if (programDefaultForeground == null) {
			programDefaultForeground = Integer.valueOf(SpecUtil.isNightMode ? Color.WHITE : Color.BLACK);
		}
		return programDefaultForeground;
	}

	/**
	 * White background by day, black in night mode.
	 */
	public static Integer getProgramDefaultBackground() {
		if (programDefaultBackground == null) {
			programDefaultBackground = Integer.valueOf(SpecUtil.isNightMode ? Color.BLACK : Color.WHITE);
		}
		return programDefaultBackground;
	}

	/**
	 * Reads the full font name (name ID 4) from the name table of a TrueType file.
	 */
	public static class TTFAnalyzer {

		private RandomAccessFile file = null;

		public TTFAnalyzer() {
			super();
		}

		/**
		 * Returns null when the file cannot be read, is not a TrueType font or has no full name.
		 */
		public String getTtfFontName(String fontFilename) {
			try {
				file = new RandomAccessFile(fontFilename, "r");

				// offset table: version 1.0 (0x00010000) or "true"
				int version = readInt();
				if (version != 0x00010000 && version != 0x74727565) {
					return null;
				}
				int numTables = readShort();
				file.skipBytes(6);

				// table directory: tag, checksum, offset, length
				for (int i = 0; i < numTables; i++) {
					int tag = readInt();
					file.skipBytes(4);
					int offset = readInt();
					file.skipBytes(4);

					if (tag == 0x6E616D65) { // "name"
						return readFullName(offset);
					}
				}
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				try {
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
				}
				file = null;
			}
		}

		private String readFullName(int tableOffset) throws IOException {
			file.seek(tableOffset);
			file.skipBytes(2); // format
			int count = readShort();
			int stringOffset = readShort();

			for (int i = 0; i < count; i++) {
				int platformId = readShort();
				file.skipBytes(4); // encoding, language
				int nameId = readShort();
				int length = readShort();
				int offset = readShort();

				if (nameId == 4 && length > 0) {
					long recordPos = file.getFilePointer();
					byte[] b = new byte[length];
					file.seek(tableOffset + stringOffset + offset);
					file.readFully(b);
					file.seek(recordPos);
					// Unicode (0) and Windows (3) names are UTF-16BE, Macintosh (1) ones single-byte
					String name = (platformId == 0 || platformId == 3)
							? new String(b, "UTF-16BE")
							: new String(b, "ISO-8859-1");
					if (name.trim().length() > 0) {
						return name;
					}
				}
			}
			return null;
		}

		private int readShort() throws IOException {
			return file.readUnsignedShort();
		}

		private int readInt() throws IOException {
			return file.readInt();
		}
	}
}
