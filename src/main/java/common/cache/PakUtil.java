/*
 * Stores and loads named byte blobs, looking first among the app's raw resources and then in
 * record stores that it can also write. Each record store holds two records: record 1 holds the
 * data, and record 2 holds a one-byte flag telling whether record 1 is compressed bytes behind a
 * 4-byte size. On save, a pak archive is split into one store per entry, named "z9q" plus the pak
 * base name plus the entry name. An index store under the pak's own name lists the entry names so
 * deletePak can remove them. probeType picks raw, record, absent or error for each lookup, and a
 * cleared store counts as absent.
 */
package common.cache;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import common.app.activity.AppContext;
import common.javax.microedition.recordstore.RecordStore;
import common.javax.microedition.recordstore.RecordStoreNotFoundException;

public class PakUtil {
    /**
     * Scratch byte shared by saveRecord and readRecord for the flag record; it is rewritten before
     * each write.
     */
    private static final byte[] flagBuffer = {0};

    public static final byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public static final int writeByte(byte value, byte[] data, int offset) {
        data[offset] = value;
        return 1;
    }

    /**
     * Big-endian; 0x01020304 becomes 01 02 03 04 at offset through offset+3, and the byte count 4
     * is returned.
     */
    public static final int writeInt(int value, byte[] data, int offset) {
        data[offset++] = (byte) ((value >> 24) & 0xff);
        data[offset++] = (byte) ((value >> 16) & 0xff);
        data[offset++] = (byte) ((value >> 8) & 0xff);
        data[offset++] = (byte) (value & 0xff);
        return 4;
    }

    /**
     * Counts the bytes of a raw resource by reading it to the end in 32-byte chunks, since the
     * stream gives no length up front; returns 0 when the name resolves to no resource or a read
     * fails.
     */
    public static final int rawSize(String name) {
        InputStream in = null;
        byte[] buff = new byte[32];
        int total = 0;

        try {
            // getIdentifier gives 0 for an unknown name, and openRawResource then throws
            // NotFoundException, which leaves in null.
            int id = AppContext.getActivity().getResources().getIdentifier(name, "raw", AppContext.getActivity().getPackageName());
            in = AppContext.getActivity().getResources().openRawResource(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        if (in == null) return 0;

        try {
            while (true) {
                int read = in.read(buff);
                if (read == -1) break;
                total += read;
            }
        } catch (Exception ex) {
            return 0;
        } finally {
            try {
                in.close();
            } catch (Exception as) {
            }
        }

        return total;
    }

    /**
     * Big-endian; 0x1234 is written as 12 then 34, and 2 is returned.
     */
    public static final int writeShort(short value, byte[] data, int offset) {
        data[offset++] = (byte) ((value >> 8) & 0xff);
        data[offset] = (byte) (value & 0xff);
        return 2;
    }

    /**
     * Returns length on success and -1 if arraycopy throws for bad bounds or null arrays, so
     * callers can test the result instead of catching.
     */
    public static final int copyBytes(byte[] dest, int offs, byte[] source, int start, int length) {
        try {
            System.arraycopy(source, start, dest, offs, length);
        } catch (Exception ex) {
            length = -1;
        }

        return length;
    }

    /**
     * Stores data under key. It refuses names in the entry namespace, names outside 1 to 16 chars,
     * names that exist as raw resources, and names probeType cannot check.
     */
    public static final boolean savePak(String key, byte[] data, int length, boolean compressed) {
        if (data == null || data.length < length) return false;
        // Keys with this prefix are reserved for the entry stores written by savePakEntries.
        if (key.startsWith("z9q")) return false;
        if (key.length() < 1 || key.length() > 16) return false;

        int type = probeType(key);
        if (type == 1) return false;
        if (type == -1) return false;

        final String extension = ".pak";
        RecordStore rec = null;

        boolean ok = false;

        try {
            // Case-insensitive test for a trailing ".pak". A key shorter than four chars gives a
            // negative offset, which regionMatches treats as no match, so that key is saved as a
            // plain record.
            if (!key.regionMatches(true, key.length() - extension.length(), extension, 0, extension.length())) {
                ok = saveRecord(key, data, length, false);
                if (!ok) return false;
            } else {
                // An existing pak is deleted first, so entries of the old index that the new one
                // lacks do not linger.
                if (type == 2 && !deletePak(key)) return false;
                ok = savePakEntries(key, data, compressed);
                if (!ok) return false;
            }

            return true;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getClass().toString() + ex.getMessage());
        } finally {
            if (rec != null) {
                try {
                    rec.closeRecordStore();
                } catch (Exception exx) {
                }
            }
        }
    }

    /**
     * Parses a pak image and writes each entry to its own store, then writes the index. Returns
     * false on a bad header; any failure after the header clears the index and every entry written
     * so far.
     */
    private static final boolean savePakEntries(String key, byte[] data, boolean compressed) {
        String[] names = null;
        String prefix = null;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        byte[] buff = null;
        int sz = 0;
        short count = 0;
        boolean ok = true;

        try {
            // Header: 'I', 'G', 'L', then a type byte that must equal TYPE_BASIC, then a version
            // byte that must be 1.
            char c = (char) in.read();
            if (c != 'I')
                return false;

            c = (char) in.read();
            if (c != 'G')
                return false;

            c = (char) in.read();
            if (c != 'L')
                return false;

            int lo = in.read();
            if (lo != ResourceCache.TYPE_BASIC)
                return false;

            lo = (byte) in.read();
            if (lo != 1)
                return false;

            // One byte is skipped, then a big-endian 2-byte entry count follows.
            in.read();
            buff = new byte[2];
            in.read(buff);

            count = (short) readShort(buff, 0);
            names = new String[count];
            short ctr = 0;

            try {
                while (ctr < count) {
                    // Name table: for each entry, a length byte, the name bytes, and 4 bytes that
                    // are skipped here.
                    lo = (byte) in.read();
                    byte[] nx = new byte[lo];
                    in.read(nx);
                    names[ctr] = new String(nx);
                    names[ctr] = names[ctr].trim();
                    in.read();
                    in.read();
                    in.read();
                    in.read();
                    Thread.yield();
                    ctr++;
                }

                // Entry stores take "z9q" plus the key without its extension, so "map.pak" with
                // entry "a" gives "z9qmapa".
                prefix = "z9q" + key.substring(0, key.lastIndexOf('.'));
                buff = new byte[4];
                ctr = 0;
                sz = 0;

                while (true) {
                    if (ctr < count) {
                        int decomp;
                        int len;
                        boolean compress;

                        // Each entry body starts with two big-endian ints, the stored length and
                        // then the decompressed length; unequal values mean the body is deflated.
                        in.read(buff);
                        len = readInt(buff, 0);
                        in.read(buff);
                        decomp = readInt(buff, 0);
                        compress = (len != decomp);
                        byte[] uncompressed = null;

                        // With compressed set the body is inflated now. Otherwise it is kept
                        // deflated behind a 4-byte decompressed size, the layout readRecord
                        // expects when the flag record is 1.
                        if (compress) {
                            if (compressed) {
                                byte[] compressdata = new byte[len];
                                in.read(compressdata, 0, len);
                                uncompressed = InflateDecoder.inflate(compressdata, 0, decomp);
                                len = decomp;
                            } else {
                                uncompressed = new byte[len + 4];
                                in.read(uncompressed, 4, len);
                                writeInt(decomp, uncompressed, 0);
                            }
                        } else {
                            // An uncompressed body is copied as exactly decomp bytes.
                            uncompressed = new byte[decomp];
                            in.read(uncompressed, 0, decomp);
                        }

                        // Counted before the write, so the rollback also clears the entry whose
                        // save failed.
                        ++sz;

                        try {
                            // an entry inflated here is stored as plain data
                            saveRecord(prefix + names[ctr], uncompressed, uncompressed.length, len != decomp);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex.getMessage());
                        }

                        Thread.yield();
                        ctr++;
                        continue;
                    }

                    // Index size is 2 bytes for the count plus, per entry, one length byte and the
                    // name bytes; names "a" and "bc" give 2 + 2 + 3 = 7.
                    int len = 2;
                    ctr = 0;

                    while (true) {
                        if (ctr < sz) {
                            len += names[ctr].getBytes().length + 1;
                            ctr++;
                            continue;
                        }
                        byte[] n = new byte[len];
                        int pos = 0;

                        writeShort(count, n, pos);
                        pos += 2;
                        ctr = 0;

                        while (true) {
                            if (ctr < sz) {
                                // deletePak reads this length with & 0xff, giving 0..255.
                                n[pos] = (byte) names[ctr].getBytes().length;
                                ++pos;
                                System.arraycopy(names[ctr].getBytes(), 0, n, pos, n[pos - 1] & 0xff);
                                pos += n[pos - 1] & 0xff;
                                Thread.yield();
                                ctr++;
                                continue;
                            }

                            // The index is written after all entries; deletePak walks it to find
                            // the entries to delete.
                            saveRecord(key, n, n.length, false);
                            break;
                        }
                        break;
                    }
                    break;
                }
            } catch (Exception ex1) {
                // Rollback: the index and each entry store counted in sz are cleared, and errors
                // on single entries are ignored.
                ok = false;
                deleteRecord(key);
                ctr = 0;

                while (true) {
                    if (ctr < sz) {
                        try {
                            deleteRecord(prefix + names[ctr]);
                        } catch (Exception ex2) {
                        }
                        Thread.yield();
                        ctr++;
                        continue;
                    }
                    break;
                }
            }
            return ok;
        } catch (Exception ex) {
            // Failures outside the inner block, such as a short header, clear only the index
            // store.
            deleteRecord(key);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Resolves the store or raw resource name and reads it. With no pak name the key is used as
     * is; otherwise the name is "z9q" plus the pak name up to its last dot plus the key, so
     * ("lvl.pak", "map") gives "z9qlvlmap".
     */
    public static final byte[] loadData(String pakName, String key) {
        String name;

        if (pakName == null || pakName.length() == 0) {
            name = key;
        } else if (pakName.lastIndexOf('.') == -1) {
            name = "z9q" + pakName + key;
        } else {
            name = "z9q" + pakName.substring(0, pakName.lastIndexOf('.')) + key;
        }

        // Raw resources win over records of the same name; absent or unreadable names give null.
        switch (probeType(name)) {
            case 1:
                return readRawResource(name);

            case 2:
                return readRecord(name);

            default:
                return null;
        }
    }

    /**
     * Big-endian; bytes 12 34 give 0x1234, and a first byte of 0x80 or more gives a negative
     * short.
     */
    public static final short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff));
    }

    /**
     * Splits "dir/name" into pak "dir.pak" and entry "name". Without a slash after index 0 the pak
     * name is null and the entry name is used directly.
     */
    public static final byte[] loadEntry(String entryName) {
        return loadData(getPakName(entryName), getEntryName(entryName));
    }

    /**
     * Writes data[0..length) to record 1 and the flag to record 2 of the store named key, creating
     * the store if needed. Returns false if length exceeds data or the new records do not get ids
     * 1 and 2, and throws if opening or writing fails.
     */
    private static final boolean saveRecord(String key, byte[] data, int length, boolean compressed) throws Exception {
        RecordStore rec = null;

        if (data.length < length) return false;

        try {
            int id;

            try {
                rec = RecordStore.openRecordStore(key, true);
            } catch (Exception ex) {
                throw new Exception("Failed save!");
            }

            try {
                // A new store is empty, so both records are added once to fix their ids before
                // setRecord uses them.
                if (rec.getNumRecords() == 0) {
                    id = rec.addRecord(null, 0, 0);
                    if (id != 1) return false;
                    id = rec.addRecord(null, 0, 0);
                    if (id != 2) return false;
                }

                rec.setRecord(1, data, 0, length);
                flagBuffer[0] = 0;
                if (compressed) flagBuffer[0] = 1;
                rec.setRecord(2, flagBuffer, 0, 1);
            } catch (Exception ex) {
                throw new Exception("Failed save!");
            }

            return true;
        } finally {
            if (rec != null) {
                try {
                    rec.closeRecordStore();
                } catch (Exception exx) {
                }
            }
        }
    }

    /**
     * Big-endian; FF FF FF FE gives -2, because the top byte shifted by 24 sets the sign bit.
     */
    public static final int readInt(byte[] data, int offset) {
        int i0 = (data[offset] & 0xff) << 24;
        int i1 = (data[++offset] & 0xff) << 16;
        int i2 = (data[++offset] & 0xff) << 8;
        int i3 = data[++offset] & 0xff;
        return i0 + i1 + i2 + i3;
    }

    /**
     * Removes a stored blob. Only records can be removed, never raw resources, and entry stores
     * cannot be removed directly. Returns false if the key is not a non-empty record or an error
     * occurs.
     */
    public static final boolean deletePak(String key) {
        if (key.startsWith("z9q")) return false;
        if (probeType(key) != 2) return false;

        byte[] data = null;

        try {
            if (!key.endsWith(".pak")) {
                deleteRecord(key);
                return true;
            }

            data = readRecord(key);
            // Walks the index written by savePakEntries, a 2-byte count followed by
            // length-prefixed names, and clears each entry store before the index itself.
            String pre = "z9q" + key.substring(0, key.lastIndexOf('.'));
            short count = readShort(data, 0);
            int i = 2;
            short ctr = 0;

            while (true) {
                if (ctr < count) {
                    byte[] n = new byte[data[i] & 0xff];
                    ++i;
                    System.arraycopy(data, i, n, 0, n.length);
                    i += n.length;
                    deleteRecord(pre + new String(n));
                    ctr++;
                    continue;
                }
                deleteRecord(key);
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            System.gc();
            return false;
        }
    }

    /**
     * True for raw resources and non-empty records; cleared stores and probe errors give false.
     */
    public static final boolean exists(String key) {
        return probeType(key) > 0;
    }

    /**
     * Returns a copy of record 1, or null on any error such as a missing store. For entry stores,
     * a nonzero flag means record 1 is a 4-byte size followed by deflated data, which is inflated
     * before it is returned.
     */
    private static final byte[] readRecord(String key) {
        byte[] b = null;

        RecordStore rec = null;

        try {
            rec = RecordStore.openRecordStore(key, false);

            if (!key.startsWith("z9q")) {
                b = rec.getRecordCopy(1);
            } else {
                b = rec.getRecordCopy(1);
                rec.getRecord(2, flagBuffer, 0);

                if (flagBuffer[0] != 0) {
                    int decomp = readInt(b, 0);
                    return InflateDecoder.inflate(b, 4, decomp);
                }
            }

            return b;
        } catch (Exception ex) {

        } finally {
            if (rec != null) {
                try {
                    rec.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }

    /**
     * Sizes the resource with rawSize first, then reads until that many bytes have filled buff;
     * returns null when the size is 0 or reading fails.
     */
    private static final byte[] readRawResource(String name) {
        int size = rawSize(name);
        if (size <= 0) return null;

        byte[] buff = new byte[size];
        InputStream in = null;
        int pos = 0;

        try {
            int id;
            try {
                id = AppContext.getActivity().getResources().getIdentifier(name, "raw", AppContext.getActivity().getPackageName());
                in = AppContext.getActivity().getResources().openRawResource(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            while (true) {
                if (size <= 0) {
                    break;
                }
                int read = in.read(buff, pos, size);
                pos += read;
                size -= read;
            }

            return buff;
        } catch (Exception ex) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * The slash must come after index 0, so "/x" and "x" both give null.
     */
    private static String getPakName(String entryName) {
        if (entryName == null) return null;

        int idx = entryName.indexOf('/');
        if (idx > 0) {
            return entryName.substring(0, idx) + ".pak";
        }

        return null;
    }

    /**
     * Drops everything up to the first slash and trims; with no slash, indexOf gives -1 and the
     * whole name is kept.
     */
    private static String getEntryName(String entryName) {
        return entryName.substring(entryName.indexOf('/') + 1).trim();
    }

    /**
     * Clears both records instead of removing the store, so probeType then sees record 1 size 0
     * and reports the name as absent. A missing store is ignored.
     */
    private static final void deleteRecord(String key) {
        RecordStore rec = null;
        try {
            rec = RecordStore.openRecordStore(key, false);
            rec.setRecord(1, null, 0, 0);
            rec.setRecord(2, null, 0, 0);
        } catch (Exception ex) {
        } finally {
            if (rec != null) {
                try {
                    rec.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns 1 if a raw resource of that name opens, 2 if a store exists with a non-empty record
     * 1, 0 if the store is missing or record 1 is empty, and -1 if the store check fails in
     * another way.
     */
    private static final int probeType(String name) {
        InputStream in;
        try {
            int id = AppContext.getActivity().getResources().getIdentifier(name, "raw", AppContext.getActivity().getPackageName());
            in = AppContext.getActivity().getResources().openRawResource(id);
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
                return 1;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        RecordStore rec = null;
        int type;

        try {
            rec = RecordStore.openRecordStore(name, false);
            type = rec.getRecordSize(1);
        } catch (RecordStoreNotFoundException knf) {
            return 0;
        } catch (Exception ex) {
            return -1;
        } finally {
            if (rec != null) {
                try {
                    rec.closeRecordStore();
                } catch (Exception exzz) {
                }
            }
        }

        if (type == 0) return 0;
        return 2;
    }
}
