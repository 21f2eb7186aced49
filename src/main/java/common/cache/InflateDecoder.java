package common.cache;

/**
 * Decoder for raw RFC1951 (deflate) data into an output buffer of known size.
 */
public final class InflateDecoder
{
	/** Input compressed datastream */
	private static byte[] input;

	/** Current data stream pointer */
	private static int inputPos     = 0;
	/**
	 * bitCount is the index of the next unread bit in bitBuffer (0-7). 0 means the next read
	 * fetches a fresh byte.
	 */
	private static int bitBuffer    = 0;
	private static int bitCount     = 0;

	/** Output uncompressed datastream */
	private static byte[] output;

	/** Current data stream pointer */
	private static int    outputPos = 0;

	/** Extra bits for each length code */
	private static byte[] lengthExtraBits;

	/** Base lengths for the length codes */
	private static short[] lengthBase;

	/** Extra bits for each distance code */
	private static byte[] distExtraBits;

	/** Base distances for the distance codes */
	private static short[] distBase;

	/** Order in which the code length code lengths are stored */
	private static byte[] codeLengthOrder;
	
	/**
	 * Reads bits LSB-first as deflate requires. For example, with bitCount 5 and bits 6, three
	 * bits come from the current byte, five from the next, and bitCount ends at 3.
	 */
	private static int readBits(int bits)
	{
		int int_out;

		if (bitCount == 0)
		{
			bitBuffer = (input[inputPos++] & 0xFF);
			int_out   = bitBuffer;
		}
		else
		{
			int_out = bitBuffer >> bitCount;
		}

		for (int cp = 8 - bitCount; cp < bits; cp += 8)
		{
			bitBuffer = (input[inputPos++] & 0xFF);
			int_out |= bitBuffer << cp;
		}

		bitCount += bits;
		bitCount &= 7;

		return int_out & ((1 << bits) - 1);
	}
	
	/**
	 * Tree nodes hold the left child index in the high 16 bits and the right child in the low 16.
	 * A negative value is a leaf whose symbol is in the low 16 bits.
	 */
	private static int readSymbol(int[] tree)
	{
		boolean bit;
		int node = tree[0];

		while (node >= 0)
		{
			if (bitCount == 0)
			{
				bitBuffer = (input[inputPos++] & 0xFF);
			}

			bit = (bitBuffer & (1 << bitCount)) != 0;

			if (!bit)
			{
				node = tree[node >> 16];
			}
			else
			{
				node = tree[node & 0xFFFF];
			}

			bitCount++;
			bitCount &= 7;
		}

		return node & 0xFFFF;
	}

	private static void copyStored()
	{
		int len;

		// Stored blocks start on a byte boundary, so leftover bits are dropped.
		bitCount = 0;
		len = readBits(16);
		// NLEN is read only to step past it.
		readBits(16);

		System.arraycopy(input, inputPos, output, outputPos, len);
		inputPos  += len;
		outputPos += len;
	}

	private static void decodeBlock(int[] litTable, int[] distTable)
	{
		int sym, len, dpos, start;

		while (true)
		{
			sym = readSymbol(litTable);

			if (sym == 256)
			{
				return;
			}

			if (sym > 256)
			{
				sym -= 257;
				len = lengthBase[sym];

				if (lengthExtraBits[sym] > 0)
				{
					len += readBits(lengthExtraBits[sym]);
				}

				sym = readSymbol(distTable);
				dpos = distBase[sym];

				if (distExtraBits[sym] > 0)
				{
					dpos += readBits(distExtraBits[sym]);
				}

				// The copy runs byte by byte, so overlapping references work. For example,
				// distance 1 and length 5 repeat the last byte five times.
				start = outputPos - dpos;

				for (int i = 0; i < len; i++)
				{
					output[outputPos++] = output[(start + i)];
				}
			}
			else
			{
				output[outputPos++] = (byte) sym;
			}
		}
	}

	/**
	 * State is static, so only one inflate may run at a time. outsize must be at least the decoded
	 * size; writing past it throws.
	 */
	public static byte[] inflate(byte[] src, int srcoffset, int outsize)
	{
		boolean last;

		// Input at least as long as the output is rejected. For example, 100 bytes left with
		// outsize 100 throws.
		if (src.length - srcoffset >= outsize)
		{
			throw new IllegalArgumentException("Data is not compressed");
		}

		try
		{
			input  = src;
			inputPos = srcoffset;
			output = new byte[outsize];

			// RFC 1951 length tables. The last two entries belong to codes 286 and 287, which do
			// not occur in valid data.
			lengthExtraBits = new byte[]
										{
					0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99
										};

			lengthBase = new short[]
									{
					3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163,
					195, 227, 258, 0, 0
			};

			distExtraBits = new byte[]
									{
					0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
			};

			distBase = new short[]
									{
					1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097,
					6145, 8193, 12289, 16385, 24577
			};

			codeLengthOrder = new byte[]
										{
					16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
										};

			do
			{
				last = readBits(1) != 0;
				int type = readBits(2); // Block type

				if (type == 0)
				{
					copyStored();
				}
				else if (type == 1)
				{
					fixedBlock();
				}
				else if (type == 2)
				{
					dynamicBlock();
				}
				else
				{
					throw new IllegalArgumentException("Invalid GZIP block");
				}
			} while (!last);

			return output;
		}
		finally
		{
			// Cleanup
			outputPos = 0;
			// Runs even on an exception, so the next call starts from a clean state.
			bitCount  = 0;
			bitBuffer = 0;
			inputPos = 0;
			codeLengthOrder  = null;
			distExtraBits    = null;
			lengthExtraBits  = null;
			output           = null;
			input            = null;
			distBase         = null;
			lengthBase       = null;
		}
	}

	private static byte[] readCodeLengths(int[] ltPad, int hlit)
	{
		byte[] resultBuffer = new byte[hlit];
		int    result_ptr   = 0;
		int    last         = 0;
		int    j, i;

		while (result_ptr < hlit)
		{
			i = readSymbol(ltPad);

			if (i < 16)
			{
				resultBuffer[result_ptr] = (byte) i;
				result_ptr++;
				last = i;
			}
			else
			{
				// 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros, and 18 writes
				// 11-138 zeros.
				if (i == 16)
				{
					j = readBits(2) + 3;
					i = last;
				}
				else if (i == 17)
				{
					j = readBits(3) + 3;
					i = 0;
				}
				else
				{ // E == 18
					j = readBits(7) + 11;
					i = 0;
				}

				while (j-- > 0)
				{
					resultBuffer[result_ptr] = (byte) i;
					result_ptr++;
				}

				last = i;
			}
		}

		return resultBuffer;
	}

	/**
	 * Builds a canonical Huffman tree. max is the highest symbol index, so table needs max + 1
	 * entries. Child index 0 means absent, since the root is never a child.
	 */
	private static int[] buildHuffmanTable(byte[] table, int max)
	{
		int[] blCount = new int[17],
				maxCode = new int[17];
		int code = 0; // Running code value
		int[] tree = new int[(max << 1) + 16]; // Simple tree
		int nodeIndex = 1; // Node index in the tree

		byte len;

		for (int i = 0; i < table.length; i++)
		{
			blCount[table[i]]++; // Count each value
		}

		blCount[0] = 0; // Set zero code length region to zero

		// Compute the first code for each code length
		for (int i = 1; i <= 16; i++)
		{
			// First code of each length is (previous first code + count of the previous length) <<
			// 1. Codes of equal length then follow in symbol order.
			code = (code + blCount[i-1]) << 1;
			maxCode[i] = code;
		}

		// For each symbol
		for (int i = 0; i <= max; i++)
		{
			len = table[i];

			// If the length is not zero
			if (len != 0)
			{
				code = maxCode[len]++; // Get the next code
				int node = 0; // Set node index to root node (0)

				// For each bit in the code
				for (int bit = (len - 1); bit >= 0; bit--)
				{
					// If the bit is zero, the go to left node
					if ((code & (1 << bit)) == 0)
					{
						// If left node does not exist, create it, else go a left node
						if (tree[node] >> 16 == 0)
						{
							// Nodes are allocated sequentially. (max << 1) + 16 slots bound the
							// node count.
							tree[node] |= nodeIndex << 16;
							node = nodeIndex;
							nodeIndex++;
						}
						else
						{
							node = tree[node] >> 16;
						}
					}
					else
					{ // Else bit is one, go to the right node
						// If right node does not exist, create it, else go right node
						if ((tree[node] & 0xFFFF) == 0)
						{
							tree[node] |= nodeIndex;
							node = nodeIndex;
							nodeIndex++;
						}
						else
						{
							node = tree[node] & 0xFFFF;
						}
					}
				}

				// Codes are walked MSB-first while building, matching how readSymbol consumes
				// them.
				tree[node] = 0x80000000 | i; // Mark the node as a leaf holding the symbol
			}
		}

		return tree; // Return the generated tree
	}

	private static void fixedBlock()
	{
		int[] lt_n16, dt_n16; // Fixed Huffman trees
		byte[] lt = new byte[288], // literal/length code lengths
		dt = new byte[32]; // distance code lengths

		// Fixed code lengths from RFC 1951: 0-143 use 8, 144-255 use 9, 256-279 use 7, and 280-287
		// use 8. All 32 distance codes use 5.
		for (int i = 0; i < 144; i++)
		{
			lt[i] = 8;
		}

		for (int i = 144; i < 256; i++)
		{
			lt[i] = 9;
		}

		for (int i = 256; i < 280; i++)
		{
			lt[i] = 7;
		}

		for (int i = 280; i < 288; i++)
		{
			lt[i] = 8;
		}

		for (int i = 0; i < dt.length; i++)
		{
			dt[i] = 5;
		}

		lt_n16 = buildHuffmanTable(lt, 287);
		dt_n16 = buildHuffmanTable(dt, 31);

		decodeBlock(lt_n16, dt_n16);
	}

	private static void dynamicBlock()
	{
		int[] lt, dt;
		byte[] cl = new byte[19]; // Code length code lengths
		int hlit, hdist, hclen;

		// HLIT is 257-286, HDIST 1-32, and HCLEN 4-19. Code length lengths that are not sent stay
		// 0.
		hlit = readBits(5) + 257;
		hdist = readBits(5) + 1;
		hclen = readBits(4) + 4;

		for (int i = 0; i < hclen; i++)
		{ // Get the lengths of the code length codes
			cl[codeLengthOrder[i]] = (byte) readBits(3);
		}

		// Highest code length symbol, used as max for the tree.
		hclen = 18; // Highest code length symbol
		dt = buildHuffmanTable(cl, hclen); // Code length tree

		byte[] ll = readCodeLengths(dt, hlit);
		byte[] dl = readCodeLengths(dt, hdist);

		lt = buildHuffmanTable(ll, hlit - 1);
		dt = buildHuffmanTable(dl, hdist - 1);

		decodeBlock(lt, dt);
	}
}
