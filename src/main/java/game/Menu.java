/*
 * Drives a menu screen described by data. Screen definitions are read once from a resource into
 * per-screen byte records, and showScreen turns one record into a title, softkey commands and a
 * list of MenuItem objects, then changes particular screens in code and calls layout. layout
 * computes margins from the layout mode, asks each item for its height and derives itemTops.
 * Scrolling works on a single scrollPos, the content offset shown at the vertical centre of the
 * view, which updateScroll eases toward scrollTarget each tick while handleKey moves focus,
 * scrolls through tall items and fires commands. A history stack lets navigateTo and popScreen
 * return to earlier screens with their focus, and static painters draw the layered background,
 * frame, title, softkeys and a separate more-games screen held in one static instance configured
 * from application properties.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.HG;

public class Menu
{

  // menu keys
  private static final int KEY_UP         = 2;
  /**
   * Key codes compared against the key argument of handleKey; KEY_UP is also passed to setFocus as
   * the move direction.
   */
  private static final int KEY_DOWN       = 5;
  private static final int KEY_FIRE       = 6;
  private static final int KEY_SOFT_LEFT  = 7;
  private static final int KEY_SOFT_RIGHT = 8;

  // menu layout types
  private static final int MENU_LAYOUT_MODE_INGAME   = 3;
  /**
   * Values of layoutMode that layout and paintFrame treat specially; any other value, including
   * the 1 set by resetState, takes the default margins.
   */
  private static final int MENU_LAYOUT_MODE_INTRO    = 4;
  private static final int MENU_LAYOUT_MODE_CUTSCENE = 5;

  // screens
  private static final int SCREEN_ROOT    = 10;
  /**
   * Screen ids passed to showScreen; resolveLevel searches the history for SCREEN_ROOT, and
   * opening SCREEN_EXIT calls HG.exit.
   */
  private static final int SCREEN_CREDITS = 11;
  private static final int SCREEN_EXIT    = 18;

  // data
  public int screenId     = -1;
  /**
   * Set to 1 by resetState and then overwritten by the first byte of the screen record, so a
   * screen without data keeps the default layout.
   */
  public int layoutMode   = -1;
  public int screenParam  = -1;

  /**
   * Saved in history snapshots by showScreen and restored by popScreen alongside the screen id,
   * parameter and focus index.
   */
  private Object userData = null;

  /**
   * Set only through setTitle, which localizes it and clears wrappedLines; a non-null title also
   * pushes viewTop down in layout.
   */
  private String   title    = null;
  /**
   * Reset to true for every screen and set to false by layout for the in-game mode.
   */
  public boolean autoHeight = true;
  /**
   * Sum of all item heights, recomputed by computeItemOffsets; the scroll range runs from
   * viewHeight/2 to contentHeight - viewHeight/2.
   */
  private int contentHeight; // total item height

  /**
   * Top margin of the menu area; layout adds title and top-bar space to it, distributeSpare moves
   * it down when content is short, and paint skips items ending above it.
   */
  public int viewTop;
  /**
   * Serves as the left margin: layout derives the left edge contentY from it.
   */
  private int titleHeight;
  /**
   * Serves as the right margin: contentRight is the screen width minus this value minus 2.
   */
  private int softkeyHeight;
  /**
   * Bottom margin; layout sets it to 110 percent of the taller of images 242 and 244 unless the
   * in-game mode overrides it.
   */
  private int bottomBarHeight;
  /**
   * contentX holds the top edge of the item area (viewTop + 4) and contentY its left edge
   * (titleHeight + 2); paint and the text painters use them that way round.
   */
  public int contentX, contentY;
  /**
   * Right and bottom edges of the item area; paint clips items to contentBottom and stops once it
   * is passed.
   */
  public int contentRight, contentBottom;

  /**
   * Width of the item column, contentRight - contentY; each item's clipWidth is copied from it.
   */
  public int itemAreaWidth;
  /**
   * Height of the visible item area, contentBottom - contentX; half of it separates scrollPos from
   * the view top, and a third of it decides whether an unfocusable item counts as a focus stop.
   */
  public int viewHeight;

  /**
   * Softkey icon frames and command codes read from the screen record; a command code of -1 means
   * none, and the softkey then falls back to the focused item or to history.
   */
  private int leftIcon,  rightIcon, fireCmdCode;
  private int leftCmdCode, leftCmdArg, rightCmdCode, rightCmdArg, fireCmdArg;

  /**
   * False before the first setFocus and while a fling scroll runs; getFocusedItem returns null
   * then, and the next up or down key only restores focus.
   */
  private boolean hasFocus;
  /**
   * Index of the focused entry, or -1 when none is chosen; layout picks a default only while it is
   * -1.
   */
  private int focusIndex;
  /**
   * Value updateScroll eases scrollPos toward; handleKey steps it by 16 pixels before clamping it
   * through setScrollTarget.
   */
  private int scrollTarget;
  /**
   * Content offset shown at the vertical centre of the view: item i's screen top is contentX +
   * viewHeight/2 - scrollPos + itemTops[i].
   */
  public int scrollPos;
  /**
   * Makes layout run once per screen; relayout clears it to force a new pass, and setFocus only
   * records the index while it is false.
   */
  private boolean laidOut;

  /**
   * Backing array with spare capacity; only the first itemCount entries are items.
   */
  public MenuItem[] items;
  public int itemCount;
  /**
   * Prefix sums of item heights with itemCount + 1 entries, the last being contentHeight, so
   * itemTops[i + 1] is the bottom of item i.
   */
  private int[]        itemTops;

  // clip area of the item being painted
  public static int         clipX, clipY, markerY, clipWidth, clipHeight;

  /**
   * One record per screen id, built by loadScreenData and shared by all Menu instances; showScreen
   * indexes it directly by screen id.
   */
  private static byte[][] screenData = null;

  // speed optimization for text wrapping
  private static int[] textLayoutCache = null;
  /**
   * Tells paintText whether textLayoutCache still matches the current clip area; focus, scroll and
   * screen changes clear it so the next wrapped paint rebuilds the layout.
   */
  private static boolean textCached = false;

  /**
   * Converts the resource into records readItems can parse. On disk each entry is a length byte
   * followed by the type byte and its payload; the copy swaps those two bytes so a record reads
   * type, length, then length - 3 four-byte ints. A length of 6, for example, carries three ints,
   * matching a softkey entry. showScreen reads the first byte of each screen as the layout mode
   * and the second as the entry count.
   */
  public static void loadScreenData()
  {
    // Loading happens once; later calls return immediately even if the first attempt stopped part
    // way.
    if( screenData != null )
    {
      return;
    }

    DataInputStream in = null;

    try
    {
      // read screen data from file
      in = new DataInputStream( Draw.openResource("/mt") );
      // The first byte gives the number of screens, at most 127 since readByte is signed; screen
      // ids index this array directly.
      screenData = new byte[in.readByte()][];
      for( int i = 0; i < screenData.length; i++ )
      {
        byte id = in.readByte();
        byte ic = in.readByte();
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        bOut.write( id );
        bOut.write( ic );
        // Entries are numbered from 1 to ic, so exactly ic entries are copied.
        for( int j = 1; j <= ic; j++ )
        {
          byte code = in.readByte();
          bOut.write( in.read() );
          bOut.write( code );
          // Copies length - 3 ints as raw bytes; a length of 3 or less copies none.
          for( int k = 3; k < code; k++ )
          {
            bOut.write( in.read() );
            bOut.write( in.read() );
            bOut.write( in.read() );
            bOut.write( in.read() );
          }
        }
        byte[] dta = bOut.toByteArray();
        screenData[i] = dta;
      }
    }
    catch( Throwable e )
    {
      // A read failure is only logged; screens not yet reached stay null, and showScreen builds
      // those without data.
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // If the resource could not be opened, in is still null and the resulting exception is
        // swallowed by the empty catch below.
        in.close();
      }
      catch( Throwable e )
      {
      }
    }
  }

  // -------------------------------------------------------------------------

  public Menu()
  {
    resetState();
  }

  /**
   * Builds and lays out the given screen without recording history, since there is no current
   * screen yet.
   */
  public Menu(int i)
  {
    showScreen(i,-1,false);
  }

  /**
   * Returns the menu to an empty, unlaid state before a new screen is parsed; the shared text
   * cache is cleared because the old clip areas no longer apply.
   */
  private void resetState()
  {
    // clear data and state
    setTitle( null );

    viewTop      = 0;
    titleHeight  = 0;
    softkeyHeight = 0;
    bottomBarHeight = 0;

    itemAreaWidth = viewHeight = 0;
    canScrollDown = canScrollUp = false;

    leftIcon = rightIcon  = 0;
    leftCmdCode = rightCmdCode = fireCmdCode = -1;
    leftCmdArg = rightCmdArg = fireCmdArg = -1;

    focusIndex = -1;
    scrollTarget = scrollPos = 0;
    layoutMode  = 1;
    autoHeight    = true;

    laidOut = false;
    itemCount = 0;
    itemTops = null;
    // Starts with room for 8 items; addItem and insertItem grow the array by 4 at a time.
    items = new MenuItem[8];

    textCached = false;
  }

  /**
   * Default side margin, also used by paintFrame to offset the frame box.
   */
  private static final int MENU_BAR_HEIGHT = 3;

  /**
   * Computes margins from layoutMode, derives the item area, lets each item size itself and stacks
   * them, then picks a default focus and snaps the scroll. It does nothing once laidOut is set, so
   * changes to items or sizes go through relayout. In the default mode with a 12-pixel title font,
   * image 0 20 pixels high, a 240x320 screen and a 22-pixel bottom bar, viewTop is 39, contentX
   * 43, contentY 5, itemAreaWidth 230 and viewHeight 255.
   */
  public void layout()
  {
    if( !laidOut )
    {
      // Sized before items are measured so computeItemOffsets can also store the total after the
      // last item.
      itemTops = new int[itemCount + 1];
      contentHeight = 0;

      Menu m = this;

      // reset layout data
      m.viewTop         = 5;
      m.bottomBarHeight = Math.max( Draw.imageHeight( 242 ),
                                    Draw.imageHeight( 244 ) );
      // Scales by 11/10 with truncating integer division: 20 becomes 22, 25 becomes 27.
      m.bottomBarHeight *= 11;
      m.bottomBarHeight /= 10;

      int h = Draw.imageHeight( 0 );

      // adjust layout according to menu type
      switch( m.layoutMode )
      {
        case MENU_LAYOUT_MODE_INGAME:
          {
            m.softkeyHeight = m.titleHeight = 15;
            // In-game menus reserve a quarter of the screen above and below, 80 pixels each on a
            // 320-pixel screen, with 15-pixel side margins.
            m.viewTop         = m.bottomBarHeight = Draw.screenHeight / 4;
            m.autoHeight      = false;
          }
          break;

        case MENU_LAYOUT_MODE_INTRO:
          {
            // title is drawn inside menu, no reserved space
            m.softkeyHeight = m.titleHeight = ( Draw.imageWidth( 260 ) * 15 ) / 10;
            if(title != null) {
              m.viewTop       += (Draw.fontHeight( 0 )+1);
            }
            m.viewTop         += 5;
          }
          break;

        case MENU_LAYOUT_MODE_CUTSCENE:
          {
            if(title != null) {
              m.viewTop       += (Draw.fontHeight( 0 )+1);
            }
            m.softkeyHeight = m.titleHeight = ( Draw.imageWidth( 260 ) * 15 ) / 10;
            // Unlike the intro mode, room for image 0 plus 3 pixels is kept above the items.
            m.viewTop         += h + 3;
          }
          break;

        default:
          {
            // Default menus leave room for the image 0 top bar and an optional title line, with
            // 3-pixel side margins.
            m.softkeyHeight = MENU_BAR_HEIGHT;
            m.titleHeight  = MENU_BAR_HEIGHT;
            if(title != null) {
              m.viewTop       += (Draw.fontHeight( 0 )+1);
            }
            m.viewTop         += h + 1;
          }
          break;
      }

      // calculate content bounds
      contentX      = viewTop + 4;
      contentY      = titleHeight + 2;
      contentRight  = Draw.screenWidth - softkeyHeight - 2;
      contentBottom = Draw.screenHeight - bottomBarHeight;

      itemAreaWidth = contentRight - contentY;
      viewHeight    = contentBottom - contentX;

      // layout items
      for( int i = 0; i < itemCount; i++ )
      {
        // Each item gets its menu before its layout call, since it sizes itself against this
        // menu's item area.
        items[i].menu = this;
        items[i].layout();
      }

      // Has to follow the item layouts, because tops are sums of the heights they produce.
      computeItemOffsets();

      // Only the down indicator is set here; updateScroll recomputes both indicators every tick.
      if( contentHeight > viewHeight )
      {
        canScrollDown = true;
        canScrollUp = false;
      }

      // center content vertically on some screens
      switch( layoutMode )
      {
        case MENU_LAYOUT_MODE_INGAME:
          // Shrinks the view to the content and centres it inside the old view; see
          // distributeSpare.
          m.distributeSpare( 2 );
          break;
      }

      switch( m.screenId )
      {
        case 16:
          // Screen 16 is centred the same way; if the in-game mode already centred it, no spare
          // remains and this call changes nothing.
          m.distributeSpare( 2 );
          break;
      }

      // Set before the setFocus below, which only lays out items and scrolls once the menu counts
      // as laid out.
      laidOut = true;

      // set default focus item
      if( focusIndex == -1)
      {
        // Focus starts on the first focus stop, or on the item at which a third of the view is
        // filled.
        m.setFocus( m.findFirstVisibleItem(), -1 );
      }

      // Clamps the target left by setFocus, then copies it to scrollPos so a new screen appears
      // without an easing animation.
      m.setScrollTarget( m.scrollTarget );
      m.scrollPos = m.scrollTarget;
    }
  }

  /**
   * Lays the menu out again while keeping focus and scroll position, for changes that alter item
   * or screen sizes. With focus held, setFocus re-applies it so the item is laid out in its
   * focused form; without, the saved fields overwrite whatever default focus layout chose.
   */
  public final void relayout()
  {
    boolean f = hasFocus;
    int fi = focusIndex;
    int sp = scrollPos;

    laidOut = false;
    layout();
    if(f) {
      setFocus(fi,-1);
    } else {
      hasFocus = f;
      focusIndex = fi;
    }
    // Restored after setFocus so the view does not jump; updateScroll then eases toward the new
    // target.
    scrollPos = sp;

    // clear wrap cache
    wrappedLines = null;
  }

  /**
   * Shrinks viewHeight to content plus 3 pixels and moves the top and bottom edges inward by half
   * of the removed height each, centring the block. A 255-pixel view with 100 pixels of content
   * loses 152: viewHeight becomes 103, contentX and viewTop grow by 76, contentBottom and
   * bottomBarHeight drop by 76. Nothing changes when content nearly fills the view.
   */
  private void distributeSpare( int direction )
  {
    if( contentHeight + 3 < viewHeight )
    {
      int spare = viewHeight - contentHeight - 3;
      viewHeight -= spare;

      spare /= 2;
      contentX += spare;
      viewTop += spare;
      contentBottom -= spare;
      bottomBarHeight -= spare;
    }
  }

  // -------------------------------------------------------------------------

  public final void openDefault()
  {
    showScreen( SCREEN_ROOT, -1, false );
  }

  /**
   * Opens a screen and records the current one so popScreen or the right softkey can return to it.
   */
  public final void navigateTo( int screenId, int param )
  {
    showScreen(screenId,param,true);
  }

  /**
   * Snapshots of earlier screens, each an Object array of screen id, parameter, focus index and
   * userData; created on first use.
   */
  private Stack history = null;

  /**
   * Replaces the current screen: optionally snapshots it, resets state, parses the screen record,
   * adds the more-games entry and per-screen changes, then lays out. Any exception, for instance
   * from an id outside screenData or a malformed record, ends the method silently, so layout may
   * not have run.
   */
  public final void showScreen( int screenId, int screenParam, boolean useHistory )
  {
    try
    {
      int currentId = this.screenId;
      // Nothing is saved for the first screen, whose id is still -1.
      if(useHistory && currentId != -1)
      {
        if(history == null) {
          history = new Stack();
        }
        // push state snapshot to history
        history.push(new Object[]{ new Integer(this.screenId),
                                   new Integer(this.screenParam),
                                   new Integer(this.focusIndex),
                                   this.userData, });
      }
      resetState();
      this.screenId = screenId;
      this.screenParam = screenParam;

      if( screenId != -1 && screenData[screenId] != null )
      {
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( screenData[screenId] ) );

        // read menu layout
        layoutMode = in.readByte();

        // read items
        readItems( this, in );
      }

      Menu mnu = this;

      // insert more games entry
      if( Menu.moreGames != null )
      {
          az mg = Menu.moreGames;
          Menu m = mnu;
          // The entry appears only when more-games setup did not fail and found either a url or at
          // least one game.
          if( m != null && mg.state != -1 && ( mg.url != null || mg.gameCount != 0 ) )
          {
              switch( m.screenId )
              {
                  case SCREEN_ROOT:
                      int index = 0;
                      // Placed third when the root screen already has items, otherwise first; the
                      // command code depends on whether setup ended with state 0.
                      if( m.itemCount > 0 ) index = 2;
                      if( mg.state == 0 )
                      {
                          m.insertItem( new ScreenLink( mg.name, 24577 ),
                                  index );
                      }
                      else
                      {
                          m.insertItem( new ScreenLink( mg.name, 24578 ),
                                  index );
                      }
                      break;
              }
          }
      }

      switch( screenId )
      {
        case 1:
          // copyright year and version
          mnu.insertItem( new LabelItem( "(c) " + "09-12-2010 11:15:15".substring( 6, 10 ) ), 0 );
          mnu.insertItem( new LabelItem( ((MIDlet) HG.instance).getAppProperty( "MIDlet-Version" ) ), 6 );
          break;

        case SCREEN_ROOT:
          {
            // Any nonzero flag is set to 1 when the root screen opens.
            if(Draw.getFlag() != 0) Draw.setFlag(1);

            //touch mode option, disable some items in main menu
            if(Settings.isTouchMode()) {
              ListItem li = null;
              // Only applies when the first item is a ListItem; otherwise touch mode leaves the
              // root screen unchanged here.
              if(mnu.items[0] instanceof ListItem) {
                li = (ListItem)mnu.items[0];
                li.setLabel(Draw.getString(117));
                li.setValues(3, -100);
              }
            }
            // Receives the menu after the more-games entry and touch-mode changes are applied.
            RootScreen.setup(mnu);
          }
          break;

        case SCREEN_CREDITS:
          if(!Settings.isTouchMode()) {
            // Drops the fourth item unless touch mode is on.
            mnu.removeItem(3);
          }
          break;

        case SCREEN_EXIT:
          // Opening this screen id calls HG.exit.
          HG.exit();
          break;

      }

      // Runs for each new screen because resetState cleared laidOut.
      layout();

    }
    catch( Exception e )
    {
      // ignore
    }
  }

  /**
   * Restores the most recent snapshot, or hands control to HG.goBack when history is empty. The
   * restored screen is rebuilt from its record without pushing history, then focus and userData
   * are reapplied.
   */
  public final void popScreen()
  {
    if( history != null && history.size( ) > 0 )
    {
      Object[] screenState = (Object[]) history.pop( );
      showScreen(  ((Integer)screenState[0]).intValue( ),
                   ((Integer)screenState[1]).intValue( ),
                   false );
      // Called after showScreen has laid the screen out, so the saved index is clamped and
      // scrolled to as usual.
      setFocus( ((Integer)screenState[2]).intValue( ), -1 );
      this.userData = screenState[3];

      // set instant scroll from old position
      scrollPos = scrollTarget;

      return;
    }

    HG.goBack();
  }

  /**
   * Decides both whether the right softkey pops and whether paintSoftKeys shows icon 5.
   */
  private boolean hasHistory() {
    if( history != null && history.size( ) > 0 ) {
      return true;
    }
    return false;
  }

  /**
   * Only empties the stack; the current screen stays as it is.
   */
  public final void clearHistory()
  {
    if(history != null) {
      history.removeAllElements();
    }
  }

  // ---------------------------------------------------------------------

  private void setTitle( String title )
  {
    // Any title change invalidates the wrapped title lines paintFrame keeps.
    this.title = Draw.localize( title );
    wrappedLines = null;
  }

  /**
   * Appends without touching layout; on a laid-out menu the new item is not positioned until
   * relayout.
   */
  public final void addItem( MenuItem item )
  {
    if( itemCount >= items.length)
    {
      MenuItem[] tmpItems = new MenuItem[items.length + 4];
      System.arraycopy( items, 0, tmpItems, 0, items.length );
      items = tmpItems;
    }

    items[itemCount] = item;
    itemCount++;
  }

  /**
   * Shifts items at index and above up by one; index may be 0 to itemCount, where itemCount
   * appends.
   */
  public final void insertItem( MenuItem item, int index )
  {
    if( itemCount >= items.length)
    {
      MenuItem[] tmpItems = new MenuItem[items.length + 4];
      System.arraycopy( items, 0, tmpItems, 0, items.length );
      items = tmpItems;
    }

    // itemCount is incremented in the loop header, so the copy starts from the new last slot.
    for( int i = itemCount++ ; i > index; i-- )
    {
      items[i] = items[i - 1];
    }
    items[index] = item;
  }

  /**
   * Shifts later items down over index i and shrinks itemCount by one; i must be below itemCount.
   */
  private void removeItem( int i )
  {
    for( itemCount--; i < itemCount; i++ )
    {
      items[i] = items[i + 1];
    }
  }

  public final MenuItem getItem( int i )
  {
    return items[i];
  }

  /**
   * Returns null while focus is dropped by scrolling or before any focus is set.
   */
  public final MenuItem getFocusedItem()
  {
    if( hasFocus && focusIndex >= 0 && focusIndex < items.length )
    {
      return items[focusIndex];
    }
    return null;
  }

  // -------------------------------------------------------------------------

  private boolean isFocusStop( int i )
  {
    // Focusable items stop focus, and so does any item taller than a third of the view so its
    // content can be scrolled through; with viewHeight 255 that means taller than 85 pixels.
    return items[i].focusable || items[i].height > (viewHeight/3);
  }

  /**
   * Returns the first focus stop, or the first item at which the running height passes a third of
   * the view, so short leading labels are skipped; with three 30-pixel labels and viewHeight 255
   * it returns index 2 at a running height of 90. It returns 0 when neither happens.
   */
  private int findFirstVisibleItem()
  {
    int rel = 0;
    for( int i = 0; i < itemCount; i++ )
    {
      rel += items[i].height;
      if( isFocusStop(i) || rel > viewHeight/3 )
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Shifts the item's span into view coordinates, where 0 is the view top, and tests it against
   * 0..viewHeight; partly visible items count.
   */
  private boolean isItemOnScreen( int i )
  {
    // checks relative item bounds vs. current scroll point
    if( i >= 0 && i < itemCount )
    {
      int top = itemTops[i] + (viewHeight/2) - scrollPos;
      if( top + items[i].height > 0 && top < viewHeight )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Moves focus to index i, clamped between the first and last usable items found from each end by
   * the third-of-view rule, then re-lays out the old and new items and adjusts the scroll target.
   * An i of -1 skips clamping and leaves no focused item; dir is only compared with KEY_UP. Before
   * layout only the index is stored.
   */
  private void setFocus( int i, int dir )
  {
    if( itemCount <= 0 || i >= itemCount )
    {
      return;
    }

    // adjust index according to UI boundaries
    int firstItem = findFirstVisibleItem();

    int rel = 0;
    int lastItem = itemCount - 1;
    // Mirror of findFirstVisibleItem from the bottom: the last focus stop, or the item where the
    // running height from the end passes a third of the view.
    for( int j = lastItem; j >= 0; j-- )
    {
      rel += items[j].height;
      if( isFocusStop(j) || rel > viewHeight / 3 )
      {
        lastItem = j;
        break;
      }
    }

    if( i != -1 )
    {
      if(i < firstItem) {
        i = firstItem;
      }
      if(i >= lastItem) {
        i = lastItem;
      }
    }

    if( !laidOut )
    {
      // can not calculate until laid out
      focusIndex = i;
      return;
    }

    // Both item references are taken before focusIndex changes so both can be laid out again.
    MenuItem oldItem = (focusIndex!=-1) ? items[focusIndex] : null;
    MenuItem newItem = (i!=-1) ? items[i] : null;

    int old = focusIndex;
    focusIndex = i;

    // Refocusing the same item only re-lays out when focus had been dropped by scrolling.
    if( old != i ||  !hasFocus )
    {
      hasFocus = true;

      // re layout previous and new focus items
      if( oldItem != null )
      {
        oldItem.layout();
      }
      if( newItem != null )
      {
        newItem.layout();
      }

      // recompute relative offsets, since height of focused item may change
      computeItemOffsets();
    }

    // adjust scroll to center focus item
    if( newItem != null )
    {
      if( newItem.focusable )
      {
        // Centres a focusable item: itemTops[i] 200 and height 40 give a target of 220.
        setScrollTarget( itemTops[i] + (newItem.height/2) );
      }
      else
      {
        if( oldItem != null && oldItem.focusable )
        {
          // A tall unfocusable item reached from a focusable one puts its top at the view centre.
          setScrollTarget( itemTops[i] );

          // Moving up from the item just below instead targets the tall item's bottom, showing the
          // part next to the previous focus; itemTops 200 and height 120 give 320.
          if( old == i + 1 && dir == KEY_UP)
          {
            setScrollTarget( scrollTarget + newItem.height );
          }
        }
      }
    }

    // Clip areas move with the scroll, so the shared wrapped-text layout must be rebuilt.
    textCached = false;
  }

  /**
   * Picks a focus after a scroll dropped it: the old item if still partly on screen, then the
   * first usable item, then the bottom-most item spanning scrollPos, else item 0.
   */
  private void focusVisibleItem()
  {
    if(focusIndex != -1 && isItemOnScreen(focusIndex) ) {
        setFocus( focusIndex, -1);
      return;
    }

    // check if first entry is visible
    int item = findFirstVisibleItem();
    if( isItemOnScreen(item) ) {
      setFocus(item,-1);
      return;
    }

    // try to find an item at the scroll point, bottom-most first
    for( int i = itemCount; --i >= 0; )
    {
      // Scanning from the end means the lower of two items meeting exactly at scrollPos wins.
      int top = itemTops[i];
      int bottom = top + items[i].height;
      if(top <= scrollPos && bottom >= scrollPos) {
        setFocus(i,-1);
        return;
      }
    }

    // no good, default to first item
    setFocus( 0, -1 );
  }

  /**
   * Out-of-range indexes, including -1 from a menu without focus, report false.
   */
  private boolean isItemSelectable( int i )
  {
    if( i >= 0 && i < itemCount )
    {
      return items[i].isSelectable();
    }
    return false;
  }

  /**
   * Clamps to the scroll range, upper bound first, so when content is shorter than the view the
   * lower bound viewHeight/2 wins and content starts at the top: viewHeight 103 with 100 pixels of
   * content gives 51 rather than 49.
   */
  private void setScrollTarget( int val )
  {
    scrollTarget = val;
    if( scrollTarget > contentHeight - (viewHeight/2) )
    {
      scrollTarget = contentHeight - (viewHeight/2);
    }
    if( scrollTarget < viewHeight/2 )
    {
      scrollTarget = viewHeight/2;
    }
  }

  // --- scrolling speed control ------------------------------------------------------------------------------------

  private int scrollVelocity;
  /**
   * True while the eased scroll has not reached its target; paintText uses its single-line path
   * meanwhile instead of the wrapped cache.
   */
  private boolean animating;
  private boolean canScrollDown;
  private boolean canScrollUp;

  /**
   * Called once per tick. A nonzero velocity moves scrollPos directly and decays; otherwise
   * scrollPos eases toward scrollTarget by half the remaining distance. Both paths then refresh
   * the up and down indicators.
   */
  public final void updateScroll()
  {
    Menu m = this;
    if( m.scrollVelocity != 0 )
    {
      m.scrollPos += m.scrollVelocity;

      // apply drag
      m.scrollVelocity <<= 3;
      // Multiplying by 8 then dividing by 10 keeps 80 percent per tick with truncation: 10 becomes
      // 8, 6, 4, 3, 2, 1 and then 0, which ends the fling.
      m.scrollVelocity /= 10;

      // limit scrolling within boundaries
      if( m.scrollPos > m.contentHeight - (m.viewHeight/2) )
      {
        m.scrollPos = m.contentHeight - (m.viewHeight/2);
        m.scrollVelocity = 0;
      }

      if( m.scrollPos < (m.viewHeight/2) )
      {
        m.scrollPos = (m.viewHeight/2);
        m.scrollVelocity = 0;
      }

      // clear focus while scrolling
      if( hasFocus && m.scrollVelocity != 0 )
      {
        // The focused item is laid out again and offsets recomputed before hasFocus is cleared,
        // since its height feeds the item offsets.
        MenuItem item = m.getFocusedItem();
        if(item != null) {
          item.layout();
          computeItemOffsets();
        }
        hasFocus = false;
      }

      // Keeps the target on the flung position so the easing path does not pull the view back
      // afterward.
      m.scrollTarget = m.scrollPos;
      textCached = false;
    }
    else
    {
      // move item to target position
      int dist = m.scrollTarget;

      // adjust for oscillation
      if( m.scrollPos - dist == 1 )
      {
        m.scrollPos--;
      }
      if( m.scrollPos - dist == -1 )
      {
        m.scrollPos++;
      }

      m.scrollPos += ( dist - m.scrollPos )/2;

      animating = (m.scrollPos != m.scrollTarget);
      if( animating )
      {
        textCached = false;
      }
    }

    // update scrolling indicators
    canScrollUp = canScrollDown = true;
    // Up is available only above the top clamp; down only below the bottom clamp and when content
    // is taller than the view.
    if( scrollPos <= viewHeight/2 )
    {
      canScrollUp = false;
    }
    if( scrollPos >= contentHeight - (viewHeight/2) || viewHeight > contentHeight )
    {
      canScrollDown = false;
    }

  }

  // -----------------------------------------------------------------------

  private void computeItemOffsets()
  {
    // Null slots are skipped and keep their old top; heights 30, 40 and 50 give tops 0, 30 and 70
    // with a final entry of 120.
    contentHeight = 0;
    for( int i = 0; i < itemCount; i++ )
    {
      MenuItem item = items[i];
      if( item != null )
      {
        itemTops[i] = contentHeight;
        contentHeight += item.height;
      }
    }

    // total height below last item
    itemTops[itemCount] = contentHeight;
  }

  // -----------------------------------------------------------------------


  public void paint( Graphics g )
  {
    // Screen top of item 0; with scrollPos at its minimum of viewHeight/2 this is exactly
    // contentX.
    int y = contentX + (viewHeight/2) - scrollPos;

    // persist clipArea
    int lastClipX = g.getClipX();
    int lastClipY = g.getClipY();
    int lastClipWidth = g.getClipWidth();
    int lastClipHeight = g.getClipHeight();

    for( int i = 0; i < itemCount; i++ )
    {
      MenuItem item = items[i];

      // cull items outside view
      int height = item.height;
      // Items ending at or above viewTop are not drawn, but their height still advances y.
      if( y + height > viewTop )
      {
        // set item clip area and position
        clipX = contentY;
        // The static clip fields describe this item's box for its draw method and for paintText
        // and paintLinesRange, which read them.
        clipY = y;
        // The item's vertical centre, where paintText anchors single-line text.
        markerY = y + (height / 2 );
        clipWidth = itemAreaWidth;
        clipHeight = height;

        // clip rect enforcing
        int optimalX = clipX;
        int optimalY = clipY;
        int optimalWidth = clipWidth;
        int optimalHeight = clipHeight;

        // Trims the clip to the item area so items straddling the top or bottom edge are cut,
        // while the item still draws at its unclipped y.
        if(optimalY < contentX) {
          int overlap = contentX - clipY;
          optimalY = contentX;
          optimalHeight -= overlap;
        }

        if(optimalY + optimalHeight > contentBottom) {
          int overlap = (optimalY + optimalHeight) - contentBottom;
          optimalHeight -= overlap;
        }

        // clipRect intersects with the caller's clip, which is restored after each item.
        g.clipRect( optimalX, optimalY, optimalWidth, optimalHeight );

        // paint item
        item.draw(g);

        // restore clipArea
        g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
      }

      // y now marks the next item's top; once it passes contentBottom the loop ends, since later
      // items start even lower.
      y += height;

      // abort when no more menu items fit on screen
      if( y > contentBottom )
      {
        break;
      }
    }
  }

  // -----------------------------------------------------------------------


  public boolean handleKey( int key, boolean handle, boolean doAction )
  {
    // Returns true when the key wrapped focus around, fired a command, hit a selectable item or
    // popped history; plain focus moves and scrolling return false. With doAction true, up and
    // down keep focus on focusable items and clamp at the ends of a tall item instead of wrapping,
    // and fire does nothing.
    MenuItem item = getFocusedItem();
    boolean consumed = false;
    if( item != null )
    {
      consumed = false;
    }

    switch( key )
    {
      case KEY_UP:
      {
        // The first up or down after a fling only restores focus and is reported as not consumed.
        if(!hasFocus) {
          focusVisibleItem();
          return false;
        }

        // clear text cache from used page
        textCached = false;

        if( itemCount == 0 )
        {
          return false;
        }

        // Focusable items move focus to the previous stop; tall unfocusable items scroll by 16
        // pixels instead.
        if( items[focusIndex].focusable )
        {
          if(!doAction)
          {
            // assign previous focus-able item
            int newIndex = focusIndex - 1;
            if( newIndex >= 0 )
            {
              int start = newIndex;
              // Searches back for a focus stop; if none exists above, the directly preceding item
              // is used.
              for(newIndex = start; newIndex >= 0; newIndex--)
              {
                if(isFocusStop(newIndex)) {
                  break;
                }
              }

              // not found, use start
              if(newIndex < 0) {
                newIndex = start;
              }
            }
            // Moving above the first usable item wraps to the last item, which setFocus lowers to
            // the last usable one, and counts as consumed.
            if( newIndex < 0 || newIndex < findFirstVisibleItem() )
            {
              newIndex = itemCount - 1;
              consumed = true;
            }
            setFocus( newIndex, key );
          }
        }
        else
        {
          // scroll within a non focus-able item
          scrollTarget -= 16;
          // Passing the item's top or the top of the scroll range moves to the previous item when
          // one is usable; otherwise it wraps to the last item, or with doAction clamps to the
          // top.
          if( scrollTarget < itemTops[focusIndex] ||
              scrollTarget < viewHeight/2 )
          {
            // can not move focus-point up, jump to previous item
            if( focusIndex > 0 &&
                focusIndex > findFirstVisibleItem())
            {
              setFocus( focusIndex - 1, key );
            }
            else
            {
              if(!doAction)
              {
                setFocus( itemCount - 1, key );
                consumed = true;
              } else {
                setScrollTarget(viewHeight / 2);
              }
            }
          }
          // Re-clamps whichever target the branch above produced.
          setScrollTarget( scrollTarget );
        }
      }
      break;

      case KEY_DOWN:
      {
        if(!hasFocus) {
          focusVisibleItem();
          return false;
        }

        // clear text cache from used page
        textCached = false;

        if( itemCount == 0 )
        {
          return false;
        }

        if( items[focusIndex].focusable )
        {
          if(!doAction)
          {
            // assign next focus-able item
            int newIndex = focusIndex + 1;
            if( newIndex < itemCount )
            {
              int start = newIndex;
              for(newIndex = start; newIndex < itemCount; newIndex++)
              {
                if(isFocusStop(newIndex)) {
                  break;
                }
              }

              // not found, use start
              if(newIndex >= itemCount) {
                newIndex = start;
              }
            }
            // Moving past the last item wraps to index 0, which setFocus then raises to the first
            // usable item.
            if( newIndex >= itemCount )
            {
              newIndex = 0;
              consumed = true;
            }
            setFocus( newIndex, key );
          }
        }
        else
        {
          // scroll within a non focus-able item
          scrollTarget += 16;
          // itemTops has itemCount + 1 entries, so reading the bottom of the last item stays in
          // range.
          if( scrollTarget >= itemTops[focusIndex+1] ||
              scrollTarget > contentHeight - (viewHeight/2))
          {
            // can not move focus-point down, jump to next item
            if( focusIndex < itemCount - 1 )
            {
              setFocus( focusIndex + 1, key );
            }
            else
            {
              if(!doAction)
              {
                setFocus( 0, key );
                consumed = true;
              } else {
                setScrollTarget(contentHeight - (viewHeight/2));
              }
            }
          }
          setScrollTarget( scrollTarget );
        }
      }
      break;

      case KEY_FIRE:
      {
        // A screen-level fire command takes priority over the focused item.
        if( fireCmdCode != -1 && !doAction )
        {
          HG.fire(fireCmdCode, fireCmdArg);
          consumed = true;
        }
        else
        {
          if( itemCount != 0 && !doAction )
          {
            // Reports whether the focused item is selectable; an empty menu leaves the key
            // unconsumed.
            consumed = isItemSelectable( focusIndex );
          }
        }
      }
      break;

      case KEY_SOFT_LEFT:
        {
        if( leftCmdCode != -1 )
        {
          HG.fire(leftCmdCode, leftCmdArg);
          consumed = true;
        }
        if( !consumed )
        {
          // Without a left command, the left softkey acts on the focused item, or on nothing while
          // focus is dropped.
          consumed = isItemSelectable( hasFocus ? focusIndex : -1);
        }
        }
      break;

      case KEY_SOFT_RIGHT:
        {
        if( rightCmdCode != -1 )
        {
          HG.fire(rightCmdCode, rightCmdArg);
          consumed = true;
        }

        // Without a right command, the right softkey goes back through history; on the first
        // screen it is not consumed.
        if( !consumed && hasHistory()) {
          consumed = true;
          popScreen();
        }
        }
      break;
    }

    return consumed;
  }

  // -----------------------------------------------------------------------

  public final void paintText( Graphics g, String text, int fontType, int anchor, int effect, int color, int outlineColor, boolean wrap )
  {
    // Wrapped text uses the shared cached layout only when this menu is current and not easing,
    // because the cache belongs to one clip area; otherwise text is drawn as a single line centred
    // on markerY. Both paths draw with font 3.
    if( wrap && !animating && HG.currentMenu() == this)
    {
      // The cache is rebuilt once after each invalidation and reused on later frames.
      if(!textCached) {
        textCached = true;
        textLayoutCache = Draw.wrapText( textLayoutCache,
                                         text, 3,
                                         clipX, clipY, clipWidth, clipHeight,
                                         anchor, effect, color, outlineColor);
      }
      Draw.drawWrapped( g, textLayoutCache, text, 3 );
      Draw.clearClip( g );
      return;
    }

    // make sure text will not overlap next one
    g.setClip( clipX, contentX, clipWidth, viewHeight);

    int x = clipX, y = markerY;
    if( (anchor & Graphics.LEFT) == 0 )
    {
      // verify that text does not exceed item boundaries
      int fw = Draw.measureText( text, Draw.getFont( 3 ) );
      // Only text narrower than the item is moved to the right edge or centre; clipX 5, clipWidth
      // 230 and a centred anchor give x 120.
      if( fw < clipWidth )
      {
        if( (anchor & Graphics.RIGHT) != 0) {
          x += clipWidth;
        } else if( (anchor & Graphics.HCENTER) != 0) {
          x += clipWidth/2;
        }
      }
      else
      {
        // left align when text exceeds boundary
        anchor &= ~(Graphics.RIGHT|Graphics.HCENTER);
        anchor |= Graphics.LEFT;
      }
    }

    Draw.drawText( g, x, y, text, 3, anchor, effect, color, outlineColor);
  }

  /**
   * Draws every line; see paintLinesRange.
   */
  public final void paintLines( Graphics g, String[] text, int fontType, int anchor, int effect, int color, int outlineColor )
  {
    paintLinesRange( g, text, 0, text.length, fontType, anchor, effect, color, outlineColor );
  }

  /**
   * Draws lines from the item's top at clipY, one font height apart, aligned by anchor within the
   * item width. Lines whose bottom is above the item area are skipped but still take space, and
   * drawing stops once past contentBottom.
   */
  public final void paintLinesRange( Graphics g, String[] text, int start, int count, int fontType, int anchor, int effect, int color, int outlineColor )
  {

    int h = Draw.fontHeight( fontType );
    // count becomes the end index, clamped to the array length below; a start beyond the end draws
    // nothing.
    count += start;

    int x = clipX;
    int y = clipY;

    // alignment
    if( (anchor & Graphics.HCENTER) != 0) {
      x += clipWidth / 2;
    } else if( (anchor & Graphics.RIGHT) != 0) {
      x += clipWidth;
    }

    // limit to valid range
    if( count > text.length )
    {
      count = text.length;
    }

    for( int i = start; i < count; i++ )
    {
      if( (y + h) > contentX )
      {
        Draw.drawText( g, x, y, text[i], fontType, anchor, effect, color, outlineColor );
      }
      y += h;
      if(y > contentBottom) {
        break;
      }
    }
  }

  // -----------------------------------------------------------------------

  private static void readItems(Menu m, DataInputStream in) throws IOException {

    // Each entry is a type byte and a length byte followed by ints; types 1 to 3 set the title and
    // softkeys, 101 to 114 create items in file order, and unlisted types add nothing. Narrowing
    // casts keep only the low bits, so stored values must fit the target type.
    int cmdCount = in.readByte();
    for (int j = 0; j < cmdCount; j++) {
      int itemType = in.readByte();
      // Skips the length byte; each case reads a fixed number of ints.
      in.readByte();

      MenuItem item = null;

      switch (itemType) {
          case 1:
            m.setTitle(Draw.getString(in.readInt()));
            break;

          case 2:
            m.leftIcon = in.readInt();
            // Codes and args are later passed to HG.fire; a code of -1 disables the softkey.
            m.leftCmdCode = in.readInt();
            m.leftCmdArg = in.readInt();
            break;

          case 3:
            m.rightIcon = in.readInt();
            m.rightCmdCode = in.readInt();
            m.rightCmdArg = in.readInt();
            break;

        case 101: {
          int stringId = in.readInt();
            int id = in.readInt();
            int value = in.readInt();

            item = new ListItem(stringId, id, value);
          break;
        }

        case 104: {
            int stringId = in.readInt();
            int id = in.readInt();
            int cmd = in.readInt();
            int arg = in.readInt();

            item = new ButtonItem(stringId, (byte) id, (byte) cmd,(byte) arg);
          break;
        }

        case 105: {
            int id = in.readInt();
            int height = in.readInt();

            item = new ImageItem(id, height);
          break;
        }

        case 106: {
          int iconId = in.readInt();
          item = new IconItem(iconId);
          break;
        }

        case 107: {
            int id = in.readInt();
            int w = in.readInt();
            item = new SliderItem(id, w);
            break;
        }

        case 108: {
            int width = in.readInt();
            int height = in.readInt();
            int color = in.readInt();

            item = new BoxItem((short) width, (short) height, (byte) color);
          break;
        }

        case 109: {
            int type = in.readInt();
            short h = (short) in.readInt();
            short l = (short) in.readInt();
            short f = (short) in.readInt();

            item = new ShapeItem(type, h, l, f);
          break;
        }

        case 112: {
            int a = in.readInt();
            int b = in.readInt();

            item = new FrameItem((byte) a, (byte) b);
            break;
        }

        case 113: {
            int string = in.readInt();
            int color = in.readInt();
            int alignH = in.readInt();

            item = new LabelItem(string, (byte) color, (byte) alignH);
          break;
        }

        case 114: {
            int stringId = in.readInt();
            item = new HeaderItem(stringId);
          break;
        }
      }

      // Title and softkey entries leave item null and add nothing to the list.
      if (item != null) {
          m.addItem(item);
      }
    }
  }

  // --- menu interaction implementation -----------------------------------------------------------------------

  public static void handleSystemKey( int key )
  {
    // Toggles or resets global settings for the listed codes; other codes are ignored.
    switch( key )
    {
      case 8:
        HG.soundOn = !HG.soundOn;
        return;

      case 10:
        HG.vibrationOn = !HG.vibrationOn;
        return;

      case 11:
        // Zeroes settings 0 to 9 only.
        for( int i = 0; i < 10; i++ )
        {
          Settings.setValue( i, 0 );
        }
        break;

      case 16:
        Settings.resetEverything();
        return;
    }
  }

  // ---- message ------------------------------------------------------------------------------------------

  private int[] wrappedLines = null;

  // --- backgrounds ----------------------------------------------------------------------------------------

  private static int horizonY = 0;
  /**
   * Horizontal shifts of the three lower backdrop layers, recomputed on each paintBackdrop call;
   * horizonY is left at the y of the top row and read by paintBand.
   */
  private static int farBandOffset  = 0;
  private static int midBandOffset  = 0;
  private static int nearBandOffset = 0;

  /**
   * paintBackdrop must run before paintBand, which positions image 10 from the horizonY the
   * backdrop leaves behind.
   */
  public static void paintBackground( Graphics g )
  {
      Draw.fillBackground( g, Draw.getColor( 9 ) );
      paintBackdrop(g, 0);
      paintBand(g, 0);
  }

  /**
   * Draws the title, a frame box chosen by layout mode and screen id, the top bar, and finally the
   * menu items. The wrapped title is computed once and kept in wrappedLines until the title
   * changes or relayout runs.
   */
  public static void paintFrame( Graphics g, Menu m )
  {

    int borderW = Draw.imageWidth( 5 );
    // The title is inset by this padding on each side: one and a half times the width of image
    // 260.
    int padding = (Draw.imageWidth( 260 ) * 3 ) / 2;

    String title = m.title;
    // Intro screens put the title at the very top; others place it below the top bar image.
    int titleY = 1;
    if( m.layoutMode != MENU_LAYOUT_MODE_INTRO)
    {
      titleY = Draw.imageHeight( 0 );
    }

    if( title != null )
    {
      int width = Draw.screenWidth - (padding<<1);
      int height = Draw.fontHeight( 0 ) + 7;
      int bg = Draw.getColor( 10 );
      int fg = Draw.getColor( 11 );
      if( m.title != null )
      {
          if( m.wrappedLines==null )
          {
              m.wrappedLines = Draw.wrapText( m.wrappedLines, m.title, 0, padding, titleY,
                      width, height, Graphics.HCENTER|Graphics.VCENTER, 2,
                      bg, fg );
          }

          Draw.drawWrapped( g, m.wrappedLines, m.title, 0 );
          Draw.clearClip( g );
      }
    }

    switch( m.layoutMode )
    {
      case MENU_LAYOUT_MODE_INGAME:
      // The in-game box starts 3 pixels above the item area and reaches 7 pixels beyond its
      // height.
      Draw.drawBox( g, m.contentY,
                       m.contentX - MENU_BAR_HEIGHT,
                       m.itemAreaWidth,
                       m.viewHeight + 7,
                       5 );
      break;

      default:
      switch( m.screenId )
      {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 20:
        {
          // These screens get a box inset 3 pixels from the left and 7 pixels narrower than the
          // item column.
          Draw.drawBox( g, m.contentY + MENU_BAR_HEIGHT,
                           m.contentX,
                           m.itemAreaWidth - 7,
                           m.viewHeight,
                           5 );
        }
        break;

        case 16:
        {
          // Screen 16 is inset by the width of image 5 on both sides.
          Draw.drawBox( g, m.contentY + borderW,
                           m.contentX,
                           m.itemAreaWidth - (borderW<<1),
                           m.viewHeight,
                           5 );
        }
        break;
      }

      // draw top bar
      if(m.layoutMode != MENU_LAYOUT_MODE_INTRO) {
        // Only layouts other than in-game and intro draw the top bar icon, centred at the top
        // edge.
        Draw.drawIcon( g, (Draw.screenWidth) / 2, 0, 0 );
      }
      break;
    }

    // always paint items in foreground layer
    m.paint(g);
  }

  /**
   * Chooses softkey icons from the menu's commands, falling back to icon 0 for a focusable item on
   * the left and icon 5 on the right when history exists, then draws scroll arrows and both
   * softkeys along the bottom edge.
   */
  public static void paintSoftKeys( Graphics g, Menu m )
  {
    Draw.clearClip( g );

    MenuItem item = m.getFocusedItem();

    // get left icon
    int leftIcon = -1;
    if( m.leftCmdCode != -1 )
    {
      leftIcon = m.leftIcon;
    }
    else if( item != null && item.focusable )
    {
      leftIcon = 0;
    }

    // get right icon
    int rightIcon = -1;
    if( m.rightCmdCode != -1 )
    {
      rightIcon = m.rightIcon;
    }
    else
    {
      rightIcon = m.hasHistory() ? 5 : -1;
    }

    // Vertical centre of the softkey bar, from the height of image 242.
    int y = Draw.screenHeight - Draw.imageHeight( 242 )/2;

    // draw scroll indicators
    if( m.canScrollDown ){
      Draw.drawSprite( g, (Draw.screenWidth/2)+1, y, 261, 1, Graphics.VCENTER|Graphics.LEFT );
    }
    if( m.canScrollUp ) {
      Draw.drawSprite( g, (Draw.screenWidth/2)-1, y, 261, 0, Graphics.VCENTER|Graphics.RIGHT );
    }

    // draw softkeys
    if( leftIcon != -1 )
    {
      // The left background uses frame 1 while HG.tickCount is below HG.tickLimit; the right one
      // compares against HG.frameLimit.
      int frame = (HG.tickCount < HG.tickLimit) ? 1 : 0;
      Draw.drawSprite( g, 0, Draw.screenHeight, 242, frame, Graphics.BOTTOM|Graphics.LEFT );
      // Icons come from sprite 248 and are centred on the softkey background.
      Draw.drawSprite( g,
                               (Draw.imageWidth( 242 ) / 2),
                               (Draw.screenHeight - Draw.imageHeight( 242 ) / 2),
                               248, leftIcon, Graphics.VCENTER | Graphics.HCENTER );
    }

    if( rightIcon != -1 )
    {
      int frame = (HG.tickCount < HG.frameLimit) ? 1 : 0;
      Draw.drawSprite( g, Draw.screenWidth, Draw.screenHeight, 244, frame, Graphics.BOTTOM|Graphics.RIGHT );
      Draw.drawSprite( g, Draw.screenWidth - (Draw.imageWidth( 244 ) / 2), Draw.screenHeight - (Draw.imageHeight( 244 ) / 2),
          248, rightIcon, Graphics.VCENTER | Graphics.HCENTER );
    }
  }

  // -----------------------------------------------------------------------

  public static void paintBackdrop( Graphics g, int offset )
  {
    // Draws four tiled rows stacked upward from the screen bottom: images 8, 7 and 6 shifted by
    // noise-driven offsets, then image 9 aligned only to offset. horizonY starts at the screen
    // height and rises by each layer's image height.
    int  logoW = Draw.imageWidth( 8 );
    int deep = Noise.seed( Draw.imageWidth( 6 ) );
    // t advances by one every 20 ticks and repeats every 512 steps.
    int t = HG.tickCount/20 % 512;

    // The noise values are divided by 2, 4 and 8, so lower rows shift further.
    nearBandOffset = Noise.range( Noise.mix( deep, Noise.sample( t ) ) ) / 2;
    midBandOffset  = Noise.range( Noise.mix( deep, Noise.sample( t ) ) ) / 4;
    farBandOffset  = Noise.range( Noise.mix( deep, Noise.sample( t ) ) ) / 8;

    // Starts one tile left of the screen so tiles cover x = 0 after shifting.
    int lx = (offset % logoW) - logoW;
    if( lx > 0 )
    {
      lx -= logoW;
    }

    // draw bottom layer
    horizonY = Draw.screenHeight;
    for( int x = lx - nearBandOffset; x <= Draw.screenWidth; x += logoW )
    {
      Draw.drawIcon( g, x - nearBandOffset, horizonY, 8 );
    }

    // draw middle layer
    horizonY -= Draw.imageHeight( 8 );
    for( int x = lx - midBandOffset; x <= Draw.screenWidth; x += logoW )
    {
      Draw.drawIcon( g, x - midBandOffset, horizonY, 7 );
    }

    // draw upper layer
    horizonY -= Draw.imageHeight( 7 );
    for( int x = lx - farBandOffset; x <= Draw.screenWidth; x += logoW )
    {
      Draw.drawIcon( g, x - farBandOffset, horizonY, 6 );
    }

    // draw top layer
    logoW = Draw.imageWidth( 9 );

    // The top row follows offset alone; a positive remainder moves one tile left so the first tile
    // starts at or before 0. With width 64 and offset 10, lx is -54.
    lx = offset % logoW;
    lx = (lx > 0) ? (lx - logoW) : lx;

    // from left to right with the image width
    horizonY -= Draw.imageHeight( 6 );
    for( int x = lx; x <= Draw.screenWidth; x += logoW )
    {
      Draw.drawIcon( g, x, horizonY, 9 );
    }
  }

  /**
   * Draws image 10 centred horizontally plus offset, a quarter of its height below the horizonY
   * left by paintBackdrop.
   */
  public static void paintBand( Graphics g, int offset )
  {
    int renderH = Draw.imageHeight( 10 );
    Draw.drawIcon( g, ( Draw.screenWidth / 2 ) + offset, horizonY + (renderH / 4), 10 );
  }

  // ---------------------------------------------------------------------

  public static byte[] createDefaultFlags()
  {
    // Ten bytes: slot 8 is -1, slots 1, 6 and 9 are 1, the rest 0.
    byte[] flags = new byte[10];

    flags[8]   = -1;

    flags[6]   = 1;
    flags[7]   = 0;
    flags[9]   = 1;

    flags[1]   = 1;
    flags[2]   = 0;

    flags[0]   = 0;

    return flags;
  }

  // ---------------------------------------------------------------------

  public static int resolveLevel( Menu menu )
  {
    // check whether the root screen is in the history
    boolean ok = false;
    // Returns 1 when a root screen snapshot is anywhere in history, otherwise Device.getMode.
    Menu menu0 = menu;
    if( menu.history != null )
    {
      for( int i = menu0.history.size( ); --i >= 0; )
      {
        if( ((Integer)((Object[])menu0.history.elementAt( i ))[0]).intValue( ) == SCREEN_ROOT ) {
            ok = true;
        break;
        }
      }
    }

    return ( !ok ) ? Device.getMode( ) : 1;
  }

    // --- More Games ------------------------------------------------------------------------------------

    /**
     * Handler of the more games screen.
     */
    private static az moreGames = null;

    /**
     * Returns false if a more games menu has not been created.
     */
    public static boolean isMoreGamesAvailable()
    {
        // Returns moreGamesConsumed, which handleMoreGamesKey sets for any command other than 1
        // and back commands clear.
        if( moreGames!=null )
        {
            return moreGamesConsumed;
        }
        else
        {
            return false;
        }
    }

    /**
     * Create more games class.
     */
    public static void initMoreGames()
    {
        // Creates the instance by class name and configures it from properties. state becomes -1
        // when loading fails, 0 when a url is present but invalid or images are not hooked, and 2
        // after full setup of the game list; paths that end earlier leave it unchanged. Any
        // exception, including a colour that is not hexadecimal, abandons the rest silently.
        try
        {
            moreGames = (az)( Class.forName( "hg.az" ).newInstance( ) );

            if( moreGames != null )
            {
                az mg = moreGames;

                mg.overrides = new Hashtable( ); //tell moregames that these new overrides are to be used
                // load the jad file.
                if( !mg.load( ) )
                {
                    mg.state = -1;
                }
                else
                {
                    // find the mandatory values first.
                    mg.name = ( mg.getProperty( "moregames.name" ) );
                    if( mg.name == null )
                    {
                        mg.name = (  Draw.getString( 99 ) );
                    }

                    // url first try jad custom key
                    mg.url = Draw.resolveKey( mg.getProperty( "moregames.url.jad.key" ) );
                    // resolveKey is tried first; the plain url property is used only when it
                    // yields null.
                    if( mg.url == null )
                    {
                        // still no link? take default.
                        mg.url = mg.getProperty( "moregames.url" );
                    }

                    if( mg.url != null )
                    {
                        if( az.isInvalid( mg.url ) || !mg.hookImages )
                        {
                            mg.state = ( 0 );
                            return;
                        }
                    }
                    else
                    {
                        // and grab all games.
                        if( mg.getProperty( "moregames.hook.images.and.link" ) != null && mg.getProperty( "moregames.hook.images.and.link" ).equals( "true" ) )
                        {
                            mg.hookImages = true;
                        }

                        int i = 0, count = 0;
                        // Games are numbered from 1 and counted until the first missing name;
                        // count tracks those with a valid link.
                        while( mg.findProperty( "moregames.game." + ( ++i ) + ".name" ) != null )
                        {
                            if( mg.hookImages && !az.isInvalid( mg.findProperty( "moregames.game." + ( i ) + ".link" ) ) )
                            {
                                count++;
                            }
                            mg.gameCount++;
                        }
                        // When every game has a valid link and images are hooked, gameCount drops
                        // to 0 and setup ends, so with no url the root menu gets no entry.
                        if( count == mg.gameCount && mg.hookImages )
                        {
                            mg.gameCount = 0;
                            return;
                        }

                        if( mg.getProperty( "moregames.operator.name" ) != null )
                        {
                            // An operator entry counts as one more game, at index gameCount after
                            // the numbered games.
                            mg.gameCount++;
                        }

                        // check if custom operator url is defined
                        String operatorUrl = null;
                        if( mg.getProperty( "moregames.operator.link.jad.key" ) != null )
                        {
                            // The jad key property names another property whose value is stored in
                            // overrides under moregames.operator.link.
                            operatorUrl = mg.getProperty( mg.getProperty( "moregames.operator.link.jad.key" ) );
                            if( operatorUrl != null )
                            {
                                mg.overrides.put( "moregames.operator.link", operatorUrl );
                            }
                        }

                        // all text can be overridden by customers:
                        if( mg.getProperty( "moregames.text.visit" ) != null )
                        {
                            mg.visitText = ( mg.getProperty( "moregames.text.visit" ) );
                        }
                        if( mg.getProperty( "moregames.text.back" ) != null )
                        {
                            mg.backText = ( mg.getProperty( "moregames.text.back" ) );
                        }

                        // platformRequest style url's.
                        if( mg.getProperty( "moregames.device.platformrequest" ) != null )
                        {
                            mg.platformRequest = ( mg.getProperty( "moregames.device.platformrequest" ).equals( "true" ) );
                        }

                        // text to display if device is not able to exit application.
                        if( mg.getProperty( "moregames.text.exitapp" ) != null )
                        {
                            mg.exitApp = true;
                        }

                        if( mg.hookImages )
                        {
                            // Starts on the first entry that has a link.
                            while( mg.getLink( mg.selected ) == null )
                            {
                                mg.selected++;
                            }
                        }

                        // default colors, from the same property file by default:
                        String color;
                        color = mg.getProperty( "moregames.color.game.bg" );
                        int c;
                        if( color != null )
                        {
                            // Colours are read as hex, so FF0000 becomes 0xFF0000; defaults are
                            // black backgrounds with white text for games, operator and
                            // unavailable entries.
                            c = Integer.parseInt( color, 16 );
                            mg.colors[0] = c;
                        }
                        else
                        {
                            mg.colors[0] = c = 0x000000;
                        }

                        color = mg.getProperty( "moregames.color.game.desc" );
                        if( color != null )
                        {
                            c = Integer.parseInt( color, 16 );
                            mg.colors[1] = c;
                        }
                        else
                        {
                            mg.colors[1] = c = 0xFFFFFF;
                        }

                        color = mg.getProperty( "moregames.color.operator.bg" );
                        if( color != null )
                        {
                            c = Integer.parseInt( color, 16 );
                            mg.colors[2] = c;
                        }
                        else
                        {
                            mg.colors[2] = c = 0x000000;
                        }

                        color = mg.getProperty( "moregames.color.operator.desc" );
                        if( color != null )
                        {
                            c = Integer.parseInt( color, 16 );
                            mg.colors[3] = c;
                        }
                        else
                        {
                            mg.colors[3] = c = 0xFFFFFF;
                        }

                        color = mg.getProperty( "moregames.color.na.bg" );
                        if( color != null )
                        {
                            c = Integer.parseInt( color, 16 );
                            mg.colors[4] = c;
                        }
                        else
                        {
                            mg.colors[4] = c = 0x000000;
                        }

                        color = mg.getProperty( "moregames.color.na.desc" );
                        if( color != null )
                        {
                            c = Integer.parseInt( color, 16 );
                            mg.colors[5] = c;
                        }
                        else
                        {
                            mg.colors[5] = c = 0xFFFFFF;
                        }

                        mg.state = ( 2 );
                    }
                }
            }
        }
        catch (Throwable ignore)
        {
        }
    }

    /**
     * Handles a more games command.
     *
     * @param cmd command code
     */
    public static void handleMoreGamesKey(int cmd)
    {
        // Command 1 opens the url when non-empty and marks the screen inactive; any other command
        // resets the instance and marks it active through moreGamesConsumed.
        if( moreGames != null )
        {
            boolean keyUsed;
            az mg = moreGames;
            switch( cmd )
            {
                case 1:
                    //open the link.
                    if( mg.url != null && mg.url.length() != 0 )
                    {
                        Draw.openUrl( mg.url );
                    }
                    keyUsed = false;
                    break;

                default:
                    mg.reset();
                    keyUsed = true;
                    break;
            }
            moreGamesConsumed = keyUsed;
        }
    }

    /**
     * Standard tick
     */
    public static void tickMoreGames()
    {
        // Counts wait down by 75 per tick, then scrolls one pixel per tick once the text is taller
        // than its clip, for example ten 12-pixel lines in a 100-pixel clip.
        if( moreGames != null )
        {
            az mg = moreGames;
            if( mg.menuLines == null || mg.wait > 0 )
            {
                mg.wait -= 75;
            }
            else
            {
                // autoscroll the content.
                if( ( mg.menuLines.length * Draw.fontHeight( 1 ) ) > mg.clipHeight )
                {
                    mg.scrollOffset++;
                }
            }
        }
    }

    /**
     * When display size changes.
     */
    public static void resetMoreGames()
    {
        if( moreGames != null )
        {
            moreGames.reset();
        }
    }

    /**
     * Standard paint
     */
    public static void paintMoreGames( Graphics g )
    {
        // Paints the whole more-games screen: background and logo, the auto-scrolling description,
        // arrows when more than one linked game exists, and visit and back softkeys drawn from
        // frames of tileImage or as text.
        if( moreGames != null )
        {
            final az mg = moreGames;

            // Draw the background (more games menu)
            Draw.clearClip( g );
            Draw.fillBackground( g, mg.colors[0] );
            g.setColor( mg.colors[1] );

            // -DRAW THE BOTTOM BAR::
            if( !mg.dialogOpen )
            {
                // The operator entry sits at index gameCount; its colours depend on
                // platformRequest and its logo sits above the softkey row.
                if( mg.findProperty( "moregames.operator.name" ) != null && mg.selected == mg.gameCount )
                {
                    if( mg.platformRequest )
                    {
                        Draw.fillBackground( g, mg.colors[2] );
                        g.setColor( mg.colors[3] );
                    }
                    else
                    {
                        Draw.fillBackground( g, mg.colors[4] );
                        g.setColor( mg.colors[5] );
                    }

                    if( mg.logoImage != null )
                    {
                        g.drawImage( mg.logoImage, Draw.screenWidth, Draw.screenHeight - mg.frameHeight, Graphics.RIGHT | Graphics.BOTTOM );
                    }
                }
                else
                {
                    if( mg.logoImage != null )
                    {
                        g.drawImage( mg.logoImage, Draw.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP );
                    }
                }
            }

            // -DRAW THE CENTER INFORMATION:

            // draw the autoscrolling text.
            if( mg.menuLines != null && mg.menuLines.length > 1 )
            {
                int h = Draw.fontHeight( 1 );
                int linesToDraw = mg.menuLines.length + 2;
                int yPos = mg.clipY - ( mg.scrollOffset % h );
                int cnt = ( mg.scrollOffset / h ) % linesToDraw;
                g.setClip( mg.clipX, mg.clipY, mg.clipWidth, mg.clipHeight );
                g.setFont( Draw.getFont( 1 ) );
                for( int i = 0; i < linesToDraw; i++ )
                {
                    if( cnt < mg.menuLines.length )
                    {
                        Draw.drawText( g, (Draw.screenWidth) >> 1, yPos, mg.menuLines[cnt],
                                1, Graphics.HCENTER | Graphics.TOP, 0, mg.colors[1], 0 );
                    }
                    yPos += h;
                    cnt++;
                    if( cnt >= linesToDraw )
                    {
                        cnt = 0;
                    }
                }
            }
            //--DRAW THE ARROWS:
            boolean showVisit = false;
            if( mg.findProperty( "moregames.game." + mg.selected + ".link" ) != null )
            {
                showVisit = true;
            }
            // On the operator entry, visit shows only with platformRequest; an open dialog also
            // hides it without platformRequest.
            if( mg.findProperty( "moregames.operator.link" ) != null && mg.selected == mg.gameCount )
            {
                if( mg.platformRequest )
                {
                    showVisit = true;
                }
                else
                {
                    showVisit = false;
                }
            }
            if( mg.dialogOpen && !mg.platformRequest )
            {
                showVisit = false;
            }

            // count how many links there are.
            int linkCount = mg.gameCount;
            // With hooked images only entries with a link count, scanning indexes 0 to gameCount.
            if( mg.hookImages )
            {
                linkCount = 0;
                for( int i = 0; i <= mg.gameCount; i++ )
                {
                    if( mg.getLink( i ) != null )
                    {
                        linkCount++;
                    }
                }
            }

            // the left/right arrows.
            if( mg.tileImage != null && linkCount > 1 && mg.gameCount > 1 && !mg.dialogOpen )
            {
                // tileImage is a strip of frameWidth-wide frames; each clip window shows one frame
                // by shifting the strip left, frame 5 on the left edge and frame 4 on the right.
                g.setClip( 0, 0, mg.frameWidth, Draw.screenHeight );
                g.drawImage( mg.tileImage, -( 5 * mg.frameWidth ),
                        ( Draw.screenHeight >> 1 ) - ( mg.frameHeight >> 1 ), Graphics.LEFT | Graphics.TOP );
                g.setClip( Draw.screenWidth - mg.frameWidth, 0, mg.frameWidth, Draw.screenHeight );
                g.drawImage( mg.tileImage, ( Draw.screenWidth - mg.frameWidth ) - ( 4 * mg.frameWidth ),
                        ( Draw.screenHeight >> 1 ) - ( mg.frameHeight >> 1 ), Graphics.LEFT | Graphics.TOP );
            }

            // the visit softkey.
            if( showVisit && mg.tileImage != null )
            {
                g.setClip( 0, Draw.screenHeight - mg.frameHeight, mg.frameWidth, mg.frameHeight );
                // Visit uses frame 0 at the bottom left; back uses frame 1 at the bottom right.
                g.drawImage( mg.tileImage, ( 0 * mg.frameWidth ), Draw.screenHeight - mg.frameHeight, Graphics.LEFT | Graphics.TOP );
            }
            else if( showVisit && mg.tileImage == null && mg.visitText != null )
            {
                g.setClip( 0, Draw.screenHeight - mg.frameHeight, Draw.screenWidth, mg.frameHeight );
                g.drawString( mg.visitText, 0, Draw.screenHeight, Graphics.LEFT | Graphics.BOTTOM );
            }

            // the back softkey.
            if( mg.tileImage != null )
            {
                g.setClip( Draw.screenWidth - mg.frameWidth, Draw.screenHeight - mg.frameHeight, mg.frameWidth, mg.frameHeight );
                g.drawImage( mg.tileImage, ( Draw.screenWidth - mg.frameWidth ) - ( 1 * mg.frameWidth ), Draw.screenHeight - mg.frameHeight, Graphics.LEFT | Graphics.TOP );
            }
            else if( mg.tileImage == null && mg.backText != null )
            {
                g.setClip( 0, Draw.screenHeight - mg.frameHeight, Draw.screenWidth, mg.frameHeight );
                g.drawString( mg.backText, Draw.screenWidth, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM );
            }
        }
    }

    // whether the more games screen is active
    private static boolean moreGamesConsumed = false;

    /**
     * handle softkeys
     * @param cmd commandkey code
     * @return true if command was recognized
     */
    public static boolean handleMoreGamesCommand(int cmd)
    {
        // Returns true when the more-games screen handled the command. With the dialog open, 7
        // opens the selected game only under platformRequest and 8 closes the dialog; otherwise 3
        // and 4 move the selection with wrap-around, 7 tries to open the selection, and 8 leaves
        // the screen.
        if( moreGames == null )
        {
            return false;
        }
        boolean moreGamesMenuOpen = true;
        az mg = moreGames;
        if( mg.dialogOpen )
        {
            switch( cmd )
            {
                case 7:
                    if( mg.platformRequest )
                    {
                        mg.openGame( mg.selected );
                    }
                    else
                    {
                        moreGamesMenuOpen = false;
                    }
                    break;

                case 8:
                    mg.clipHeight = 0;
                    mg.clipWidth = 0;
                    mg.clipY = 0;
                    mg.clipX = 0;
                    mg.menuLines = null;
                    mg.dialogOpen = false;
                    mg.reset();
                    break;

                default:
                    moreGamesMenuOpen = false;
            }
        }
        else
        {
            switch( cmd )
            {
                case 3: // previous
                    if( mg.hookImages )
                    {
                        // Skips entries without a link; dropping below 0 jumps to gameCount + 1
                        // and the loop decrements again.
                        while( mg.getLink( --mg.selected ) == null )
                        {
                            if( mg.selected < 0 )
                            {
                                mg.selected = mg.gameCount + 1;
                            }
                        }
                    }
                    else
                    {
                        // Without hooked images the selection runs from 1 to gameCount and wraps:
                        // with four entries, previous from 1 goes to 4.
                        if( mg.selected > 1 )
                        {
                            mg.selected--;
                        }
                        else
                        {
                            mg.selected = mg.gameCount;
                        }
                    }
                    mg.reset();
                    break;


                case 4: // next
                    if( mg.hookImages )
                    {
                        while( mg.getLink( ++mg.selected ) == null )
                        {
                            if( mg.selected > mg.gameCount )
                            {
                                mg.selected = 0;
                            }
                        }
                    }
                    else
                    {
                        if( mg.selected < mg.gameCount )
                        {
                            mg.selected++;
                        }
                        else
                        {
                            mg.selected = 1;
                        }
                    }
                    mg.reset();
                    break;

                case 7:
                    if( mg.gameCount > 0 )
                    {
                        // When the operator is the only entry it opens only under platformRequest,
                        // showing the exit text instead when exitApp is set.
                        if( mg.findProperty( "moregames.operator.name" ) != null && mg.gameCount == 1 )
                        {
                            if( mg.platformRequest )
                            {
                                if( mg.exitApp )
                                {
                                    // tell the user what to do.
                                    mg.showMessage( mg.findProperty( "moregames.text.exitapp" ) );
                                }
                                else
                                {
                                    mg.openGame( mg.selected );
                                }
                            }
                        }
                        else if( mg.platformRequest )
                        {
                            if( mg.exitApp )
                            {
                                // tell the user what to do.
                                mg.showMessage( mg.findProperty( "moregames.text.exitapp" ) );
                            }
                            else
                            {
                                // do the requested action
                                mg.openGame( mg.selected );
                            }
                        }
                        else
                        {
                            // skip the operator entry
                            if( mg.findProperty( "moregames.operator.name" ) != null && mg.gameCount == mg.selected )
                            {
                            }
                            else
                            {
                                // no platformrequest in destination device
                                mg.showMessage( mg.findProperty( "moregames.text.nobrowser" ) );
                            }
                        }
                    }
                    break;

                case 8: //back

                    if( moreGames != null )
                    {
                        // Back drops both images and marks the screen inactive.
                        moreGames.logoImage = null;
                        moreGames.tileImage = null;
                    }

                    moreGamesConsumed = false;
                    break;

                default:
                    moreGamesMenuOpen = false;
            }
        }

    // An unhandled back while the screen is marked active still clears the flag and reports the
    // command as handled.
    if (!moreGamesMenuOpen) {
      if ( (moreGames != null) && (cmd == 8) && moreGamesConsumed ) {
        moreGamesConsumed = false;
        moreGamesMenuOpen = true;
      }
    }

    return moreGamesMenuOpen;
  }

}
