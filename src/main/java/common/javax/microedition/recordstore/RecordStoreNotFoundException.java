/*
 * A checked exception raised when a store cannot be opened and create is not set; the no-argument
 * form uses its class name as the message.
 */
package common.javax.microedition.recordstore;

public class RecordStoreNotFoundException extends Exception {
    public RecordStoreNotFoundException() {
        this( "RecordStoreNotFoundException" );
    }

    public RecordStoreNotFoundException( String string ) {
        super( string );
    }
}
