package hg.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import unnamed.HG;

public final class Util
{
    private static final Random random = new Random( System.currentTimeMillis() );

    private static final byte[] softRndTable =
    {
        0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78,
        80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110,
        112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125,
        -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109,
        -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94,
        -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78,
        -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64,
        -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50,
        -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38,
        -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26,
        -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14,
        -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2,
        -2, -1
    };

    private static ByteArrayOutputStream recordBuffer = null;

    public static InputStream openResource( String resourceName )
    {
        // The leading '/' resolves the name from the JAR root. A missing resource gives null, and
        // the DataInputStream wrapping it throws on its first read, which callers catch. The
        // program's own class finds it on a Java SE host too, where the runtime's class does not.
        return Util.class.getResourceAsStream( resourceName );
    }
    
    /**
     * Returns the value of the application property having the specified
     * name.
     *
     * @param prop name of property from where value will be obtained
     * @return value of the property if property name specification is
     * non-null and valid and if there exists the similarly-named
     * property in the .JAR manifest; else, return null
     */
    public static String getAppProperty( String prop )
    {
        // The literal text "null" is treated like a missing name.
        if ( ( null == prop ) || prop.equals( "" ) || prop.equals( "null" ) )
            return null;
        try
        {
            return HG.instance.getAppProperty( prop );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    /**
     * Generates and returns a pseudo-random number between zero and the
     * specified value minus one.  The generation uses the platform's random
     * number generator (running based on a seed generated from the System
     * milliseconds).  If the range value is not larger than one, this
     * method simply returns zero.
     *
     * @param range the range value
     * @return the random number
     */
    public final static int randomBelow( final int range )
    {
        // Clearing the sign bit keeps the dividend non-negative, whereas
        // Math.abs(Integer.MIN_VALUE) stays negative. Range 6 gives 0..5.
        return ( ( ( range > 1 ) ? ( ( random.nextInt() & Integer.MAX_VALUE ) % range ) : 0 ) );
    }

    /**
     * Generates and returns a pseudo-random number between the specified
     * ranges.  The generation uses the platform's random number generator
     * (running based on a seed generated from the System milliseconds).
     *
     * @param lowerRange lower range limit
     * @param upperRange upper range limit
     * @return the random number
     * @see Util#randomBelow(int)
     */
    public final static int randomRange( final int lowerRange, final int upperRange )
    {
        // Reversed bounds return upperRange. Bounds 3..5 give randomBelow(3) + 3. A span that
        // overflows int reaches randomBelow as non-positive, so lowerRange is returned.
        return ( upperRange < lowerRange )
               ? upperRange
               : ( randomBelow( upperRange - lowerRange + 1 ) + lowerRange );
    }

    /**
     * Generates and returns a pseudo-random boolean (true / false).  The
     * generation uses the platform's random number generator (running based
     * on a seed generated from the System milliseconds).
     *
     * @return the random number
     */
    public final static boolean randomBool()
    {
        return ( ( 0 == ( random.nextInt() & 1 ) ) ? true : false );
    }

    /**
     * Clamps the specified value to the range from zero to the specified
     * maximum value.  A non-positive maximum value always produces zero.
     *
     * @param val the value to clamp
     * @param max the maximum value
     * @return the clamped value, or zero if the maximum value is not
     * positive
     */
    public final static int clamp( int val, final int max )
    {
        if ( 0 < max )
            return ( val < 0 ) ? 0 : ( val > max ) ? max : val;

        return 0;
    }

    /**
     * Determines if a record store exists corresponding to the specified
     * identifier.
     *
     * @param id identifier of record store to check
     * @return true if a record store with the specified identifier exists,
     * false if not
     * @see Util#deleteStore(int)
     */
    public static boolean recordExists( int id )
    {

        RecordStore rs = null;
        boolean exists = false;
        try
        {
            // The store name is the string with id 0 followed by the decimal id, so it depends on
            // the loaded language strings.
            rs = RecordStore.openRecordStore( Language.getString( 0 ) + id, false );
            exists = true;
        }
        catch ( Exception e )
        {
        }
        finally
        {
            try
            {
                // rs is null when opening failed; the resulting exception is ignored.
                rs.closeRecordStore();
            }
            catch ( Exception e )
            {
            }
        }

        return exists;
    }

    /**
     * Deletes the record store corresponding to the specified store
     * identifier.  To not have such a store equates to a no-op.
     *
     * @param id identifier of record store to delete
     * @see Util#recordExists(int)
     */
    public static final void deleteStore( int id )
    {
        if ( !recordExists( id ) )
            return;
        RecordStore rs = null;
        try
        {
            // A single record is deleted before the store itself. Every failure is ignored.
            if ( ( rs = RecordStore.openRecordStore( Language.getString( 0 ) + id, false ) ).getNumRecords() == 1 )
                rs.deleteRecord( 1 );
            rs.closeRecordStore();
            RecordStore.deleteRecordStore( Language.getString( 0 ) + id );
        }
        catch ( Throwable t )
        {
        }
    }

    /**
     * Opens an input stream for a record store with the specified
     * identifier.  Failure to open such a stream (i.e., if no record store
     * exists with the specified identifier) is treated as a no-op and a
     * null handle is returned instead.  The first 16 bits of the record
     * must equal the specified identifier and the next 16 bits the record
     * length.
     * <p>
     * Use the <code>beginRecordOutput</code> method for the opening of an
     * output stream for a record store.
     *
     * @param id identifier of record store to open for reading
     * @return a non-null (non-null handle) stream if the stream was
     * successfully opened, otherwise a null-stream (null handle) if the
     * stream could not be opened
     * @see Util#beginRecordOutput(int)
     */
    public static DataInputStream openRecordInput( int id )
    {
        RecordStore rs = null;
        DataInputStream dis = null;
        try
        {
            rs = RecordStore.openRecordStore( Language.getString( 0 ) + id, false );
            byte[] b;
            // Record 1 starts with the id and the total length, both big-endian 16-bit. Id 7 with
            // 20 bytes in all starts 00 07 00 14, and the stream yields the 16 bytes after the
            // header.
            if ( ( b = rs.getRecord( 1 ) ) != null && b.length >= 4 )
            // Check the store ID
            {
                // Only 16 bits of the id are stored, so an id outside 0..65535 never matches.
                if ( ( ( b[ 0 ] & 0xFF ) << 8 | ( b[ 1 ] & 0xFF ) ) != id )
                {
                    // Silently fail if store ID doesn't match
                }
                else
                {
                    // Decode the length

                    int size = ( ( b[ 2 ] & 0xFF ) << 8 ) | ( ( b[ 3 ] & 0xFF ) );

                    // The stored length counts the 4 header bytes. A mismatch yields null.
                    if ( b.length == size )
                    {
                        dis = new DataInputStream( new ByteArrayInputStream( b, 4, size - 4 ) );
                    }
                }
            }
        }
        catch ( Exception e )
        {
            dis = null;
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.closeRecordStore();
            }
            catch ( Exception e )
            {
            }
        }
        return dis;
    }

    /**
     * Opens an output stream for a record store with the specified
     * identifier.  The data is buffered until <code>commitRecord</code>
     * is called.
     * <p>
     * Use the <code>openRecordInput</code> method for the opening of an
     * input stream for a record store.
     *
     * @param id identifier of record store to open for writing
     * @return the stream to write the record data to
     * @see Util#openRecordInput(int)
     * @see Util#commitRecord
     */
    public static DataOutputStream beginRecordOutput( int id )
    {
        // There is one shared buffer, so a second call discards any uncommitted data from the
        // first.
        recordBuffer = new ByteArrayOutputStream();

        recordBuffer.write( ( id >> 8 ) & 0xFF ); // MSB
        recordBuffer.write( id & 0xFF ); // LSB

        recordBuffer.write( 0 ); // length, set on commit
        recordBuffer.write( 0 ); // length, set on commit

        return new DataOutputStream( recordBuffer );
    }

    /**
     * Commits the buffer opened by the <code>beginRecordOutput</code>
     * method to the associated record store.
     *
     * @return true if successful, otherwise false
     * @see Util#beginRecordOutput(int)
     * @see Util#saveRecord(int, byte[])
     */
    public static boolean commitRecord()
    {
        if ( recordBuffer == null )
            return false;

        try
        {
            if ( recordBuffer.size() < 4 )
                return false;

            byte[] b = recordBuffer.toByteArray();
            int size = b.length;
            int id = ( ( b[ 0 ] & 0xFF ) << 8 | ( b[ 1 ] & 0xFF ) );

            // The length includes the header and keeps only 16 bits, so a record over 65535 bytes
            // fails the size check in openRecordInput.
            b[ 2 ] = ( byte ) ( size >> 8 );
            b[ 3 ] = ( byte ) ( size );

            // Cleared before saving, so a failed save cannot be committed again.
            recordBuffer = null;

            return saveRecord( id, b );
        }
        catch ( Throwable t )
        {
            return false;
        }
    }

    /**
     * Attempts to write the given byte buffer into a record buffer having a
     * record store identifier corresponding to the given identifier value.
     *
     * @param id the identifier of the record
     * @param b the byte buffer
     * @return true if successful, otherwise false
     * @see Util#beginRecordOutput(int)
     * @see Util#commitRecord
     */
    private static boolean saveRecord( int id, byte[] b )
    {
        RecordStore rs = null;
        boolean success = true;
        boolean cancel = false; // Whether to delete a partial store
        try
        {
            if ( ( rs = RecordStore.openRecordStore( Language.getString( 0 ) + id, true ) ).getNumRecords() < 1 )
            {
                // A new store gets a 1-byte placeholder so record 1 exists for setRecord. cancel
                // marks the new store for deletion unless the real write succeeds.
                rs.addRecord( b, 0, 1 );
                cancel = true;
            }

            // Twice the data length must be free; a 100-byte record needs 200 bytes available.
            if ( ( rs.getSizeAvailable() < ( b.length << 1 ) ) )
                success = false;
            else
            {
                rs.setRecord( 1, b, 0, b.length );
                cancel = false;
            }
        }
        catch ( Exception e )
        {
            success = false;
        }

        if ( rs != null )
            try
            {
                rs.closeRecordStore();
                // A store created by this call is removed when the write did not happen, including
                // when an exception was thrown.
                if ( cancel )
                    deleteStore( id );
            }
            catch ( Exception e )
            {
            }

        return success;
    }
}
