package hg.util;

import hg.conf.Config;

import unnamed.HG;

/**
 * Tracks key states and dispatches key events.
 *
 * @see Config
 */
public final class KeyHandler
{
    /**
     * Set to 1 by reset and copied by update, so after either call both hold the same value.
     */
    private static int lastChanged;
    private static int changed;
    private static int keyState = 0;
    private static int pressedBits = 0;
    private static int blockedBits = 0;
    private static int newlyPressed = 0;
    private static int lastPressed = 0;

    public static void reset()
    {
        lastChanged = changed = 1;
    }

    /**
     * Processes the pending key states and dispatches press, hold and
     * release events to HG.  Each key uses three slots of the Config
     * state table: its flags, the time of its last press and the key
     * state bits it reacts to.  Processing stops at the first event that
     * was handled.
     */
    public static void update()
    {
        if ( lastChanged != changed )
            lastChanged = changed;

        lastPressed = newlyPressed;
        newlyPressed = 0;

        // Presses recorded by onKey since the last update join the held state here, so a press and
        // release within one interval are still seen once.
        keyState |= pressedBits;

        if ( 0 != blockedBits )
        {
            // Blocked keys no longer held are forgotten. A blocked key that was not pressed again
            // since the last update is then cleared from keyState, which is how a release from
            // onKey takes effect.
            blockedBits &= keyState;

            int cancelledBits = blockedBits & ~pressedBits;
            blockedBits &= ~cancelledBits;
            keyState &= ~cancelledBits;
        }
        pressedBits = 0;

        int state = keyState;

        // Config.stateFlags holds one triple per key, walked from the last key down; keyBit is the
        // triple index, e.g. i = 6 gives key bit 2.
        for ( int i = Config.stateFlags.length; ( i -= 3 ) >= 0; )
        {
            boolean triggered = false;
            int keyBit = i / 3;

            // A key counts as previously pressed only if it matched on the last update and is not
            // blocked, so blocked keys get no hold or release events.
            boolean wasPressed =
                ( ( lastPressed & ( 1 << keyBit ) ) != 0 )
                && ( 0 == ( blockedBits & ( 1 << keyBit ) ) );

            int conf = Config.stateFlags[ i ];

            int stateFlags;
            // The key matches when its state bits in the third slot overlap any bit of the current
            // state.
            if ( ( ( stateFlags = Config.stateFlags[ i + 2 ] ) & state ) != 0 )
            {
                newlyPressed |= ( 1 << keyBit );
                if ( wasPressed )
                {
                    // Key still held: only trigger an event if flag bit 2 is set.
                    if ( 0 != ( conf & 2 ) )
                        triggered = HG.handleKey( keyBit, false, true );
                }
                else
                {
                    boolean repeat = false;
                    int now = HG.totalTime;

                    // New press: with flag bit 4 set, it counts as a repeated
                    // press if the previous press of this key was at most
                    // 500ms ago and no other key was pressed in between.
                    if ( ( conf & 4 ) != 0 )
                    {
                        int last = Config.stateFlags[ i + 1 ];

                        if ( ( repeat = ( ( now - last ) <= 500 ) ) )
                        {
                            // Any later press of a key whose state bits do not overlap this key's
                            // cancels the repeat.
                            for ( int j = Config.stateFlags.length; ( j -= 3 ) >= 0; )
                                if ( Config.stateFlags[ j + 1 ] > last && 0 == ( Config.stateFlags[ j + 2 ] & stateFlags ) )
                                {
                                    repeat = false;
                                    break;
                                }
                        }
                    }

                    // Stored after the repeat check, so that check compares against the previous
                    // press.
                    Config.stateFlags[ i + 1 ] = now;

                    // Without flag bit 1, a fresh press triggers an event only when it is a
                    // repeat.
                    if ( ( ( conf & 1 ) != 0 ) || repeat )
                        triggered = HG.handleKey( keyBit, repeat, false );
                }
            }
            else if ( wasPressed )
                triggered = HG.keyReleased( keyBit );

            if ( triggered )
            {
                // Once an event is handled, every held key is blocked until pressed again, and the
                // remaining keys are not processed in this update.
                blockPressed();
                return;
            }
        }
    }

    /**
     * Records a keyPressed/keyReleased event for later processing by
     * {@link #update}.  Key codes not found in the Config key map are
     * ignored.
     *
     * @param keyCode the key code of the event
     * @param pressed true if keyCode was pressed, false if released
     * @see #update
     */
    public static void onKey( int keyCode, boolean pressed )
    {
        // keyCodeMap holds pairs with the key code in the even slot, searched from the end, so the
        // last matching pair wins; a match at index 6 gives key bit 3.
        int keyBit = Config.keyCodeMap.length;
        for ( ; ; )
        {
            if ( ( keyBit -= 2 ) < 0 )
            {
                keyBit = -1;
                break;
            }

            if ( Config.keyCodeMap[ keyBit ] == keyCode )
            {
                keyBit >>= 1;
                break;
            }
        }

        if ( keyBit != -1 )
        {
            if ( pressed )
            {
                // A new press blocks all keys that are currently held.

                blockPressed();
                changed = 1;
                // The new key's bit is added after blockPressed, so the press itself is blocked
                // only if the key was already held or pending.
                pressedBits |= ( 1 << keyBit );
            }
            else
            {
                // Mark the key as released.

                blockedBits |= ( 1 << keyBit );
            }
        }
    }

    public static void blockPressed()
    {
        blockedBits |= keyState | pressedBits;
    }

    public static String keyNames( int previousItem, int currentItem )
    {
        StringBuffer buf = null;

        int bits;
        // Slot 5 is the state bits of the triple for key bit 1.
        if ( ( bits = Config.stateFlags[ 5 ] ) != 0 )
        {
            for ( int i = 0; i < 32; ++i )
            {
                if ( 0 == ( bits & ( 1 << i ) ) )
                    continue;

                int keyCode;
                // The odd slot of pair i holds a string id passed to Language.getString; -1 means
                // the key has no name.
                if ( ( keyCode = Config.keyCodeMap[ ( i << 1 ) + 1 ] ) == -1 )
                    continue;

                ( null == buf ? buf = new StringBuffer() :
                  buf.append( ',' ).append( ' ' ) )
                  .append( Language.getString( keyCode ));
            }
        }

        return null == buf ? "" : buf.toString();
    }
}
