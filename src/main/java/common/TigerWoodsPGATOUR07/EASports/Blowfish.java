/*
 * Implements a Blowfish-shaped 64-bit block cipher whose P-array and S-boxes start from a 48-bit
 * linear congruential sequence instead of fixed constants. The constructor calls initCipher, which
 * reseeds, fills the tables in a fixed order and then runs setKey. setKey rewrites every table
 * entry with repeated cryptEcb calls on the scratch block. encrypt and encryptBlocks then work in
 * CBC mode, carrying the last ciphertext block between calls in chainHigh and chainLow until
 * resetChain zeroes them. Tables and chain are shared by all calls on an instance, so interleaved
 * streams on one instance would mix their chains.
 */
package common.TigerWoodsPGATOUR07.EASports;

public class Blowfish {
    /**
     * 48-bit generator state; nextRandom advances it and initCipher resets it, so the generated
     * tables depend on nothing but the fixed seed.
     */
    private long seed;
    /**
     * Eighteen round subkeys: P[0] is mixed in before the first round, P[1] to P[16] one per
     * round, and P[17] after the last.
     */
    final int[] pArray;
    /**
     * Four 256-entry substitution tables, indexed by the four bytes of a half-block inside the
     * round function.
     */
    final int[] sBox0;
    final int[] sBox1;
    final int[] sBox2;
    final int[] sBox3;
    /**
     * Eight-byte block that setKey zeroes and then encrypts in place over and over to produce new
     * table values.
     */
    byte[] scratchBlock;
    /**
     * Previous ciphertext block for CBC chaining: chainHigh holds its first four bytes and
     * chainLow the last four; both zero means a fresh chain.
     */
    int chainLow;
    int chainHigh; 
  

    /**
     * Reads four bytes at i as one big-endian int, so bytes 01 02 03 04 give 0x01020304; the masks
     * stop the lower bytes from sign-extending. i+3 must lie inside the array.
     */
    private static final int readWord(byte[] bArray, int i) {
	return (bArray[i] << 24 & -16777216
                | ((bArray[i + 1]) & 0xff) << 16 & 0xFF0000
                | ((bArray[i + 2]) & 0xff) << 8 & 0xFF00 | (bArray[i + 3]) & 0xff & 0XFF);
    }

    /**
     * Computes seed = (seed * 25214903917 + 11) mod 2^48 and returns bits 16 to 47 as an int, the
     * same step java.util.Random uses for 32-bit values; synchronized so that concurrent callers
     * each get their own step.
     */
    private synchronized int nextRandom() {
	this.seed = (((this.seed * 25214903917L) + 11L) & 281474976710655L);
	return (int) (this.seed >>> 16);
    }

    /**
     * ECB encryption of len bytes, block by block with no chaining; returns the bytes written,
     * which is len rounded down to a multiple of 8, so 13 gives 8 and trailing bytes are ignored.
     * Each block is read fully into two ints before any output byte is written, so input and
     * output may be the same array and offset, as setKey requires.
     */
    private int cryptEcb(byte[] bArray, int i, byte[] bArray_2_, int i_3_,
			 int i_4_) {
	int i_5_ = (i_4_ - i_4_ % 8);
	int i_6_ = i + i_5_;
	// Subkeys and tables are read into locals at the start of each call, so entries that setKey
	// replaces between calls are used by the next call.
	int i_7_ = this.pArray[0];
	int i_8_ = this.pArray[1];
	int i_9_ = this.pArray[2];
	int i_10_ = this.pArray[3];
	int i_11_ = this.pArray[4];
	int i_12_ = this.pArray[5];
	int i_13_ = this.pArray[6];
	int i_14_ = this.pArray[7];
	int i_15_ = this.pArray[8];
	int i_16_ = this.pArray[9];
	int i_17_ = this.pArray[10];
	int i_18_ = this.pArray[11];
	int i_19_ = this.pArray[12];
	int i_20_ = this.pArray[13];
	int i_21_ = this.pArray[14];
	int i_22_ = this.pArray[15];
	int i_23_ = this.pArray[16];
	int i_24_ = this.pArray[17];
	int[] i_25_ = this.sBox0;
	int[] i_26_ = this.sBox1;
	int[] i_27_ = this.sBox2;
	int[] i_28_ = this.sBox3;
	while (i < i_6_) {
	    int i_29_ = (((bArray[i++]) << 24 & -16777216 | ((bArray[i++]) & 0xff
							      ) << 16 & 0xff0000
			  | ((bArray[i++]) & 0xff) << 8 & 0xff00 | (bArray[i++]) & 0xff));
	    int i_30_ = (((bArray[i++]) << 24 & -16777216 | ((bArray[i++]) & 0xff
							      ) << 16 & 0xff0000
			  | ((bArray[i++]) & 0xff) << 8 & 0xff00 | (bArray[i++]) & 0xff));
	    // Sixteen Feistel rounds follow, each computing F = ((S0[a] + S1[b]) ^ S2[c]) + S3[d] from
	    // the bytes a to d of one half and XORing it, with the next subkey, into the other half;
	    // Java binds + tighter than ^, which gives this grouping.
	    int i_31_ = i_29_ ^ i_7_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_8_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_9_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_10_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_11_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_12_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_13_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_14_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_15_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_16_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_17_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_18_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_19_;
	    i_30_ ^= (i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		      ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_20_;
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_21_;
	    i_30_ ^= ((i_25_[i_31_ >>> 24] + i_26_[i_31_ >>> 16 & 0xff]
		       ^ i_27_[i_31_ >>> 8 & 0xff]) + i_28_[i_31_ & 0xff] ^ i_22_);
	    i_31_ ^= (i_25_[i_30_ >>> 24] + i_26_[i_30_ >>> 16 & 0xff]
		      ^ i_27_[i_30_ >>> 8 & 0xff]) + i_28_[i_30_ & 0xff] ^ i_23_;
	    // After the last round the halves are written in swapped order, right half first, as the
	    // Blowfish output step requires.
	    i_30_ ^= i_24_;
	    (bArray_2_[i_3_++]) = (byte) (i_30_ >>> 24);
	    (bArray_2_[i_3_++]) = (byte) (i_30_ >>> 16);
	    (bArray_2_[i_3_++]) = (byte) (i_30_ >>> 8);
	    (bArray_2_[i_3_++]) = (byte) i_30_;
	    (bArray_2_[i_3_++]) = (byte) (i_31_ >>> 24);
	    (bArray_2_[i_3_++]) = (byte) (i_31_ >>> 16);
	    (bArray_2_[i_3_++]) = (byte) (i_31_ >>> 8);
	    (bArray_2_[i_3_++]) = (byte) i_31_;
	}
	return i_5_;
    }

    /**
     * Fills P first, then the S-boxes one index at a time across all four (S0[i], S1[i], S2[i],
     * S3[i]); a different order would give different tables and so different ciphertexts.
     */
    private void generateTables() {
	for (int i = 0; i < this.pArray.length; i++) {
	    this.pArray[i] = nextRandom();
	}
	for (int i = 0; i < this.sBox0.length; i++) {
	    this.sBox0[i] = nextRandom();
	    this.sBox1[i] = nextRandom();
	    this.sBox2[i] = nextRandom();
	    this.sBox3[i] = nextRandom();
	}
    }

    /**
     * Rounds up to a multiple of 8: 13 has remainder 5, giving 13 - 5 + 8 = 16, while 16 and 0 are
     * returned unchanged.
     */
    public int paddedLength(int i) {
	int i_35_;
	return ((i_35_ = i % 8) == 0 ? i : i - i_35_ + 8);
    }

    /**
     * CBC encryption of len bytes, rounded down to whole blocks; returns the bytes written. Each
     * plaintext block is XORed with the previous ciphertext block, or with the stored chain for
     * the first, before it is encrypted. The chain is saved at the end, so the next call continues
     * the same stream.
     */
    public int encryptBlocks(byte[] bArray, int i, byte[] bArray_37_,
			     int i_38_, int i_39_) {
	int i_40_ = (i_39_ - i_39_ % 8);
	int i_41_ = i + i_40_;
	int i_42_ = this.pArray[0];
	int i_43_ = this.pArray[1];
	int i_44_ = this.pArray[2];
	int i_45_ = this.pArray[3];
	int i_46_ = this.pArray[4];
	int i_47_ = this.pArray[5];
	int i_48_ = this.pArray[6];
	int i_49_ = this.pArray[7];
	int i_50_ = this.pArray[8];
	int i_51_ = this.pArray[9];
	int i_52_ = this.pArray[10];
	int i_53_ = this.pArray[11];
	int i_54_ = this.pArray[12];
	int i_55_ = this.pArray[13];
	int i_56_ = this.pArray[14];
	int i_57_ = this.pArray[15];
	int i_58_ = this.pArray[16];
	int i_59_ = this.pArray[17];
	int[] i_60_ = this.sBox0;
	int[] i_61_ = this.sBox1;
	int[] i_62_ = this.sBox2;
	int[] i_63_ = this.sBox3;
	int i_64_ = this.chainHigh;
	int i_65_ = this.chainLow;
	while (i < i_41_) {
	    int i_66_ = (((bArray[i++]) << 24 & -16777216 | ((bArray[i++]) & 0xff)
			  << 16 & 0xff0000 | ((bArray[i++]) & 0xff) << 8 & 0xff00
			  | (bArray[i++]) & 0xff));
	    int i_67_ = (((bArray[i++]) << 24 & -16777216 | ((bArray[i++]) & 0xff
							      ) << 16 & 0xff0000
			  | ((bArray[i++]) & 0xff) << 8 & 0xff00 | (bArray[i++]) & 0xff));
	    // The chain XOR and the first subkey XOR are folded into one step for the left half; the
	    // right half takes its chain value on the next line.
	    int i_68_ = i_66_ ^ i_64_ ^ i_42_;
	    i_67_ ^= i_65_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_43_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_44_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_45_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_46_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_47_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_48_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_49_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_50_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_51_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_52_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_53_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_54_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_55_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_56_;
	    i_67_ ^= (i_60_[i_68_ >>> 24] + i_61_[i_68_ >>> 16 & 0xff]
		      ^ i_62_[i_68_ >>> 8 & 0xff]) + i_63_[i_68_ & 0xff
							   ] ^ i_57_;
	    i_68_ ^= (i_60_[i_67_ >>> 24] + i_61_[i_67_ >>> 16 & 0xff]
		      ^ i_62_[i_67_ >>> 8 & 0xff]) + i_63_[i_67_ & 0xff
							   ] ^ i_58_;
	    // The swapped output halves are both this block's ciphertext and the chain value for the
	    // next block.
	    i_64_ = i_67_ ^= i_59_;
	    i_65_ = i_68_;
	    (bArray_37_[i_38_++]) = (byte) (i_64_ >>> 24);
	    (bArray_37_[i_38_++]) = (byte) (i_64_ >>> 16);
	    (bArray_37_[i_38_++]) = (byte) (i_64_ >>> 8);
	    (bArray_37_[i_38_++]) = (byte) i_64_;
	    (bArray_37_[i_38_++]) = (byte) (i_65_ >>> 24);
	    (bArray_37_[i_38_++]) = (byte) (i_65_ >>> 16);
	    (bArray_37_[i_38_++]) = (byte) (i_65_ >>> 8);
	    (bArray_37_[i_38_++]) = (byte) i_65_;
	}
	this.chainHigh = i_64_;
	this.chainLow = i_65_;
	return i_40_;
    }

    /**
     * Two lowercase hex digits per byte, with a leading 0 for values below 16: bytes 0x0A and 0xFF
     * give "0aff", and an empty array gives an empty string.
     */
    public String toHex(byte[] bArray) {
	int i = bArray.length;
	StringBuffer stringBuffer = new StringBuffer(i);
	for (int i_71_ = 0; i_71_ < i; i_71_++) {
	    int i_72_;
	    if ((i_72_ = (bArray[i_71_]) & 0xff) < 16) {
		stringBuffer.append("0");
	    }
	    stringBuffer.append(Integer.toHexString(i_72_));
	}
	return stringBuffer.toString();
    }

    public void resetChain() {
	this.chainLow = this.chainHigh = 0;
    }

    /**
     * Because the seed is reset first, every call with the same key rebuilds the same tables
     * instead of continuing the random sequence.
     */
    void initCipher(byte[] bArray, int i, int i_73_) {
	// Tables start from a fixed LCG sequence before the key is mixed in
	this.seed = 25215062877L;
	generateTables();
	setKey(bArray, i, i_73_);
    }

    /**
     * Encrypts the string's default-charset bytes, zero-padded to whole blocks, as one CBC stream
     * from a zero chain, so equal strings always give equal output. "hello" (5 bytes) gets 3 zero
     * bytes and encrypts to 8 bytes; an empty string gives an empty array.
     */
    public byte[] encrypt(String string) {
	resetChain();
	byte[] bArray = new byte[paddedLength(string.getBytes().length)];

	byte[] bArray_76_ = string.getBytes();
	byte[] bArray_77_ = new byte[paddedLength(bArray_76_.length)];
	for (int i = 0; i < bArray.length; i++) {
	    if (i < bArray_76_.length) {
		bArray[i] = bArray_76_[i];
	    } else {
		bArray[i] = (byte) 0;
	    }
	}
	encryptBlocks(bArray, 0, bArray_77_, 0, bArray.length);
	return bArray_77_;
    }

    /**
     * Key schedule; a zero length leaves the tables as generated. Key bytes are read in a cycle
     * from offset i, four to a word, and XORed into the 18 subkeys. A zero block is then encrypted
     * again and again, each result replacing the next two entries: 9 encryptions for P and 128 per
     * S-box, 521 in all.
     */
    public void setKey(byte[] bArray, int i, int i_78_) {
	if (i_78_ != 0) {
	    int i_79_ = i + i_78_;
	    int i_80_ = 0;
	    int i_81_ = i;
	    for (int i_82_ = 0; i_82_ < 18; i_82_++) {
		for (int i_83_ = 0; i_83_ < 4; i_83_++) {
		    // Four left shifts by 8 push out every bit of the previous word, so the accumulator
		    // needs no reset. With key "abc" the first word takes bytes a, b, c, a and the second
		    // b, c, a, b.
		    i_80_ = i_80_ << 8 | bArray[i_81_] & 255;
		    if (++i_81_ == i_79_) {
			i_81_ = i;
		    }
		}
		this.pArray[i_82_] ^= i_80_;
	    }
	    // Zeroing keeps the schedule independent of anything earlier calls left in the scratch
	    // block.
	    for (int i_83_ = 0; i_83_ < 8; i_83_++) {
		this.scratchBlock[i_83_] = (byte) 0;
	    }
	    for (int i_82_ = 0; i_82_ < 18; i_82_ += 2) {
		// Encrypting in place feeds each result into the next encryption, and each call already
		// uses the entries just replaced.
		cryptEcb(this.scratchBlock, 0, this.scratchBlock, 0, 8);
		this.pArray[i_82_] = readWord(this.scratchBlock, 0);
		this.pArray[i_82_ + 1] = readWord(this.scratchBlock, 4);
	    }
	    for (int i_82_ = 0; i_82_ < 256; i_82_ += 2) {
		cryptEcb(this.scratchBlock, 0, this.scratchBlock, 0, 8);
		this.sBox0[i_82_] = readWord(this.scratchBlock, 0);
		this.sBox0[i_82_ + 1] = readWord(this.scratchBlock, 4);
	    }
	    for (int i_82_ = 0; i_82_ < 256; i_82_ += 2) {
		cryptEcb(this.scratchBlock, 0, this.scratchBlock, 0, 8);
		this.sBox1[i_82_] = readWord(this.scratchBlock, 0);
		this.sBox1[i_82_ + 1] = readWord(this.scratchBlock, 4);
	    }
	    for (int i_82_ = 0; i_82_ < 256; i_82_ += 2) {
		cryptEcb(this.scratchBlock, 0, this.scratchBlock, 0, 8);
		this.sBox2[i_82_] = readWord(this.scratchBlock, 0);
		this.sBox2[i_82_ + 1] = readWord(this.scratchBlock, 4);
	    }
	    for (int i_82_ = 0; i_82_ < 256; i_82_ += 2) {
		cryptEcb(this.scratchBlock, 0, this.scratchBlock, 0, 8);
		this.sBox3[i_82_] = readWord(this.scratchBlock, 0);
		this.sBox3[i_82_ + 1] = readWord(this.scratchBlock, 4);
	    }
	}
    }

    /**
     * Uses all of the string's default-charset bytes as the key; an empty string leaves the
     * generated tables unkeyed.
     */
    public Blowfish(String string) {
	this.pArray = new int[18];
	this.sBox0 = new int[256];
	this.sBox1 = new int[256];
	this.sBox2 = new int[256];
	this.sBox3 = new int[256];
	this.scratchBlock = new byte[8];
	initCipher(string.getBytes(), 0, string.getBytes().length);
    }
}
