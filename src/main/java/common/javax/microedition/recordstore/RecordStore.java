/*
 * Keeps numbered byte-array records in a HashMap and mirrors them into a private app file named
 * after the store. The file holds three ints (version, record count and next id), then for each
 * record its length, its id and its bytes. openRecordStore loads that file, or writes an empty one
 * when create is set. addRecord and setRecord rewrite the whole file through save after every
 * change, and reads use only the in-memory map. During use nextId only grows, so addRecord does
 * not reuse ids.
 */
package common.javax.microedition.recordstore;

import android.content.Context;

import common.app.activity.AppContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;

public class RecordStore {
    String name;
    int nextId;
    int version;
    HashMap records;

    /**
     * Length in bytes of the file when the store was opened.
     */
    long fileSize;

    public RecordStore( String name ) {
        this.name = name;
        records = new HashMap();
        version = 0;
        nextId = 1;
    }

    public static RecordStore openRecordStore( String name, boolean create ) throws RecordStoreNotFoundException, RecordStoreException {
        RecordStore rs = new RecordStore( name );

        // Any failure while opening or reading is treated as no usable store. This includes a
        // missing file or a truncated one that raises EOFException.
        try ( FileInputStream fis = AppContext.getActivity().openFileInput( name ) ) {
            FileChannel fc = fis.getChannel();
            rs.fileSize = fc.size();

            DataInputStream dis = new DataInputStream( fis );

            rs.version = dis.readInt();
            int records = dis.readInt();
            rs.nextId = dis.readInt();

            for ( int i = 0; i < records; i++ ) {
                int recordLen = dis.readInt();
                int recordId = dis.readInt();
                byte[] data = new byte[ recordLen ];
                dis.read( data );
                // Loading fills the map directly, without changing version or calling save.
                rs.records.put( new Integer( recordId ), data );
            }

            fc.close();
            fis.close();
        }
        catch ( Exception e ) {
            // With create set, any read failure, not only a missing file, replaces the file with
            // an empty store.
            if ( create ) {
                try {
                    FileOutputStream fos = AppContext.getActivity().openFileOutput( name, Context.MODE_PRIVATE );
                    DataOutputStream dos = new DataOutputStream( fos );
                    // The new file holds an empty store: version 0, no records and nextId 1, as rs
                    // keeps them from the constructor.
                    dos.writeInt( 0 );
                    dos.writeInt( 0 );
                    dos.writeInt( 1 );
                    fos.close();
                }
                catch ( Exception e1 ) {
                    // Failing to write the empty file is reported as RecordStoreException.
                    throw new RecordStoreException();
                }
            }
            else {
                // Without create, a missing or unreadable file raises
                // RecordStoreNotFoundException.
                throw new RecordStoreNotFoundException();
            }
        }

        return rs;
    }

    public int getRecordSize( int recordId ) {
        // An unknown id gives null from the map and so a NullPointerException here. getRecord and
        // getRecordCopy behave the same way.
        byte[] data = (byte[]) records.get( new Integer( recordId ) );
        return data.length;
    }

    public int getRecord( int recordId, byte[] data, int offset ) {
        // data must have room for the whole record from offset on, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] value = (byte[]) records.get( new Integer( recordId ) );
        // The whole record is copied into data from offset on; its length is returned.
        System.arraycopy( value, 0, data, offset, value.length );

        return value.length;
    }

    public int addRecord( byte[] data, int offset, int numBytes ) {
        byte[] record = new byte[ numBytes ];
        // A null data stores numBytes zero bytes. The bytes are copied, so later changes to data
        // do not reach the store.
        if ( data != null ) System.arraycopy( data, offset, record, 0, numBytes );
        records.put( new Integer( nextId ), record );
        version++;
        // Keeps version at least 1 after a change. If version++ wraps from Integer.MAX_VALUE to a
        // negative value, it becomes 1.
        version = Math.max( version, 1 );
        nextId++;

        // Each add rewrites the entire file, so the cost grows with the total size of the store.
        save();

        // Returns the id just given: the first record gets id 1.
        return nextId - 1;
    }

    public void deleteAll() {
        // Changes only memory. nextId keeps counting, and the file keeps its records until the
        // next add or set calls save.
        version = 0;
        records.clear();
    }

    public void setRecord( int recordId, byte[] data, int offset, int numBytes ) {
        byte[] record = new byte[ numBytes ];
        if ( data != null ) System.arraycopy( data, offset, record, 0, numBytes );
        // Accepts any id. An absent id creates a new record, and nextId is left unchanged.
        records.put( new Integer( recordId ), record );
        version++;
        version = Math.max( version, 1 );

        save();
    }

    /**
     * Nothing to release: every add and set has already saved the file.
     */
    public void closeRecordStore() {
    }

    public int getNumRecords() {
        return records.size();
    }

    public byte[] getRecordCopy( int record ) {
        byte[] data = (byte[]) records.get( new Integer( record ) );
        // clone returns a new array, so the caller's changes do not reach the store.
        return (byte[]) data.clone();
    }

    public void save() {
        // MODE_PRIVATE truncates the file. The count is taken from the map, so it matches the
        // records written after it.
        try ( FileOutputStream fos = AppContext.getActivity().openFileOutput( name, Context.MODE_PRIVATE ) ) {
            DataOutputStream dos = new DataOutputStream( fos );

            dos.writeInt( version );
            dos.writeInt( records.size() );
            dos.writeInt( nextId );

            // HashMap order is unspecified, but loading rebuilds the map by id, so file order does
            // not matter.
            Iterator it = records.keySet().iterator();
            while ( it.hasNext() ) {
                Object key = it.next();
                byte[] data = (byte[]) records.get( key );
                dos.writeInt( data.length );
                // Unboxing works because every key put into records is an Integer.
                dos.writeInt( (Integer) key );
                dos.write( data );
            }

            fos.close();
        }
        catch ( Exception e ) {
        }
    }
}
