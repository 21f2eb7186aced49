/*
 * Holds the saved game state (settings, the current hole position, per-index statistics in slots
 * 0..2, score tables and unlock flags) and converts it to and from a fixed 549-byte record stored
 * as "tw.dat" through ResourceCache. serialize and parseSave walk the fields in exactly the same
 * order using PakUtil byte, short and int helpers, so a field added to one must go at the same
 * position in the other. The constructor probes ResourceCache once for the base region and course
 * resources. refreshUnlockedRegions and refreshCrsRegions then fill the derived arrays that
 * countCompletedRegions and the updateLast methods read, so they must run first. Several accessors
 * index by currentHole, which parseSave restores from the record.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.render.IntPoint;
import common.render.Vector3i;
import common.cache.PakUtil;
import common.cache.ResourceCache;

public class SaveData {

	byte puttAim;
	byte puttSpeed;
	byte chipLoft;
	byte chipSpeed;
	byte sandAim;
	byte sandSpeed;
	byte lieCode;
	byte windLevel;
	short courseId;
	public short totalScore;
	public byte holeState;
	public byte roundState;
	public byte pinHoleCount;
	public short pinDistance;
	public short underParStrokes;
	public byte result;
	public byte retries;
	public byte lastOwnedSlot;
	public byte lastClearedSlot;
	public short startingPurse;
	// A fresh save starts on the course that ships, 1 (the course locked choices fall back to).
	public byte clubSetId = 1;
	/**
	 * Bits only ever accumulate through addFlags; the set is zeroed only by resetProgress and
	 * replaced as a whole by parseSave.
	 */
	public int flagBits;
	byte hintA;
	byte hintB;
	public byte languageId;
	/**
	 * Selects the row of shotTable and the slot of holeValues, so it must stay within 0..6; it is
	 * written and read back as a single byte.
	 */
	byte currentHole;
	byte currentPlayer;
	/**
	 * Shared work buffer for isRegionUnlocked, hasIronUnlock, isCrsUnlocked and hasCourseUnlock;
	 * each of them empties it first, so its contents are only valid until the next of those calls.
	 */
	StringBuffer scratchBuffer = new StringBuffer(10);
	/**
	 * Derived arrays, filled only by refreshUnlockedRegions and refreshCrsRegions; they stay all
	 * false until those run.
	 */
	boolean regionUnlocked[] = new boolean[6];
	boolean regionCompleted[] = new boolean[6];
	/**
	 * Filled once in the constructor from resource probes and not changed afterwards.
	 */
	boolean regionBaseUnlocked[] = new boolean[6];
	boolean regionCrsUnlocked[] = new boolean[6];
	byte dailyFlags[] = new byte[7];
	/**
	 * Seven rows selected by currentHole, each with 18 entries addressed by a 1-based hole number
	 * minus one.
	 */
	byte shotTable[][] = new byte[7][18];
	byte holeValues[] = new byte[7];
	public final Vector3i primaryStats = new Vector3i();
	public final IntPoint secondaryStats = new IntPoint();
	public final Vector3i tertiaryStats = new Vector3i();
	StringBuffer loginName = new StringBuffer(64);
	StringBuffer loginEmail = new StringBuffer(64);
	StringBuffer loginPassword = new StringBuffer(64);
	StringBuffer regName = new StringBuffer(64);
	StringBuffer regEmail = new StringBuffer(64);
	StringBuffer regUserName = new StringBuffer(64);
	StringBuffer regPassword = new StringBuffer(64);
	StringBuffer regBirthDate = new StringBuffer(8);
	StringBuffer pinCode = new StringBuffer(64);
	/**
	 * 18 rows by 3 columns; a zero entry counts as empty in countActiveEntries.
	 */
	public short courseScores[][] = new short[18][3];
	/**
	 * Indexed [0..3][0..5][clubIndex 0..2]; a value above zero counts as owned in sumClubShots and
	 * isClubFullyOwned.
	 */
	public byte clubShotCounts[][][] = new byte[4][6][3];
	byte roundFlags[] = new byte[6];
	/**
	 * These statistic arrays are indexed by clubIndex 0..2 and are zeroed together by
	 * clearClubArrays.
	 */
	public short bestScores[] = new short[3];
	public short sumScores[] = new short[3];
	public short roundCounts[] = new short[3];
	public short sumDistances[] = new short[3];
	public short sumRounds[] = new short[3];
	public int sumRatings[] = new int[3];
	public short bestDistances[] = new short[3];
	public short holeAttempts[] = new short[3];
	public int sumHoleTimes[] = new int[3];
	public short parCounts[] = new short[3];
	public short birdieCounts[] = new short[3];
	public short eagleCounts[] = new short[3];
	public short fairwayHits[] = new short[3];
	public short greenHits[] = new short[3];
	public short sandSaves[] = new short[3];
	public short puttCounts[] = new short[3];
	public short penaltyCounts[] = new short[3];
	public short bunkerCounts[] = new short[3];
	public short lastRoundScores[] = new short[3];
	public short pars[] = new short[3];
	public short bogeys[] = new short[3];
	/**
	 * Defaults that stay in effect until parseSave overwrites them; resetProgress resets only
	 * tutorialSetting among the settings.
	 */
	public byte optionM = 1;
	public byte soundSetting = 0;
	public byte musicSetting = 1;
	public byte difficultySetting = 1;
	public byte cameraSetting = 1;
	public byte swingMeterSetting = 0;
	public byte windSetting = 1;
	public byte autoSaveSetting = 1;
	public byte cupSetting = 1;
	public byte gripSetting = 1;
	public byte ballSetting = 1;
	public byte tutorialSetting = 1;
	byte unlockH = 0;
	byte unlockI = 0;
	byte unlockJ = 0;
	byte unlockG = 0;
	public int totalRounds = 0;
	public int totalWins = 0;
	public byte careerFlagA = 0;
	public byte careerFlagB = 0;
	public int careerMoney = 0;
	public byte roundMode = 0;
	public byte slotIndexI = 0;
	public byte slotIndexJ = 0;
	public byte holeStatusU;
	static int sessionSeed = 0;
	static int sessionCount = 0;
	int saveStamp;

	/**
	 * Held as a short but saved as one byte, so values outside -128..127 do not survive a save and
	 * load.
	 */
	short windDirection;

	/**
	 * Probes resources for the base unlock arrays, then zeroes the round data; unlike
	 * resetProgress, it does not write the save file.
	 */
	public SaveData() {
		for (int i = 0; i < 6; i++) {
			// regionBaseUnlocked[i] is still false here, so appendRegionCode inside
			// isRegionUnlocked emits this region's code.
			regionBaseUnlocked[i] = isRegionUnlocked(i);
		}

		for (int i = 0; i < 6; i++) {
			regionCrsUnlocked[i] = isCrsUnlocked(i);
		}

		pinCode.setLength(0);
		resetRoundData();
		holeStatusU = 1;
	}

	/**
	 * Empty bodies, so the logging calls in parseSave have no effect apart from building their
	 * arguments.
	 */
	private void logMessage(String message) {
	}

	private void logHoleValue(int value) {
	}

	/**
	 * Counts the non-zero entries of one courseScores column across all 18 rows; for example, rows
	 * 0 and 5 set in column 2 give 2.
	 */
	public byte countActiveEntries(int column) {
		int count = 0;
		for (int i = 0; i < 18; i++) {
			if (courseScores[i][column] != 0) {
				count++;
			}
		}
		return (byte) count;
	}

	/**
	 * Over the 4x6 grid for one clubIndex, either adds the stored values (addValues true) or
	 * counts the cells that are above zero; for example, values 2, 0 and 3 give 5 with adding and
	 * 2 with counting.
	 */
	public int sumClubShots(int clubIndex, boolean addValues) {
		int total = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				if (addValues) {
					total += clubShotCounts[i][j][clubIndex];
				} else if (clubShotCounts[i][j][clubIndex] > 0) {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * holeIndex is 1-based, so 1 reads shotTable[currentHole][0]; 0 or anything above 18 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public short getShotCount(byte holeIndex) {
		return (short) shotTable[currentHole][holeIndex - 1];
	}

	/**
	 * The compound add stores into a byte and wraps, so 127 plus 1 is stored and returned as -128.
	 */
	public short addShotCount(byte holeIndex, byte delta) {
		return (short) (shotTable[currentHole][holeIndex - 1] += delta);
	}

	/**
	 * Appends nothing when the region's base resource was found, and also for index 0 or any index
	 * outside 1..4.
	 */
	public void appendRegionCode(int regionIndex, StringBuffer buffer,
			boolean addExtension) {
		if (!regionBaseUnlocked[regionIndex]) {
			switch (regionIndex) {
			case 0:
				break;
			case 1:
				buffer.append("vs");
				break;
			case 2:
				buffer.append("jd");
				break;
			case 3:
				buffer.append("rg");
				break;
			case 4:
				buffer.append("as");
				break;
			}
		}
		// Tests the whole buffer length, so text the caller already placed in the buffer still
		// gets ".pak" even when no code was added.
		if (addExtension && buffer.length() > 0) {
			buffer.append(".pak");
		}
	}

	/**
	 * Returns false when the entry is missing, is null or is not exactly 549 bytes (the file is
	 * then left in place), or when parseSave rejects it (the file is then deleted).
	 */
	public boolean loadFromFile() {
		boolean flag = false;
		if (ResourceCache.exists("tw.dat")) {
			byte data[] = ResourceCache.loadEntry("tw.dat");
			if (data != null) {
				if (data.length != 549) {
					flag = false;
				} else {
					// parseSave returns false only for a wrong first byte, so deletion happens
					// only in that case.
					flag = parseSave(data);
					if (!flag) {
						ResourceCache.deletePak("tw.dat");
					}
				}
			}
		}
		return flag;
	}

	/**
	 * True only when all four [i][roundIndex][clubIndex] cells are above zero; one empty cell
	 * makes it false.
	 */
	public boolean isClubFullyOwned(int clubIndex, int roundIndex) {
		int count = 0;
		for (int i = 0; i < 4; i++) {
			if (clubShotCounts[i][roundIndex][clubIndex] > 0) {
				count++;
			}
		}
		return count == 4;
	}

	/**
	 * Expects the 549-byte layout written by serialize; it checks only the leading marker byte 46
	 * and then overwrites every field that serialize writes, in the same order.
	 */
	public boolean parseSave(byte data[]) {
		int pos = 0;
		byte magic = PakUtil.readByte(data, pos);
		pos++;
		if (magic != 46) {
			return false;
		}
		languageId = PakUtil.readByte(data, pos);
		logMessage("<<--------->>>>>>>>>>Language:" + languageId);
		pos++;
		slotIndexI = PakUtil.readByte(data, pos);
		logHoleValue(slotIndexI);
		pos++;
		slotIndexJ = PakUtil.readByte(data, pos);
		logHoleValue(slotIndexJ);
		pos++;
		cameraSetting = PakUtil.readByte(data, pos);
		pos++;
		soundSetting = PakUtil.readByte(data, pos);
		logHoleValue(soundSetting);
		pos++;
		musicSetting = PakUtil.readByte(data, pos);
		pos++;
		difficultySetting = PakUtil.readByte(data, pos);
		pos++;
		swingMeterSetting = PakUtil.readByte(data, pos);
		logHoleValue(swingMeterSetting);
		pos++;
		windSetting = PakUtil.readByte(data, pos);
		logHoleValue(windSetting);
		pos++;
		autoSaveSetting = PakUtil.readByte(data, pos);
		logHoleValue(autoSaveSetting);
		pos++;
		cupSetting = PakUtil.readByte(data, pos);
		logHoleValue(cupSetting);
		pos++;
		gripSetting = PakUtil.readByte(data, pos);
		logHoleValue(gripSetting);
		pos++;
		ballSetting = PakUtil.readByte(data, pos);
		logHoleValue(ballSetting);
		pos++;
		currentHole = PakUtil.readByte(data, pos);
		logHoleValue(currentHole);
		pos++;
		currentPlayer = PakUtil.readByte(data, pos);
		logHoleValue(currentPlayer);
		pos++;
		windDirection = (short) PakUtil.readByte(data, pos);
		logHoleValue(windDirection);
		pos++;
		puttAim = PakUtil.readByte(data, pos);
		logHoleValue(puttAim);
		pos++;
		puttSpeed = PakUtil.readByte(data, pos);
		logHoleValue(puttSpeed);
		pos++;
		chipSpeed = PakUtil.readByte(data, pos);
		logHoleValue(chipSpeed);
		pos++;
		chipLoft = PakUtil.readByte(data, pos);
		logHoleValue(chipLoft);
		pos++;
		sandAim = PakUtil.readByte(data, pos);
		logHoleValue(sandAim);
		pos++;
		sandSpeed = PakUtil.readByte(data, pos);
		logHoleValue(sandSpeed);
		pos++;
		unlockG = PakUtil.readByte(data, pos);
		pos++;
		unlockH = PakUtil.readByte(data, pos);
		pos++;
		unlockI = PakUtil.readByte(data, pos);
		pos++;
		unlockJ = PakUtil.readByte(data, pos);
		pos++;
		// Multi-byte fields advance pos by their width, 4 for an int and 2 for a short, which must
		// match the PakUtil reader used.
		saveStamp = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(saveStamp);
		primaryStats.x = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(primaryStats.x);
		primaryStats.y = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(primaryStats.y);
		primaryStats.z = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(primaryStats.z);
		secondaryStats.x = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(secondaryStats.x);
		secondaryStats.y = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(secondaryStats.y);
		tertiaryStats.x = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(tertiaryStats.x);
		tertiaryStats.y = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(tertiaryStats.y);
		tertiaryStats.z = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(tertiaryStats.z);
		totalScore = PakUtil.readShort(data, pos);
		pos += 2;
		logHoleValue(totalScore);
		holeStatusU = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(holeStatusU);
		holeState = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(holeState);
		roundState = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(roundState);
		pinHoleCount = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(pinHoleCount);
		short distance = PakUtil.readShort(data, pos);
		pos += 2;
		pinDistance = distance;
		logHoleValue(distance);
		hintA = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(hintA);
		hintB = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(hintB);
		roundMode = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(roundMode);
		clubSetId = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(clubSetId);
		flagBits = PakUtil.readInt(data, pos);
		pos += 4;
		careerFlagA = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(careerFlagA);
		careerFlagB = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(careerFlagB);
		careerMoney = PakUtil.readInt(data, pos);
		pos += 4;
		logHoleValue(careerMoney);
		// Reads six bytes, one per roundFlags slot; getClubFlag reads these bits.
		for (int i = 0; i < 6; i++) {
			roundFlags[i] = PakUtil.readByte(data, pos);
			pos++;
		}

		lieCode = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(lieCode);
		windLevel = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(windLevel);
		// Read as a single byte and widened into the short field.
		courseId = PakUtil.readByte(data, pos);
		pos++;
		logHoleValue(courseId);
		for (int i = 0; i < 7; i++) {
			dailyFlags[i] = PakUtil.readByte(data, pos);
			pos++;
			logHoleValue(dailyFlags[i]);
		}

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 18; j++) {
				shotTable[i][j] = PakUtil.readByte(data, pos);
				pos++;
			}

		}

		for (int i = 0; i < 7; i++) {
			holeValues[i] = PakUtil.readByte(data, pos);
			pos++;
		}

		for (int i = 0; i < 18; i++) {
			for (int j = 0; j < 3; j++) {
				courseScores[i][j] = PakUtil.readShort(data, pos);
				pos += 2;
			}

		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 3; k++) {
					clubShotCounts[i][j][k] = PakUtil.readByte(data, pos);
					pos++;
				}

			}

		}

		for (int i = 0; i < 3; i++) {
			bestScores[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sumScores[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			roundCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sumDistances[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sumRounds[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sumRatings[i] = PakUtil.readInt(data, pos);
			pos += 4;
		}

		for (int i = 0; i < 3; i++) {
			bestDistances[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			holeAttempts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sumHoleTimes[i] = PakUtil.readInt(data, pos);
			pos += 4;
		}

		for (int i = 0; i < 3; i++) {
			parCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			birdieCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			eagleCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			fairwayHits[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			greenHits[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			sandSaves[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			puttCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			penaltyCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			bunkerCounts[i] = PakUtil.readShort(data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			lastRoundScores[i] = PakUtil.readShort(data, pos);
			logMessage(lastRoundScores[i] + "");
			pos += 2;
		}

		startingPurse = PakUtil.readShort(data, pos);
		pos += 2;
		lastOwnedSlot = PakUtil.readByte(data, pos);
		pos++;
		lastClearedSlot = PakUtil.readByte(data, pos);
		pos++;
		tutorialSetting = PakUtil.readByte(data, pos);
		pos++;
		// Consumes 545 bytes; the remaining 4 bytes of the record are not read.
		return true;
	}

	/**
	 * Integer mean of sumRatings over sumRounds, less 72, cast to byte; for example, 300 over 4
	 * gives 75 and returns 3; it returns 0 when sumRounds is zero.
	 */
	public byte getAverageRating(int clubIndex) {
		if (sumRounds[clubIndex] != 0) {
			return (byte) ((sumRatings[clubIndex] / sumRounds[clubIndex]) - 72);
		} else {
			return 0;
		}
	}

	/**
	 * Writes the slot chosen by currentHole; setValueAt writes a slot given by the caller instead.
	 */
	public void setHoleValue(byte value) {
		holeValues[currentHole] = value;
	}

	void setValueAt(byte index, byte value) {
		holeValues[index] = value;
	}

	/**
	 * Indices 0..5 each append a code, any other index appends nothing; as in appendRegionCode,
	 * ".pak" depends on the whole buffer being non-empty.
	 */
	public void appendCourseCode(int courseIndex, StringBuffer buffer,
			boolean isFormat) {
		switch (courseIndex) {
		case 0:
			buffer.append("peb");
			break;
		case 1:
			buffer.append("bay");
			break;
		case 2:
			buffer.append("and");
			break;
		case 3:
			buffer.append("saw");
			break;
		case 4:
			buffer.append("pin");
			break;
		case 5:
			buffer.append("wen");
			break;
		}
		if (isFormat && buffer.length() > 0) {
			buffer.append(".pak");
		}
	}

	/**
	 * serialize always builds a new array here, so the result is whatever savePak reports for the
	 * 549-byte write.
	 */
	public boolean saveToFile() {
		byte data[] = serialize();
		if (data == null) {
			return false;
		} else {
			return ResourceCache.savePak("tw.dat", data, 549, false);
		}
	}

	/**
	 * Integer mean of sumHoleTimes over holeAttempts, less 36; for example, 152 over 4 gives 38
	 * and returns 2; it returns 0 when holeAttempts is zero.
	 */
	public byte getAverageScore(int clubIndex) {
		if (holeAttempts[clubIndex] != 0) {
			return (byte) ((sumHoleTimes[clubIndex] / holeAttempts[clubIndex]) - 36);
		} else {
			return 0;
		}
	}

	/**
	 * Resets position, hint, stat-vector and flag fields plus dailyFlags, shotTable and
	 * holeValues, then saves at once; courseScores, the statistic arrays and the settings other
	 * than tutorialSetting keep their values.
	 */
	public void resetProgress() {
		startingPurse = 1236;
		primaryStats.x = 0;
		primaryStats.y = 0;
		primaryStats.z = 0;
		secondaryStats.x = 0;
		secondaryStats.y = 0;
		tertiaryStats.x = 0;
		tertiaryStats.y = 0;
		tertiaryStats.z = 0;
		tutorialSetting = 1;
		saveStamp = 0;
		windDirection = 0;
		puttAim = 0;
		puttSpeed = 0;
		chipSpeed = 0;
		chipLoft = 0;
		sandAim = 0;
		sandSpeed = 0;
		hintA = 0;
		hintB = 0;
		flagBits = 0;
		holeStatusU = 1;
		holeState = 0;
		pinHoleCount = 0;
		pinDistance = 0;
		lieCode = 0;
		windLevel = 0;
		courseId = 0;
		clearDailyFlags();
		clearOutcomes();
		clearHoleValues();
		saveToFile();
	}

	/**
	 * birdieCounts times 100 over roundCounts, computed in int; for example, 3 and 12 give 25;
	 * results above 127 wrap in the byte cast.
	 */
	public byte getAccuracyPercent(int clubIndex) {
		if (roundCounts[clubIndex] != 0) {
			return (byte) ((birdieCounts[clubIndex] * 100) / roundCounts[clubIndex]);
		} else {
			return 0;
		}
	}

	/**
	 * Zeroes the two slot markers, the statistic arrays, courseScores, clubShotCounts and
	 * roundFlags, without saving.
	 */
	public void resetRoundData() {
		lastOwnedSlot = 0;
		lastClearedSlot = 0;
		clearClubArrays();
		clearShotTable();
		clearCounters();
	}

	/**
	 * Same formula as getAccuracyPercent, using fairwayHits; for example, 6 and 12 give 50.
	 */
	public byte getFairwayPercent(int clubIndex) {
		if (roundCounts[clubIndex] != 0) {
			return (byte) ((fairwayHits[clubIndex] * 100) / roundCounts[clubIndex]);
		} else {
			return 0;
		}
	}

	/**
	 * Clears courseScores, not shotTable; shotTable is cleared by clearOutcomes.
	 */
	public void clearShotTable() {
		for (int i = 0; i < 18; i++) {
			for (int j = 0; j < 3; j++) {
				courseScores[i][j] = 0;
			}

		}

	}

	/**
	 * sumDistances times 100 over greenHits; for example, 5 and 20 give 25; returns 0 when
	 * greenHits is zero.
	 */
	public byte getGreenPercent(int clubIndex) {
		if (greenHits[clubIndex] != 0) {
			return (byte) ((sumDistances[clubIndex] * 100) / greenHits[clubIndex]);
		} else {
			return 0;
		}
	}

	/**
	 * Also zeroes totalScore.
	 */
	public void clearClubArrays() {
		totalScore = 0;
		for (int i = 0; i < 3; i++) {
			bestScores[i] = 0;
			sumScores[i] = 0;
			roundCounts[i] = 0;
			sumDistances[i] = 0;
			sumRounds[i] = 0;
			sumRatings[i] = 0;
			bestDistances[i] = 0;
			holeAttempts[i] = 0;
			sumHoleTimes[i] = 0;
			parCounts[i] = 0;
			birdieCounts[i] = 0;
			eagleCounts[i] = 0;
			fairwayHits[i] = 0;
			greenHits[i] = 0;
			sandSaves[i] = 0;
			puttCounts[i] = 0;
			penaltyCounts[i] = 0;
			bunkerCounts[i] = 0;
			lastRoundScores[i] = 0;
		}

	}

	/**
	 * Returns int, so there is no byte wrap: for example, sumScores 30 and bestScores 20 give 150;
	 * returns 0 when bestScores is zero.
	 */
	public int getScoreRatio(int clubIndex) {
		if (bestScores[clubIndex] != 0) {
			return (sumScores[clubIndex] * 100) / bestScores[clubIndex];
		} else {
			return 0;
		}
	}

	public void clearOutcomes() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 18; j++) {
				shotTable[i][j] = 0;
			}

		}

	}

	byte getHoleValue(int index) {
		return holeValues[index];
	}

	public void clearHoleValues() {
		for (int i = 0; i < 7; i++) {
			holeValues[i] = 0;
		}

	}

	public void clearDailyFlags() {
		for (int i = 0; i < 7; i++) {
			dailyFlags[i] = 0;
		}

	}

	/**
	 * An empty region code (index 0 or 5, or a region whose base flag is already set) counts as
	 * unlocked; otherwise the resource "<code>_iron" must exist.
	 */
	public boolean isRegionUnlocked(int regionIndex) {
		scratchBuffer.setLength(0);
		appendRegionCode(regionIndex, scratchBuffer, false);
		if (scratchBuffer.length() == 0) {
			return true;
		} else {
			scratchBuffer.append("_iron");
			return ResourceCache.exists(scratchBuffer.toString());
		}
	}

	/**
	 * Also clears roundFlags, which resets every getClubFlag result to 0.
	 */
	public void clearCounters() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 3; k++) {
					clubShotCounts[i][j][k] = 0;
				}

			}

		}

		for (int i = 0; i < 6; i++) {
			roundFlags[i] = 0;
		}

	}

	/**
	 * Only reached from refreshUnlockedRegions when the base flag is false, so appendRegionCode
	 * still emits the region code; the name is built in the shared scratch buffer and looked up
	 * with a "z9q" prefix.
	 */
	public boolean hasIronUnlock(int regionIndex) {
		scratchBuffer.setLength(0);
		appendRegionCode(regionIndex, scratchBuffer, false);
		scratchBuffer.append(scratchBuffer + "_iron");
		return ResourceCache.exists("z9q" + scratchBuffer.toString());
	}

	public byte getMaxValue() {
		return 24;
	}

	/**
	 * Looks for "crs_" plus the course code; an index outside 0..5 gives the bare "crs_".
	 */
	public boolean isCrsUnlocked(int courseIndex) {
		scratchBuffer.setLength(0);
		appendCourseCode(courseIndex, scratchBuffer, false);
		return ResourceCache.exists("crs_" + scratchBuffer.toString());
	}

	public byte getSlotCount() {
		return 18;
	}

	/**
	 * Builds the name in the shared scratch buffer from the course code and looks it up with a
	 * "z9q" prefix.
	 */
	public boolean hasCourseUnlock(int index) {
		scratchBuffer.setLength(0);
		appendCourseCode(index, scratchBuffer, false);
		scratchBuffer.append(scratchBuffer);
		return ResourceCache.exists("z9q" + scratchBuffer.toString());
	}

	public byte getCurrentHoleValue() {
		return holeValues[currentHole];
	}

	public void addFlags(int flags) {
		flagBits |= flags;
	}

	/**
	 * Reads the bits of roundFlags[clubSetId], so clubSetId must be 0..5: bit 4 with clubIndex 2
	 * gives 3, bit 2 with clubIndex 1 gives 2, and bit 1 with clubIndex 0 gives 1; for example,
	 * flags 6 give 2 for clubIndex 1 and 0 for clubIndex 0.
	 */
	public int getClubFlag(int clubIndex) {
		if ((roundFlags[clubSetId] & 4) != 0 && clubIndex == 2) {
			return 3;
		}
		if ((roundFlags[clubSetId] & 2) != 0 && clubIndex == 1) {
			return 2;
		}
		return (roundFlags[clubSetId] & 1) == 0 || clubIndex != 0 ? 0 : 1;
	}

	/**
	 * The write order mirrors parseSave field for field, starting with the marker byte 46 that
	 * parseSave requires.
	 */
	byte[] serialize() {
		byte data[] = new byte[549];
		if (data == null) {
			return null;
		}
		int pos = 0;
		PakUtil.writeByte((byte) 46, data, pos);
		pos++;
		PakUtil.writeByte(languageId, data, pos);
		pos++;
		PakUtil.writeByte(slotIndexI, data, pos);
		pos++;
		PakUtil.writeByte(slotIndexJ, data, pos);
		pos++;
		PakUtil.writeByte(cameraSetting, data, pos);
		pos++;
		PakUtil.writeByte(soundSetting, data, pos);
		pos++;
		PakUtil.writeByte(musicSetting, data, pos);
		pos++;
		PakUtil.writeByte(difficultySetting, data, pos);
		pos++;
		PakUtil.writeByte(swingMeterSetting, data, pos);
		pos++;
		PakUtil.writeByte(windSetting, data, pos);
		pos++;
		PakUtil.writeByte(autoSaveSetting, data, pos);
		pos++;
		PakUtil.writeByte(cupSetting, data, pos);
		pos++;
		PakUtil.writeByte(gripSetting, data, pos);
		pos++;
		PakUtil.writeByte(ballSetting, data, pos);
		pos++;
		PakUtil.writeByte(currentHole, data, pos);
		pos++;
		PakUtil.writeByte(currentPlayer, data, pos);
		pos++;
		PakUtil.writeByte((byte) windDirection, data, pos);
		pos++;
		PakUtil.writeByte(puttAim, data, pos);
		pos++;
		PakUtil.writeByte(puttSpeed, data, pos);
		pos++;
		PakUtil.writeByte(chipSpeed, data, pos);
		pos++;
		PakUtil.writeByte(chipLoft, data, pos);
		pos++;
		PakUtil.writeByte(sandAim, data, pos);
		pos++;
		PakUtil.writeByte(sandSpeed, data, pos);
		pos++;
		PakUtil.writeByte(unlockG, data, pos);
		pos++;
		PakUtil.writeByte(unlockH, data, pos);
		pos++;
		PakUtil.writeByte(unlockI, data, pos);
		pos++;
		PakUtil.writeByte(unlockJ, data, pos);
		pos++;
		PakUtil.writeInt(saveStamp, data, pos);
		pos += 4;
		PakUtil.writeInt(primaryStats.x, data, pos);
		pos += 4;
		PakUtil.writeInt(primaryStats.y, data, pos);
		pos += 4;
		PakUtil.writeInt(primaryStats.z, data, pos);
		pos += 4;
		PakUtil.writeInt(secondaryStats.x, data, pos);
		pos += 4;
		PakUtil.writeInt(secondaryStats.y, data, pos);
		pos += 4;
		PakUtil.writeInt(tertiaryStats.x, data, pos);
		pos += 4;
		PakUtil.writeInt(tertiaryStats.y, data, pos);
		pos += 4;
		PakUtil.writeInt(tertiaryStats.z, data, pos);
		pos += 4;
		PakUtil.writeShort(totalScore, data, pos);
		pos += 2;
		PakUtil.writeByte(holeStatusU, data, pos);
		pos++;
		PakUtil.writeByte(holeState, data, pos);
		pos++;
		PakUtil.writeByte(roundState, data, pos);
		pos++;
		PakUtil.writeByte(pinHoleCount, data, pos);
		pos++;
		PakUtil.writeShort(pinDistance, data, pos);
		pos += 2;
		PakUtil.writeByte(hintA, data, pos);
		pos++;
		PakUtil.writeByte(hintB, data, pos);
		pos++;
		PakUtil.writeByte(roundMode, data, pos);
		pos++;
		PakUtil.writeByte(clubSetId, data, pos);
		pos++;
		PakUtil.writeInt(flagBits, data, pos);
		pos += 4;
		PakUtil.writeByte(careerFlagA, data, pos);
		pos++;
		PakUtil.writeByte(careerFlagB, data, pos);
		pos++;
		PakUtil.writeInt(careerMoney, data, pos);
		pos += 4;
		for (int i = 0; i < 6; i++) {
			PakUtil.writeByte(roundFlags[i], data, pos);
			pos++;
		}

		PakUtil.writeByte(lieCode, data, pos);
		pos++;
		PakUtil.writeByte(windLevel, data, pos);
		pos++;
		PakUtil.writeByte((byte) courseId, data, pos);
		pos++;
		for (int i = 0; i < 7; i++) {
			PakUtil.writeByte(dailyFlags[i], data, pos);
			pos++;
		}

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 18; j++) {
				PakUtil.writeByte(shotTable[i][j], data, pos);
				pos++;
			}

		}

		for (int i = 0; i < 7; i++) {
			PakUtil.writeByte(holeValues[i], data, pos);
			pos++;
		}

		for (int i = 0; i < 18; i++) {
			for (int j = 0; j < 3; j++) {
				PakUtil.writeShort(courseScores[i][j], data, pos);
				pos += 2;
			}

		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 3; k++) {
					PakUtil.writeByte(clubShotCounts[i][j][k], data, pos);
					pos++;
				}

			}

		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(bestScores[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(sumScores[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(roundCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(sumDistances[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(sumRounds[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeInt(sumRatings[i], data, pos);
			pos += 4;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(bestDistances[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(holeAttempts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeInt(sumHoleTimes[i], data, pos);
			pos += 4;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(parCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(birdieCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(eagleCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(fairwayHits[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(greenHits[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(sandSaves[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(puttCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(penaltyCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(bunkerCounts[i], data, pos);
			pos += 2;
		}

		for (int i = 0; i < 3; i++) {
			PakUtil.writeShort(lastRoundScores[i], data, pos);
			pos += 2;
		}

		PakUtil.writeShort(startingPurse, data, pos);
		pos += 2;
		PakUtil.writeByte(lastOwnedSlot, data, pos);
		pos++;
		PakUtil.writeByte(lastClearedSlot, data, pos);
		pos++;
		PakUtil.writeByte(tutorialSetting, data, pos);
		pos++;
		// The fields fill 545 bytes, so the last 4 of the 549 stay zero; a new field of up to 4
		// bytes fits without changing the size that loadFromFile checks.
		return data;
	}

	/**
	 * Same lookup as getShotCount but returns an int; holeNumber is 1-based.
	 */
	public int getShotAt(int holeNumber) {
		return shotTable[currentHole][holeNumber - 1];
	}

	/**
	 * Short-circuits, so hasIronUnlock probes only regions whose base flag is false.
	 */
	public void refreshUnlockedRegions() {
		for (int i = 0; i < 6; i++) {
			regionUnlocked[i] = regionBaseUnlocked[i] || hasIronUnlock(i);
		}

	}

	/**
	 * Fills regionCompleted; this must run before countCompletedRegions and updateLastOwnedSlot
	 * read it.
	 */
	public void refreshCrsRegions() {
		for (int i = 0; i < 6; i++) {
			regionCompleted[i] = regionCrsUnlocked[i] || hasCourseUnlock(i);
		}

	}

	public byte countCompletedRegions() {
		int count = 0;
		for (int i = 0; i < 6; i++) {
			if (regionCompleted[i]) {
				count++;
			}
		}

		return (byte) count;
	}

	/**
	 * Sums all 18 entries of the currentHole row of shotTable, calling getShotAt with hole numbers
	 * 1..18.
	 */
	public int getTotalShots() {
		int total = 0;
		for (int holeNumber = 0; holeNumber < 18; holeNumber++) {
			total += getShotAt(holeNumber + 1);
		}

		return total;
	}

	/**
	 * Stores the first index whose regionCompleted is true; at least one must be true, otherwise
	 * the scan runs past index 5 and throws ArrayIndexOutOfBoundsException.
	 */
	public void updateLastOwnedSlot() {
		int i;
		for (i = 0; !regionCompleted[i]; i++) {
		}
		if (lastOwnedSlot != i) {
			lastOwnedSlot = (byte) i;
		}
	}

	/**
	 * Same scan over regionUnlocked, with the same requirement that at least one entry is true,
	 * for example after refreshUnlockedRegions.
	 */
	public void updateLastClearedSlot() {
		int i;
		for (i = 0; !regionUnlocked[i]; i++) {
		}
		if (lastClearedSlot != i) {
			lastClearedSlot = (byte) i;
		}
	}

}
