package hg.util;

import hg.conf.Config;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Loads the localized strings and wraps text into lines.
 *
 * @see Config
 * @see #wrapText(String, Font, int)
 */
public final class Language
{
    /**
     * Whitespace characters.  During word-wrapping, a line that overflows
     * on one of these is broken there and the character is dropped.
     */
    private static char[] whitespaceChars = new char[] { ' ', ' ', '\t' };

    /**
     * Characters after which a line may be wrapped during a word-wrapping
     * operation.
     */
    private static char[] separatorChars = new char[] { '-', '.', ',', '/' };

    /**
     * the active language. Two char UPPERCASE ISO country code.
     */
    private static String langCode;

    /**
     * Strings for the current language, one array per macrogroup.
     */
    private static String[][] strings = null;
    /**
     * loading mode for this language
     */
    private static byte langType;

    /**
     * Backing list for macrogroup 2. Erased entries become null but are not removed, so the
     * indexes of the others stay valid.
     */
    private static Vector stringCache = new Vector();

    /**
     * Retrieves the text string corresponding to a specified integer
     * identifier.  The identifier value is first split into three values:
     * the lowest 16 bits is the "sub-identifier", the next 7 bits is the
     * 'macrogroup' of reference, and the most-significant bit specifies
     * whether the string returned is to be erased from the string cache.
     * <p>
     * <pre>
     *           macrogroup/
     *   (keep|erase)   |  sub-identifier
     *       |          |       |
     *   --------- ----------- -----------
     *  | 1 bit   | 7 bits    | 16 bits   |
     *   --------- ----------- -----------
     * </pre>
     * <p>
     * Macrogroup 2 is served from the runtime string cache; macrogroups 0
     * and 1 are served from the loaded language files.
     *
     * @param id the identifier value of the string
     * @see #stripBars
     * @see #wrapText(String, javax.microedition.lcdui.Font, int, int, int)
     * @see #refreshGroups
     */
    public static String getString( int id )
    {
        // Bits above the erase bit are ignored, and both masked values are never negative. For
        // example 0x820003 reads cache entry 3 and erases it afterwards; 0x010005 reads entry 5 of
        // group 1.
        int sub = id & 0xFFFF;
        int id0;
        if ( ( id0 = ( id & 0x7F0000 ) >> 16 ) == 2 )
        {
            /// Retrieve string from cache
            if ( ( sub >= 0 ) && ( sub < stringCache.size() ) )
            {
                String res = ( String ) stringCache.elementAt( sub );
                if ( 0 != ( id & 0x800000 ) )
                    stringCache.setElementAt( null, sub );
                return res;
            }
            // An out-of-range cache index yields the text "null", not a null reference.
            return "null";
        }

        // shortcut
        if ( null == strings )
            return null;

        if ( id0 >= 0 && id0 < strings.length )
        {
            // get language string from loaded strings
            if ( null == strings[ id0 ] )
            {
                // Load deferred group
                if ( Config.defaultModes[ id0 ] == 4 )
                {
                    loadGroup( id0 );
                    return ( null == strings[ id0 ] ) ? "" : getString( id );
                }
                else return "";
            }

            if ( ( sub >= 0 ) && ( sub < strings[ id0 ].length ) )
            {
                String res = strings[ id0 ][ sub ];

                // Entries left unset by a failed read show as "null".
                return ( null == res ) ? "null" : res;
            }
            return "";
        }

        // Covers macrogroups 3 to 127 and any group without a slot in strings.
        return "Illegal macrogroup (" + id0 + ")";
    }

    /**
     * Strips vertical bars ( '|' ) from the specified text string.  A bar
     * escaped by a preceding backslash is kept and the backslash is
     * removed instead.
     *
     * @param s the text string where vertical bars are to be stripped
     * @return the given string without its unescaped vertical bars
     */
    public static String stripBars( String s )
    {
        if ( ( null == s ) || ( -1 == s.indexOf( '|' ) ) )
            return s;

        StringBuffer buf = new StringBuffer( s );
        // Walking backwards means a deletion only shifts characters that were already visited.
        // "a|b" becomes "ab"; "a\|b" becomes "a|b", and the decrement skips the removed backslash.
        for ( int i = buf.length(); --i >= 0; )
            switch ( buf.charAt( i ) )
            {
                case '|':
                    if ( ( i > 0 ) && ( '\\' == buf.charAt( i - 1 ) ) )
                    {
                        buf = buf.deleteCharAt( --i );
                        break;
                    }
                    buf = buf.deleteCharAt( i );
                    break;
            }

        return buf.toString();
    }

    /**
     * Reads the language descriptor file and loads the string groups of
     * the selected language.
     * <p>
     * If no descriptor file can be read, the language code is set to
     * English.
     *
     * @see #refreshGroups
     */
    public static void loadLanguage()
    {
        /////////////////////////////////////////////////////////////////////////////
        // '/ldf':
        // ( +1: UInt8 - version )(, +1: UInt8 - 0..1..2 - language mode )
        // ( for language mode 1..2,
        //        +1: UInt8 - Length of enclosed language code, e.g. "EN",
        //        +Length: bytes -  *non* null-terminated Language code, e.g. "EN" .
        // )
        /////////////////////////////////////////////////////////////////////////////

        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream( Util.openResource( "/ldf" ) );
            dis.readByte(); // version
            // Only modes 1 and 2 carry a language code. When the file cannot be read, langType
            // keeps its previous value, 0 unless set earlier.
            langType = dis.readByte();

            switch ( langType )
            {
                case 2:
                case 1:

                    // Load language code
                    int aLen = dis.read();
                    // When the length byte is missing, read() returns -1, the allocation throws,
                    // and the catch falls back to EN.
                    byte[] arr = new byte[ aLen ];
                    dis.read( arr );
                    langCode = new String( arr );
                    break;
            }
        }
        catch ( Exception e )
        {
            // No language file exists
            // Set embedded language
            langCode = "EN";
        }
        finally
        {
            try
            {
                // dis is still null when the resource could not be wrapped; the resulting
                // exception is swallowed like any close failure.
                dis.close();
            }

            catch ( Exception e )
            {}
        }

        // In mode 0 strings stays null, and getString returns null for groups 0 and 1.
        if ( langType == 0 )
            return; // plain old language mode.

        // One slot per file-backed macrogroup, 0 and 1, indexed like Config.defaultModes and
        // Config.modeNames.
        strings = new String[ 2 ][];
        refreshGroups( );
    }

    /**
     * Loads or discards the string groups according to their configured
     * modes.
     *
     * @see #loadLanguage
     */
    public static void refreshGroups( )
    {
        // With the mask at 0, lmgCPE is always false. Only mode 1 groups are loaded here, and any
        // loaded group whose mode is not 1 is dropped; mode 4 groups return through getString on
        // demand.
        int MACROGROUP_MASK = 0;

        for ( int lmg = 0; lmg < 2; lmg++ )
        {
            boolean lmgCPE = ( MACROGROUP_MASK & ( 1 << lmg ) ) != 0;

            if ( null == strings[ lmg ] /* currently unloaded */ )
            {
                if (( lmgCPE && ( Config.defaultModes[ lmg ] != 0 ) )
                        ||
                        ( ( ( Config.defaultModes[ lmg ] ) == 1 ) )
                )
                {
                    loadGroup( lmg );
                }
            }
            else if ( !lmgCPE
                      &&
                      ( ( Config.defaultModes[ lmg ] ) != 1 )
                    )
            {
                strings[ lmg ] = null;
            }
        }
    }

    private final static void loadGroup( int lmg )
    {
        // With language EN this reads "/EN.<modeName>.lng". A failed read leaves the slot null.
        strings[ lmg ] = readStrings( "/" + langCode + "." + Config.modeNames[ lmg ] + ".lng" );
    }

    private static String[] readStrings( String sp )
    {
        String[] stringArray = null;
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream( Util.openResource( sp ) );

            // skip header fields
            dis.readShort();
            dis.readByte();
            // The header is 9 bytes: 2 and 1 skipped, a 2-byte count, then 4 more skipped. A
            // negative count makes the allocation throw, and null is returned.
            short nrOfStrings = dis.readShort();
            dis.readInt();

            stringArray = new String[ nrOfStrings ];
            for ( int i = 0; i < nrOfStrings; i++ )
            {
                String str = dis.readUTF();
                // Carriage returns become newlines so wrapText treats them as forced line breaks.
                str = str.replace( '\r', '\n' );

                stringArray[ i ] = str;
            }
        }
        catch ( Exception e )
        {}
        finally
        {
            try
            {
                dis.close();
            }
            catch ( Exception e )
            {}
        }
        // After a failure part-way through, the array is returned with the unread entries null.
        return stringArray;
    }

    /**
     * Wraps the given text string into a number of lines, according to
     * the given maximum pixel width permissible for each line.
     * <p>
     * Newline characters (&quot;\n&quot;) in the specified text string
     * force a line break.
     *
     * @param s the string to word-wrap
     * @param f font used to calculate character width per line
     * @param maxWidth maximum width that the line can extend
     * @return array of Strings that are the separated text lines
     * @see #getString
     * @see #stripBars
     */
    public static String[] wrapText( String s, Font f, int maxWidth )
    {
        return wrapText( s, f, maxWidth, 0, 0 );
    }

    /**
     * Wraps the given text string like {@link #wrapText(String, Font, int)};
     * the first <code>indentOn</code> lines are narrowed by
     * <code>indentSize</code> pixels.
     */
    public static String[] wrapText( String s, Font f, int maxWidth,
                                     int indentOn, int indentSize )
    {
        // s must not be null.
        char[] chars = s.toCharArray();
        int index = 0,
                prevWordWidth = 0,
                lineWidth = 0,
                i;
        // The character after a backslash skips the newline, escape, bar and whitespace/separator
        // checks, so an escaped space is not a break point.
        boolean ignoreNext = false;
        boolean isWS = false;
        boolean isSeparator = false;
        boolean hitWSWithNoEOL = false;
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        while ( true )
        {
            if ( index >= chars.length )
                break;

            int charWidth;
            // take the escaped character literally
            if ( ignoreNext )
                ignoreNext = false;
            // force a new line
            else if ( chars[ index ] == '\n' )
            {
                line.append( word );
                lines.addElement( line.toString() );
                line.delete( 0, line.length() );
                word.delete( 0, word.length() );
                lineWidth = prevWordWidth = 0;
                isWS = hitWSWithNoEOL = false;
                isSeparator = false;
                ++index;
                continue;
            }
            // escape the next character
            else if ( chars[ index ] == '\\' )
            {
                ignoreNext = true;
                ++index;
                continue;
            }
            // optional break point
            else if ( chars[ index ] == '|' )
            {
                // The hyphen's width is reserved because breaking at a bar appends '-'.
                charWidth = f.charWidth( '-' );
                if ( word.length() > 0 )
                {
                    // lines.size() is the index of the line being filled. With maxWidth 100,
                    // indentOn 2 and indentSize 20, lines 0 and 1 get 80 pixels and the rest 100.
                    int nextLineMaxWidth =
                            ( lines.size() >= indentOn ) ? maxWidth :
                            maxWidth - indentSize;

                    if ( ( lineWidth
                           + prevWordWidth
                           + charWidth )
                         <= nextLineMaxWidth )
                    {
                        line.append( word );
                        lineWidth += prevWordWidth;
                        word = word.delete( 0, word.length() );
                        prevWordWidth = 0;
                        // Remembers that the line ends at a bar break point, so a later overflow
                        // can break here with a hyphen.
                        hitWSWithNoEOL = true;
                    }
                    // word plus hyphen will not fit on line:
                    // break at the last break point
                    else if ( hitWSWithNoEOL )
                    {
                        line.append( '-' );
                        lines.addElement( line.toString() );
                        line.delete( 0, line.length() );
                        lineWidth = 0;
                        hitWSWithNoEOL = false;
                        // The index is not advanced, so the same bar is handled again on the new,
                        // empty line.
                        continue;
                    }
                }
                ++index;
                continue;
            }
            else
            {
                for ( i = 0; i < whitespaceChars.length; ++i )
                    if ( chars[ index ] == whitespaceChars[ i ] )
                    {
                        isWS = true;
                        break;
                    }
                for ( i = 0; i < separatorChars.length; ++i )
                    if ( chars[ index ] == separatorChars[ i ] )
                    {
                        isSeparator = true;
                        break;
                    }
            }
            charWidth = f.charWidth( chars[ index ] );
            int nextLineMaxWidth =
                    ( lines.size() >= indentOn ) ? maxWidth :
                    maxWidth - indentSize;

            if ( ( lineWidth + prevWordWidth + charWidth )
                 > nextLineMaxWidth )
            {
                // whitespace at the end of the line:
                // break here and drop the whitespace
                if ( isWS )
                {
                    line.append( word );
                    lines.addElement( line.toString() );
                    line.delete( 0, line.length() );
                    word.delete( 0, word.length() );
                    lineWidth = prevWordWidth = 0;

                    // The whitespace that overflowed is dropped, not carried to the next line.
                    ignoreNext = isWS = isSeparator = hitWSWithNoEOL = false;
                    ++index;
                    continue;
                }
                // break at the last break point with a hyphen
                else if ( hitWSWithNoEOL
                          && ( !isSeparator || ( word.length() > 0 ) ) )
                {
                    line.append( '-' );
                    lines.addElement( line.toString() );
                    line.delete( 0, line.length() );
                    lineWidth = 0;
                    hitWSWithNoEOL = false;
                    continue;
                }
                else
                {
                    nextLineMaxWidth =
                            ( lines.size() + 1 >= indentOn ) ? maxWidth :
                            maxWidth - indentSize;

                    // The pending word plus this character fits on a fresh line, so only the
                    // current line is flushed and the word carries over.
                    if ( ( prevWordWidth + charWidth ) <= nextLineMaxWidth )
                    {
                        // move the word to a new line
                        lines.addElement( line.toString() );
                        line.delete( 0, line.length() );
                        lineWidth = 0;
                    }
                    else
                    {
                        // word is larger than one line
                        if ( line.length() > 0 )
                        {
                            lines.addElement( line.toString() );
                            line.delete( 0, line.length() );
                            lineWidth = 0;
                        }

                        // A word too wide for any line is emitted on its own line, and the
                        // overflowing character starts a new word.
                        if ( word.length() > 0 )
                        {
                            line.append( word );
                            lines.addElement( line.toString() );
                            line.delete( 0, line.length() );
                            word.delete( 0, word.length() );
                            lineWidth = prevWordWidth = 0;
                        }
                    }
                }
            }
            word.append( chars[ index ] );
            prevWordWidth += f.charWidth( chars[ index ] );
            // Whitespace and separators end the word and stay at its end, so "well-known" can wrap
            // as "well-" and "known". Committing clears any pending bar break point.
            if ( isSeparator || isWS )
            {
                line.append( word );
                lineWidth += prevWordWidth;
                word.delete( 0, word.length() );
                prevWordWidth = 0;
                hitWSWithNoEOL =
                        isWS =
                        isSeparator = false;
            }
            ++index;
        }
        if ( ( line.length() + word.length() ) > 0 )
        {
            line.append( word );
            lines.addElement( line.toString() );
        }
        String[] stringArray = new String[ lines.size() ];
        for ( index = 0; index < stringArray.length; ++index )
        {
            String nextString;
            if ( ( nextString = ( String ) lines.elementAt( index ) ) != null )
                stringArray[ index ] = nextString.trim();
        }
        return stringArray;
    }
}
