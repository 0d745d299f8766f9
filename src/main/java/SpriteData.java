/*
 * Reads one sprite's data from a bundled binary resource and caches each instance by name and
 * type. loadImages reads the image list and each image's cells, then loadGroups or loadMirrored
 * reads groups of frames with their color, map and part records into nested arrays. buildTables
 * flattens those nested arrays into the public arrays, which are located through start offsets.
 * loadMirrored needs cellData and cellStarts already filled, which loadImages does first; images
 * are shared across instances through a static cache keyed by file name.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteData {

	/**
	 * Static and keyed by image file name, so every SpriteData listing the same file shares one
	 * Image; nothing in this class removes entries.
	 */
	public static Hashtable cache = new Hashtable();

	/**
	 * Keyed by the name followed by the type, e.g. name a.bin with type 1 gives key a.bin1.
	 */
	private static Hashtable instances = new Hashtable();

	/**
	 * Returns the stored instance, or builds and stores a new one; only the first call for a key
	 * reads and parses the resource, and later calls return the same object.
	 */
	public static final SpriteData getInstance(int type, String name) {
		SpriteData sprite;
		if((sprite = (SpriteData) instances.get(name + type)) == null)
			sprite = new SpriteData(type, name);
		instances.put(name + type, sprite);
		return sprite;
	}
    
	/** type 1 loads plain groups, any other type loads mirrored group pairs */
	private SpriteData(int type, String name) {
		try {

			InputStream stream;
			// The resource path is the name with a leading slash.
			if ((stream = this.getClass().getResourceAsStream(
					new StringBuffer().append("/").append(name).toString())) == null) {
				/** print the name of a missing resource */
				System.out.println(name);
			}
			if (type == 1) {
				loadGroups(stream);
			} else {
				loadMirrored(stream);
			}
			stream.close();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the image table: a count byte, then per image an id byte, a UTF file name, a cell
	 * count byte and four bytes per cell. Fills images, indexMap and cellStarts, then concatenates
	 * every image's cells into cellData, so cell n of image k starts at byte (cellStarts[k] + n) *
	 * 4.
	 */
	public final void loadImages(InputStream in) {
		try {
			DataInputStream dataStream = new DataInputStream(
					in);

			this.imageCount = ((byte) in.read());

			byte[][] cells = new byte[this.imageCount][];
			this.images = new Image[this.imageCount];
			this.cellStarts = new short[this.imageCount];

			// Image ids from the file index this array, so each must be below 30; an id never
			// declared here maps to image 0.
			this.indexMap = new int[30];

			short s1 = 0;
			int i = 0;

			for (int k = 0; k < this.imageCount; k++) {
				i = 0;				
				this.indexMap[dataStream.read()] = k;
								
				String str = dataStream.readUTF(); /** get picture name */

			// Outside debug mode every image is either taken from the cache or decoded from its
			// resource.
			if (!GameCore.debugMode) {

					// A cached Image for the same file name is reused before any decoding.
					if ((this.images[k] = (Image) cache.get(str)) == null) {
                        System.out.println("load !HERO image---"+str);
						Image image = Image
								.createImage(new StringBuffer().append("/")
										.append(str).toString());	
						  cache.put(str, image);
						this.images[k] = image;	
					}

				} else
					{					  
					// Debug mode records each file name at the slot given by
					// GameCore.messageIndex; Image entries for slots not listed below stay null.
					GameCore.imageNames[GameCore.messageIndex] = str;
						System.out.println("GameCanvas.imageFilePath["
								+ GameCore.messageIndex+"]"+"----"
								+ GameCore.imageNames[GameCore.messageIndex]);
							
						/** only these image slots are loaded in debug mode */				
						if ((GameCore.messageIndex == 7
								|| GameCore.messageIndex == 8
								|| GameCore.messageIndex == 10
								|| GameCore.messageIndex == 11
								|| GameCore.messageIndex == 12 
								|| GameCore.messageIndex == 13
								|| GameCore.messageIndex == 14
								|| GameCore.messageIndex == 15
								|| GameCore.messageIndex == 20)) {
							
							if ((this.images[k] = (Image) cache.get(str)) == null) {
							System.out.println("load hero image");
							Image image = Image
									.createImage(new StringBuffer()
											.append("/").append(str)
											.toString());					
							  cache.put(str, image);
							this.images[k] = image;	
							}
					}
			}
		if (GameCore.debugMode) {
			   // The slot counter advances once per image in debug mode and is a static GameCore
			   // field, so it keeps counting across SpriteData instances.
			   GameCore.messageIndex++;
		}
				int m = in.read(); /** number of cells in this image */
				cells[k] = new byte[m * 4];
				byte[] cellBytes = new byte[m * 4];

				dataStream.readFully(cellBytes, 0, cellBytes.length);
				for (int n = 0; n < m; n++) {
					cells[k][(n * 4 + 0)] = cellBytes[(n * 4 + 0)];
					cells[k][(n * 4 + 1)] = cellBytes[(n * 4 + 1)];
					cells[k][(n * 4 + 2)] = cellBytes[(n * 4 + 2)];
					cells[k][(n * 4 + 3)] = cellBytes[(n * 4 + 3)];
				}

				// cellStarts holds the running cell total before image k, e.g. images with 3 and 2
				// cells give starts 0 and 3 and 20 bytes of cellData.
				this.cellStarts[k] = s1;
				s1 = (short) (s1 + m);
			}

			this.cellData = new byte[4 * s1];

			int j = 0;
			for (int k = 0; k < this.imageCount; k++) {
				System.arraycopy(cells[k], 0, this.cellData, j,
						cells[k].length);
				j += cells[k].length;
			}

			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads, after the image table, per group two anchor bytes, two extent bytes and a frame
	 * count, then per frame five frame bytes, a color count with four bytes each, a map count with
	 * four bytes each and a part count with five bytes each. A zero color or map count leaves that
	 * frame's entry null.
	 */
	public final void loadGroups(InputStream in) {
		try {
			loadImages(in);			
			this.groupCount = ((byte) in.read()); /** action num */								
			this.anchors = new byte[this.groupCount * 2];
			this.extents = new byte[this.groupCount * 2];
						
									
			byte[][] frames = new byte[this.groupCount][];
			byte[][][] parts = new byte[this.groupCount][][];
			byte[][][] colors = new byte[this.groupCount][][];
			byte[][][] maps = new byte[this.groupCount][][];

			for (int i = 0; i < this.groupCount; i++) {

				this.anchors[(i * 2 + 0)] = ((byte) in
						.read());
				this.anchors[(i * 2 + 1)] = ((byte) in
						.read());
				this.extents[(i * 2 + 0)] = ((byte) in
						.read());
				this.extents[(i * 2 + 1)] = ((byte) in
						.read());								
				
				/** action group item num */
				int j = in.read(); 								
				frames[i] = new byte[j * 5];
							
				parts[i] = new byte[j][];
				colors[i] = new byte[j][];
				maps[i] = new byte[j][];
								
				for (int k = 0; k < j; k++) {
				
					byte[] frameBytes = new byte[5];
							
					new DataInputStream(in).readFully(frameBytes, 0, frameBytes.length);

					frames[i][(k * 5 + 0)] = frameBytes[0];
					frames[i][(k * 5 + 1)] = frameBytes[1];
					frames[i][(k * 5 + 2)] = frameBytes[2];
					frames[i][(k * 5 + 3)] = frameBytes[3];
					frames[i][(k * 5 + 4)] = frameBytes[4];
						
					int color;
					if ((color = in.read()) > 0) {
						colors[i][k] = new byte[color * 4];
						for (int m = 0; m < color; m++) {
							colors[i][k][(m * 4 + 0)] = ((byte) in
									.read());
							colors[i][k][(m * 4 + 1)] = ((byte) in
									.read());
							colors[i][k][(m * 4 + 2)] = ((byte) in
									.read());
							colors[i][k][(m * 4 + 3)] = ((byte) in
									.read());
						}
					}
					
					int map;
					if ((map = in.read()) > 0) {
						maps[i][k] = new byte[map * 4];
						for (int m = 0; m < map; m++) {
							maps[i][k][(m * 4 + 0)] = ((byte) in
									.read());
							maps[i][k][(m * 4 + 1)] = ((byte) in
									.read());
							maps[i][k][(m * 4 + 2)] = ((byte) in
									.read());
							maps[i][k][(m * 4 + 3)] = ((byte) in
									.read());
						}
					}
					int part = in.read();
					
					parts[i][k] = new byte[part * 5];
					for (int m = 0; m < part; m++) {
						// The first part byte is a file image id, turned into an image index
						// through indexMap, so loadImages must run before this.
						parts[i][k][(m * 5 + 0)] = ((byte) this.indexMap[in
								.read()]);
						parts[i][k][(m * 5 + 1)] = ((byte) in
								.read());
						parts[i][k][(m * 5 + 2)] = ((byte) in
								.read());
						parts[i][k][(m * 5 + 3)] = ((byte) in
								.read());
						parts[i][k][(m * 5 + 4)] = ((byte) in
								.read());
					}
				}
			}
			// The nested per-group arrays are flattened only after every group has been read.
			buildTables(frames, parts, colors, maps);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens the per-group arrays: frames holds five bytes per frame, while parts, colors and
	 * maps hold one record list per frame, with null allowed for colors and maps.
	 */
	public final void buildTables(byte[][] frames,
			byte[][][] parts, byte[][][] colors,
			byte[][][] maps) {
		short s1 = 0;
		this.frameStarts = new short[this.groupCount];

		int i;
		for (i = 0; i < this.groupCount; i++) {
			// frameStarts[i] counts the frames of earlier groups, so frame f of group i begins at
			// byte (frameStarts[i] + f) * 5 of frameData.
			this.frameStarts[i] = s1;
			s1 = (short) (s1 + frames[i].length / 5);
		}

		this.totalDurations = new byte[this.groupCount];
		this.frameCounts = new byte[this.groupCount];
		this.isEmpty = new boolean[this.groupCount];

		for (i = 0; i < this.groupCount; i++) {
			// Sums the fifth byte of each frame; a single zero there makes the total 0 and marks
			// the group empty, e.g. 2, 3, 1 gives 6 while 2, 0, 5 gives 0. A group with no frames
			// also totals 0 and is marked empty.
			byte b = 0;
			for (int j = 0; j < frames[i].length; j += 5) {
				if (frames[i][(j + 4)] == 0) {
					b = 0;
					break;
				}
				b = (byte) (b + frames[i][(j + 4)]);
			}

			this.frameCounts[i] = ((byte) (frames[i].length / 5));
			this.totalDurations[i] = b;
			if (b == 0) {
				this.isEmpty[i] = true;
			}
		}

		this.frameData = new byte[5 * s1];

		int j = 0;
		for (i = 0; i < this.groupCount; i++) {
			System.arraycopy(frames[i], 0, this.frameData, j,
					frames[i].length);
			j += frames[i].length;
		}

		// Parts stay per group: partStarts[i][k] counts the parts of earlier frames in group i,
		// and each part takes five bytes of partData[i].
		this.partStarts = new short[this.groupCount][];
		this.partData = new byte[this.groupCount][];

		for (i = 0; i < parts.length; i++) {
			short s2 = 0;
			this.partStarts[i] = new short[parts[i].length];
			for (int k = 0; k < parts[i].length; k++) {
				this.partStarts[i][k] = s2;
				s2 = (short) (s2 + parts[i][k].length / 5);
			}

			this.partData[i] = new byte[5 * s2];
		}
		for (i = 0; i < parts.length; i++) {
			int l = 0;
			for (int k = 0; k < parts[i].length; k++) {
				System.arraycopy(parts[i][k], 0, this.partData[i],
						l, parts[i][k].length);
				l += parts[i][k].length;
			}

		}

		// Color and map starts are indexed by the global frame number in the same order as
		// frameStarts, so frame f of group i uses entry frameStarts[i] + f, and its records run up
		// to the next frame's start, four bytes each.
		this.colorStarts = new short[s1];

		short s2 = 0;
		int l = 0;
		for (i = 0; i < colors.length; i++) {
			for (int k = 0; k < colors[i].length; k++) {
				this.colorStarts[l] = s2;
				// A null list adds no records, so that frame's start equals the next frame's
				// start.
				if (colors[i][k] == null)
					s2 = (short) (s2 + 0);
				else
					s2 = (short) (s2 + colors[i][k].length / 4);
				l++;
			}
		}

		this.colorData = new byte[s2 * 4];

		l = 0;
		for (i = 0; i < colors.length; i++) {
			for (int k = 0; k < colors[i].length; k++) {
				if (null != colors[i][k]) {
					System.arraycopy(colors[i][k], 0,
							this.colorData, l, colors[i][k].length);
					l += colors[i][k].length;
				}
			}
		}

		this.mapStarts = new short[s1];

		s2 = 0;
		l = 0;
		for (i = 0; i < maps.length; i++) {
			for (int k = 0; k < maps[i].length; k++) {
				this.mapStarts[l] = s2;
				if (maps[i][k] == null)
					s2 = (short) (s2 + 0);
				else
					s2 = (short) (s2 + maps[i][k].length / 4);
				l++;
			}
		}

		this.mapData = new byte[s2 * 4];

		l = 0;
		for (i = 0; i < maps.length; i++) {
			for (int k = 0; k < maps[i].length; k++) {
				if (null != maps[i][k]) {
					System.arraycopy(maps[i][k], 0, this.mapData,
							l, maps[i][k].length);
					l += maps[i][k].length;
				}
			}
		}				
	}

	/** each stored group is followed by a horizontally mirrored copy */
	public final void loadMirrored(InputStream in) {
		try {
			loadImages(in);

			// The stored group count i yields 2 * i groups: stored group j fills slot 2j and its
			// mirror fills slot 2j + 1, with each stored group read in the record layout of
			// loadGroups.
			int i = in.read();

			this.groupCount = ((byte) (i * 2));
			this.anchors = new byte[this.groupCount * 2];
			this.extents = new byte[this.groupCount * 2];

			byte[][] frames = new byte[i * 2][];
			byte[][][] parts = new byte[i * 2][][];
			byte[][][] colors = new byte[i * 2][][];
			byte[][][] maps = new byte[i * 2][][];

			for (int j = 0; j < i; j++) {
				int k = j * 2;

				int l = 0;

				this.anchors[(k * 2 + 0)] = ((byte) in.read());
				this.anchors[(k * 2 + 1)] = ((byte) in.read());
				this.extents[(k * 2 + 0)] = ((byte) in.read());
				this.extents[(k * 2 + 1)] = ((byte) in.read());

				// The mirror negates the first anchor and extent byte and copies the second, e.g.
				// anchor 12, 30 becomes -12, 30.
				this.anchors[((k + 1) * 2 + 0)] = ((byte) -this.anchors[(k * 2 + 0)]);
				this.anchors[((k + 1) * 2 + 1)] = this.anchors[(k * 2 + 1)];
				this.extents[((k + 1) * 2 + 0)] = ((byte) -this.extents[(k * 2 + 0)]);
				this.extents[((k + 1) * 2 + 1)] = this.extents[(k * 2 + 1)];

				int m = in.read();
				
				frames[k] = new byte[m * 5];
				parts[k] = new byte[m][];
				colors[k] = new byte[m][];
				maps[k] = new byte[m][];

				frames[(k + 1)] = new byte[m * 5];
				parts[(k + 1)] = new byte[m][];
				colors[(k + 1)] = new byte[m][];
				maps[(k + 1)] = new byte[m][];

				for (int n = 0; n < m; n++) {
					byte[] frameBytes = new byte[5];

					if (in.read(frameBytes, 0, frameBytes.length) != frameBytes.length)
						;
					frames[k][(n * 5 + 0)] = frameBytes[0];
					frames[k][(n * 5 + 1)] = frameBytes[1];
					frames[(k + 1)][(n * 5 + 1)] = frames[k][(n * 5 + 1)];

					frames[k][(n * 5 + 2)] = frameBytes[2];
					frames[(k + 1)][(n * 5 + 2)] = frames[k][(n * 5 + 2)];

					frames[k][(n * 5 + 3)] = frameBytes[3];
					frames[(k + 1)][(n * 5 + 3)] = frames[k][(n * 5 + 3)];

					frames[k][(n * 5 + 4)] = frameBytes[4];
					frames[(k + 1)][(n * 5 + 4)] = frames[k][(n * 5 + 4)];

					// The mirrored frame keeps bytes 1 to 4 and sets byte 0 to 1 minus byte 2
					// minus byte 0, e.g. byte 0 of -10 and byte 2 of 20 give -9.
					frames[(k + 1)][(n * 5 + 0)] = ((byte) (1
							- frames[(k + 1)][(n * 5 + 2)] - frames[k][(n * 5 + 0)]));

					int colorCount = in.read();
					if (colorCount > 0) {
						colors[k][n] = new byte[colorCount * 4];
						colors[(k + 1)][n] = new byte[colorCount * 4];
						for (int c = 0; c < colorCount; c++) {
							colors[k][n][(c * 4 + 0)] = ((byte) in
									.read());
							colors[k][n][(c * 4 + 1)] = ((byte) in
									.read());
							colors[(k + 1)][n][(c * 4 + 1)] = colors[k][n][(c * 4 + 1)];

							colors[k][n][(c * 4 + 2)] = ((byte) in
									.read());
							colors[(k + 1)][n][(c * 4 + 2)] = colors[k][n][(c * 4 + 2)];

							colors[k][n][(c * 4 + 3)] = ((byte) in
									.read());
							colors[(k + 1)][n][(c * 4 + 3)] = colors[k][n][(c * 4 + 3)];

							// Mirrored color records copy bytes 1 to 3 and set byte 0 to minus the
							// sum of bytes 0 and 2, e.g. 5 and 8 give -13, with no extra 1 as in
							// frames.
							colors[(k + 1)][n][(c * 4 + 0)] = ((byte) -(colors[k][n][(c * 4 + 0)] + colors[k][n][(c * 4 + 2)]));
						}
					}

					int mapCount = in.read();
					if (mapCount > 0) {
						maps[k][n] = new byte[mapCount * 4];
						maps[(k + 1)][n] = new byte[mapCount * 4];
						for (int c = 0; c < mapCount; c++) {
							maps[k][n][(c * 4 + 0)] = ((byte) in
									.read());
							maps[k][n][(c * 4 + 1)] = ((byte) in
									.read());
							maps[(k + 1)][n][(c * 4 + 1)] = maps[k][n][(c * 4 + 1)];

							maps[k][n][(c * 4 + 2)] = ((byte) in
									.read());
							maps[(k + 1)][n][(c * 4 + 2)] = maps[k][n][(c * 4 + 2)];

							maps[k][n][(c * 4 + 3)] = ((byte) in
									.read());
							maps[(k + 1)][n][(c * 4 + 3)] = maps[k][n][(c * 4 + 3)];

							// Map records are mirrored with the same rule as color records.
							maps[(k + 1)][n][(c * 4 + 0)] = ((byte) -(maps[k][n][(c * 4 + 0)] + maps[k][n][(c * 4 + 2)]));
						}
					}

					int partCount = in.read();
					parts[k][n] = new byte[partCount * 5];
					parts[(k + 1)][n] = new byte[partCount * 5];
					// Parts are read in one block here but byte by byte in loadGroups.
					byte[] partBytes = new byte[partCount * 5];

					new DataInputStream(in).readFully(partBytes, 0,
							partBytes.length);
					for (int c = 0; c < partCount; c++) {
						// Bytes 0, 1 and 3 of each part carry over to the mirror unchanged; bytes
						// 2 and 4 are derived in the switch below.
						parts[k][n][(c * 5 + 0)] = ((byte) this.indexMap[partBytes[(c * 5 + 0)]]);
						parts[(k + 1)][n][(c * 5 + 0)] = parts[k][n][(c * 5 + 0)];

						parts[k][n][(c * 5 + 1)] = partBytes[(c * 5 + 1)];
						parts[(k + 1)][n][(c * 5 + 1)] = parts[k][n][(c * 5 + 1)];

						parts[k][n][(c * 5 + 2)] = partBytes[(c * 5 + 2)];

						parts[k][n][(c * 5 + 3)] = partBytes[(c * 5 + 3)];
						parts[(k + 1)][n][(c * 5 + 3)] = parts[k][n][(c * 5 + 3)];

						parts[k][n][(c * 5 + 4)] = partBytes[(c * 5 + 4)];

						// Byte 4 is swapped in pairs, 0 with 4, 1 with 7, 2 with 6 and 3 with 5.
						// The mirrored byte 2 is minus (byte 2 - 1 + d), where d is byte 2 of the
						// part's cell for even codes and byte 3 for odd codes, e.g. byte 2 of 4
						// and d of 16 give -19. A code outside 0 to 7 leaves both mirrored bytes
						// at 0.
						switch (parts[k][n][(c * 5 + 4)]) {
						case 0:
							parts[(k + 1)][n][(c * 5 + 4)] = 4;
							// The cell is found at (cellStarts[image] + cell) * 4 using the image
							// index already stored in byte 0, so cellData must be built before
							// this loop.
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 2)]));

							break;
						case 1:
							parts[(k + 1)][n][(c * 5 + 4)] = 7;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 3)]));

							break;
						case 2:
							parts[(k + 1)][n][(c * 5 + 4)] = 6;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 2)]));

							break;
						case 3:
							parts[(k + 1)][n][(c * 5 + 4)] = 5;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 3)]));

							break;
						case 4:
							parts[(k + 1)][n][(c * 5 + 4)] = 0;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 2)]));

							break;
						case 5:
							parts[(k + 1)][n][(c * 5 + 4)] = 3;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 3)]));

							break;
						case 6:
							parts[(k + 1)][n][(c * 5 + 4)] = 2;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 2)]));

							break;
						case 7:
							parts[(k + 1)][n][(c * 5 + 4)] = 1;
							parts[(k + 1)][n][(c * 5 + 2)] = ((byte) -(-1
									+ parts[k][n][(c * 5 + 2)] + this.cellData[((this.cellStarts[parts[(k + 1)][n][(c * 5 + 0)]] + parts[(k + 1)][n][(c * 5 + 1)]) * 4 + 3)]));
						}
					}
				}
			}
			// Both halves of every pair are flattened together, so a stored group and its mirror
			// get adjacent group numbers.
			buildTables(frames, parts, colors, maps);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of groups after loading; for mirrored data, twice the stored count.
	 */
	public byte groupCount;

	/**
	 * Two bytes per group; group g uses indexes 2g and 2g + 1.
	 */
	public byte[] anchors;

	/**
	 * Two bytes per group, laid out like anchors.
	 */
	public byte[] extents;

	/**
	 * Five bytes per frame, with all groups concatenated in group order.
	 */
	public byte[] frameData;

	public short[] frameStarts;

	/**
	 * Frames per group, stored as a byte.
	 */
	public byte[] frameCounts;

	/**
	 * Sum of the fifth frame byte over each group, or 0 when any frame has 0 there.
	 */
	public byte[] totalDurations;

	/**
	 * One array per group holding five bytes per part, frames concatenated; byte 0 is an image
	 * index, not a file id.
	 */
	public byte[][] partData;

	public short[][] partStarts;

	/**
	 * Four bytes per color record with all frames concatenated, located through colorStarts.
	 */
	public byte[] colorData;

	public short[] colorStarts;

	/**
	 * Same layout as colorData, located through mapStarts.
	 */
	public byte[] mapData;

	public short[] mapStarts;

	public byte imageCount; /** number of images */

	public int[] indexMap; /** maps an image id from the file to its image index, length 30 */
	/**
	 * One entry per image in file order; entries can be null in debug mode.
	 */
	public Image[] images;

	public byte[] cellData; /** four bytes per cell */

	/**
	 * Index of each image's first cell in cellData, counted in cells rather than bytes.
	 */
	public short[] cellStarts;

	/**
	 * True for each group whose totalDurations entry is 0.
	 */
	public boolean[] isEmpty;
}
