/*
 * A checked exception for record store failures; the no-argument form uses its class name as the
 * message.
 */
package common.javax.microedition.recordstore;

public class RecordStoreException extends Exception {
    public RecordStoreException() {
        this( "RecordStoreException" );
    }

    public RecordStoreException( String string ) {
        super( string );
    }
}
