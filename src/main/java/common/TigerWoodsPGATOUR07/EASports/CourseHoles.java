/*
 * Loads one course's binary hole layout into an array of ModelData and answers lookups on it.
 * parseHoles must run first: it builds a resource name from the game settings, reads a stream of
 * little-endian records, and fills or resets each hole slot in place. countTotal, indexOf and the
 * getEntry getters then read the parsed groups of four coordinates. selectPoint copies one stored
 * point into the shared selectedX and selectedY fields.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ResourceCache;

public class CourseHoles {
    // Reads a little-endian 16-bit value.
    private short readShort(byte[] data, int offset) {
        // The second byte is the high byte, so bytes 0x34, 0x12 give 0x1234; the short cast keeps
        // the sign, so 0xFF, 0xFF gives -1.
        return (short) ((data[1 + offset] & 0xff) << 8 | (data[offset] & 0xff));
    }
    public CourseHoles() {
        // A course declaring more than five holes makes parseHoles index past this array and
        // throw.
        holes = new ModelData[5];
    }

    /**
     * Sums the entry counts of every group in a hole, so it needs a type 0 or 4 hole already
     * parsed.
     */
    public int countTotal(int hole) {
        int total = 0;

        for (int m = 0; m < holes[hole].groupCount; m++) {
            total += (int) holes[hole].groupSizes[m];
        }

        return total;
    }

    public int indexOf(int n, int index, int hole) {
        int sum = 0;

        for (int i = 0; i < n; i++) {
            sum += (int) holes[hole].groupSizes[i];
        }

        // Counts the entries in the first n groups, then adds the index within group n plus one.
        // With sizes {3, 2}, n = 1 and index = 1, the result is 1 + 1 + 3 = 5.
        return 1 + index + sum;
    }

    public short getEntryY2(byte h, byte g, byte i) {
        return holes[h].y2[g][i];
    }

    public void parseHoles(byte n) {
        byte[] holesData = loadChdData(n);
        // the hole count follows a three-byte header
        int i = 3;
        // The count byte is read unsigned.
        int numberOfHoles = (int) holesData[i++] & 0xff;

        for (int h = 0; h < numberOfHoles; h++) {
            // Existing slots are reset and reused rather than replaced.
            if (holes[h] == null) {
                holes[h] = new ModelData();
            } else {
                holes[h].reset();
            }

            holes[h].id = (byte) ((int) holesData[i++] & 0xff);
            holes[h].type = (byte) ((int) holesData[i++] & 0xff);
            holes[h].posX = readShort(holesData, i);
            i += 2;
            holes[h].posY = readShort(holesData, i);
            i += 2;

            // Only types 0 and 4 carry groups, and type 4 puts one extra short before the flags
            // byte.
            if (holes[h].type == 0 || holes[h].type == 4) {
                if (holes[h].type == 4) {
                    holes[h].extraValue = readShort(holesData, i);
                    i += 2;
                }

                holes[h].flags = (byte) ((int) holesData[i++] & 0xff);
                holes[h].groupCount = (byte) ((int) holesData[i] & 0xff);
                holes[h].groupIds = new byte[holes[h].groupCount];
                holes[h].groupSizes = new byte[holes[h].groupCount];
                holes[h].x1 = new short[holes[h].groupCount][];
                holes[h].y1 = new short[holes[h].groupCount][];
                holes[h].x2 = new short[holes[h].groupCount][];
                holes[h].y2 = new short[holes[h].groupCount][];
                i++;

                for (int g = 0; g < holes[h].groupCount; g++) {
                    holes[h].groupIds[g] = (byte) ((int) holesData[i++] & 0xff);
                    holes[h].groupSizes[g] = (byte) ((int) holesData[i] & 0xff);
                    holes[h].x1[g] = new short[holes[h].groupSizes[g]];
                    holes[h].y1[g] = new short[holes[h].groupSizes[g]];
                    holes[h].x2[g] = new short[holes[h].groupSizes[g]];
                    holes[h].y2[g] = new short[holes[h].groupSizes[g]];
                    ++i;

                    // Each entry is four shorts, eight bytes, in the order x1, y1, x2, y2.
                    for (int k = 0; k < holes[h].groupSizes[g]; k++) {
                        holes[h].x1[g][k] = readShort(holesData, i);
                        i += 2;
                        holes[h].y1[g][k] = readShort(holesData, i);
                        i += 2;
                        holes[h].x2[g][k] = readShort(holesData, i);
                        i += 2;
                        holes[h].y2[g][k] = readShort(holesData, i);
                        i += 2;
                    }
                }
            } else if (holes[h].type == 3) {
                // type 3 carries no extra byte
            } else if (holes[h].type == 1) {
                // Types 1 and 2 each add one variant byte here.
                holes[h].variant = (byte) ((int) holesData[i++] & 0xff);
            } else if (holes[h].type == 2) {
                holes[h].variant = (byte) ((int) holesData[i++] & 0xff);
            }

            // Every hole, whatever its type, ends with three X shorts and then three Y shorts,
            // twelve bytes in all.
            holes[h].pointsX[0] = readShort(holesData, i);
            i += 2;
            holes[h].pointsX[1] = readShort(holesData, i);
            i += 2;
            holes[h].pointsX[2] = readShort(holesData, i);
            i += 2;
            holes[h].pointsY[0] = readShort(holesData, i);
            i += 2;
            holes[h].pointsY[1] = readShort(holesData, i);
            i += 2;
            holes[h].pointsY[2] = readShort(holesData, i);
            i += 2;
        }

    }

    public void selectPoint(int hole, int point) {
        selectedY = holes[hole].pointsY[point];
        selectedX = holes[hole].pointsX[point];
    }

    public short getEntryX1(byte h, byte g, byte i) {
        return holes[h].x1[g][i];
    }

    byte[] loadChdData(byte course) {
        StringBuffer name = new StringBuffer(32);
        GameManager.getInstance().settings.appendCourseCode(course, name, false);
        // For a code "abc", a locked course becomes "abc/abc" and then "abc/chd_abc". An unlocked
        // one has no slash, so indexOf returns -1 and "chd_" goes at position 0, giving "chd_abc".
        if (!GameManager.getInstance().settings.regionCrsUnlocked[course]) {
            name.append("/" + name);
        }

        return ResourceCache.loadEntry(name.insert(name.indexOf("/") + 1, "chd_").toString());
    }


    public short getEntryY1(byte h, byte g, byte i) {
        return holes[h].y1[g][i];
    }

    public short getEntryX2(byte h, byte g, byte i) {
        return holes[h].x2[g][i];
    }

    public int selectedY;
    public int selectedX;
    public ModelData[] holes;
}
