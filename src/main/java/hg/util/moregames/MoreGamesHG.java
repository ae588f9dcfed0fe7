/*
 * Implements a more-games screen configured by key=value text from the bundled /mi resource, where
 * application (JAD) properties override any key. init loads that table and picks a mode: a single
 * URL (0), a list of games plus an optional operator entry (2), or disabled (-1). addMenuItems
 * puts one button into menu 10, and keys routed through isKeyHandled move the 1-based selection,
 * open links or show a full-screen message. Each selection change calls reset, which reloads the
 * entry's image and rewraps its description; update then scrolls that text after a delay for paint
 * to draw. Colors, softkey frames and texts all come from the same table.
 */
package hg.util.moregames;

import hg.menu.Menu;
import hg.menu.item.ButtonMG;
import hg.util.Device;
import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoreGamesHG implements IMoreGames {
    private String title;
    private String url;
    /**
     * -1 disables the feature, 0 is the single-URL mode and 2 the game list; addMenuItems picks
     * the button command from it.
     */
    private int mode = -1;
    /**
     * Number of list entries: each named game, plus one when an operator name exists, which then
     * sits at index count.
     */
    private int count = 0;
    private Hashtable props = null;
    private Image softkeys = null;
    private Image gameImage = null;
    private int textX = 0;
    private int textY = 0;
    private int textWidth = 0;
    private int textHeight = 0;
    private int scroll = 0;
    /**
     * Counts down by 60 per update before scrolling may start.
     */
    private int scrollDelay = 0;
    private String[] lines = null;
    private int softkeyWidth = 0;
    private int softkeyHeight = 0;
    /**
     * 1-based index of the current entry; index count is the operator entry when one exists.
     */
    private int selected = 1;
    private boolean showingMessage = false;
    private boolean platformRequest = true;
    private boolean exitApp = false;
    /**
     * When true, navigation skips entries with no link, and a list whose links are all non-http is
     * emptied.
     */
    private boolean hookLinks = false;
    /**
     * Background and text colors for a game (0, 1), for the operator entry with a browser (2, 3)
     * and for it without one (4, 5).
     */
    private int[] colors = new int[6];
    private String visitText;
    private String backText;

    public final void init() {
        this.props = new Hashtable();
        // A failed load of the bundled table leaves the feature disabled.
        if (!loadInfo()) {
            this.mode = -1;
            return;
        }
        this.title = readProperty("moregames.name");
        if (this.title == null) {
            this.title = Language.getString(99);
        }
        // The URL is looked up under the application property named by moregames.url.jad.key,
        // falling back to moregames.url.
        this.url = Util.getAppProperty(readProperty("moregames.url.jad.key"));
        if (this.url == null) {
            this.url = readProperty("moregames.url");
        }
        if (this.url != null) {
            // hookLinks is still false at this point, so any non-null url selects mode 0 and skips
            // loading the game list.
            if (isHttp(this.url) || !this.hookLinks) {
                this.mode = 0;
            }
            return;
        }
        if (readProperty("moregames.hook.images.and.link") != null && readProperty("moregames.hook.images.and.link").equals("true")) {
            this.hookLinks = true;
        }
        int index = 0;
        int invalidLinks = 0;
        // Counts games by probing names from 1 until one is missing; with hookLinks, a missing or
        // non-http link counts as invalid.
        while (getProperty(new StringBuffer().append("moregames.game.").append(String.valueOf(index + 1)).append(".name").toString()) != null) {
            index++;
            if (this.hookLinks && !isHttp(getProperty(new StringBuffer().append("moregames.game.").append(String.valueOf(index)).append(".link").toString()))) {
                invalidLinks++;
            }
            this.count++;
        }
        // Setup continues unless hookLinks is on and every game link is invalid; with zero games
        // and hookLinks off, an operator entry alone still gives a one-entry list.
        if (invalidLinks != this.count || !this.hookLinks) {
            if (readProperty("moregames.operator.name") != null) {
                this.count++;
            }
            if (readProperty("moregames.operator.link.jad.key") != null) {
                // The operator link is read from the property whose name is the value of
                // moregames.operator.link.jad.key.
                String operatorLink = readProperty(readProperty("moregames.operator.link.jad.key"));
                if (operatorLink != null) {
                    this.props.put("moregames.operator.link", operatorLink);
                }
            }
            if (readProperty("moregames.text.visit") != null) {
                this.visitText = readProperty("moregames.text.visit");
            }
            if (readProperty("moregames.text.back") != null) {
                this.backText = readProperty("moregames.text.back");
            }
            if (readProperty("moregames.device.platformrequest") != null) {
                this.platformRequest = readProperty("moregames.device.platformrequest").equals("true");
            }
            if (readProperty("moregames.text.exitapp") != null) {
                this.exitApp = true;
            }
            if (this.hookLinks) {
                // Moves the first selection forward to the first entry that has a link.
                while (getLink(this.selected) == null) {
                    this.selected++;
                }
            }
            String gameBg = readProperty("moregames.color.game.bg");
            if (gameBg != null) {
                // Colors are hex strings, so "FF0000" parses to 16711680; the defaults are black
                // backgrounds and 0xFFFFFF text.
                this.colors[0] = Integer.parseInt(gameBg, 16);
            } else {
                this.colors[0] = 0;
            }
            String gameDesc = readProperty("moregames.color.game.desc");
            if (gameDesc != null) {
                this.colors[1] = Integer.parseInt(gameDesc, 16);
            } else {
                this.colors[1] = 16777215;
            }
            String operatorBg = readProperty("moregames.color.operator.bg");
            if (operatorBg != null) {
                this.colors[2] = Integer.parseInt(operatorBg, 16);
            } else {
                this.colors[2] = 0;
            }
            String operatorDesc = readProperty("moregames.color.operator.desc");
            if (operatorDesc != null) {
                this.colors[3] = Integer.parseInt(operatorDesc, 16);
            } else {
                this.colors[3] = 16777215;
            }
            String naBg = readProperty("moregames.color.na.bg");
            if (naBg != null) {
                this.colors[4] = Integer.parseInt(naBg, 16);
            } else {
                this.colors[4] = 0;
            }
            String naDesc = readProperty("moregames.color.na.desc");
            if (naDesc != null) {
                this.colors[5] = Integer.parseInt(naDesc, 16);
            } else {
                this.colors[5] = 16777215;
            }
            this.mode = 2;
        } else {
            // No usable game links
            this.count = 0;
        }
    }

    public final void addMenuItems(Menu menu) {
        if (menu != null && this.mode != -1) {
            if (this.url != null || this.count != 0) {
                switch (menu.menuId) {
                    case 10:
                        // The button goes in at position 0 of an empty menu and at position 2
                        // otherwise; only menu id 10 gets it.
                        int itemCount = menu.getItemCount();
                        if (itemCount > 0) {
                            itemCount = 2;
                        }
                        // Mode 0 uses command 24577 and the list mode uses 24578.
                        if (this.mode == 0) {
                            menu.insertItem(new ButtonMG(this.title, 24577), itemCount);
                            return;
                        } else {
                            menu.insertItem(new ButtonMG(this.title, 24578), itemCount);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    public final boolean isKeyHandled(int keyCode) {
        // While a message is shown, 7 opens the selected link when platform requests are allowed,
        // 8 dismisses the message and lays out the entry again, and other keys are left unhandled.
        if (this.showingMessage) {
            switch (keyCode) {
                case 7:
                    if (this.platformRequest) {
                        openLink(this.selected);
                        return true;
                    }
                    break;
                case 8:
                    this.textHeight = 0;
                    this.textWidth = 0;
                    this.textY = 0;
                    this.textX = 0;
                    this.lines = null;
                    this.showingMessage = false;
                    reset();
                    return true;
                default:
                    break;
            }
            return false;
        }
        switch (keyCode) {
            case 3:
                if (this.hookLinks) {
                    // Skip entries without a link, wrapping around
                    while (getLink(--this.selected) == null) {
                        if (this.selected < 0) {
                            this.selected = this.count + 1;
                        }
                    }
                } else if (this.selected > 1) {
                    // Without hookLinks the selection cycles through 1..count.
                    this.selected--;
                } else {
                    this.selected = this.count;
                }
                reset();
                return true;
            case 4:
                if (this.hookLinks) {
                    // Past count the index restarts at 0, and the next increment tries entry 1.
                    while (getLink(++this.selected) == null) {
                        if (this.selected > this.count) {
                            this.selected = 0;
                        }
                    }
                } else if (this.selected < this.count) {
                    this.selected++;
                } else {
                    this.selected = 1;
                }
                reset();
                return true;
            case 7:
                // With a browser, confirm opens the selected link, or first shows the exit text
                // when one exists, so that a second 7 opens it. Without a browser, a game entry
                // shows the no-browser text and the operator entry does nothing.
                if (this.count > 0) {
                    if (getProperty("moregames.operator.name") == null || this.count != 1) {
                        if (this.platformRequest) {
                            if (this.exitApp) {
                                showMessage(getProperty("moregames.text.exitapp"));
                            } else {
                                openLink(this.selected);
                            }
                        } else if (getProperty("moregames.operator.name") == null || this.count != this.selected) {
                            showMessage(getProperty("moregames.text.nobrowser"));
                        } else {
                            return true;
                        }
                    } else if (!this.platformRequest) {
                        return true;
                    } else if (this.exitApp) {
                        showMessage(getProperty("moregames.text.exitapp"));
                    } else {
                        openLink(this.selected);
                    }
                }
                return true;
            case 8:
                // Back releases the images and clears the shown flag.
                MoreGames.hide();
                return true;
            default:
                break;
        }
        return false;
    }

    private void openLink(int index) {
        String link = getLink(index);
        // Missing or empty links are ignored.
        if (link != null && !link.equals("")) {
            Device.openUrl(link);
        }
    }

    public final void paint(Graphics g) {
        int visit;
        Graphics g2 = g;
        Gfx.resetClip(g);
        // Game colors are the default; the operator entry repaints with its own pair.
        Gfx.fillScreen(g2, this.colors[0]);
        g2.setColor(this.colors[1]);
        if (!this.showingMessage) {
            if (getProperty("moregames.operator.name") != null && this.selected == this.count) {
                if (this.platformRequest) {
                    Gfx.fillScreen(g2, this.colors[2]);
                    g2.setColor(this.colors[3]);
                } else {
                    Gfx.fillScreen(g2, this.colors[4]);
                    g2.setColor(this.colors[5]);
                }
                if (this.gameImage != null) {
                    // Anchor 40 is BOTTOM | RIGHT, placing the operator image in the bottom-right
                    // corner above the softkey row; game images use 17, TOP | HCENTER.
                    g2.drawImage(this.gameImage, Gfx.screenWidth, Gfx.screenHeight - this.softkeyHeight, 40);
                }
            } else if (this.gameImage != null) {
                g2.drawImage(this.gameImage, Gfx.screenWidth >> 1, 5, 17);
            }
        }
        if (this.lines != null) {
            // Scrolling description text, wrapping around with two blank lines
            int lineHeight = Gfx.getFontHeight(1);
            int length = this.lines.length + 2;
            int y = this.textY - (this.scroll % lineHeight);
            int line = (this.scroll / lineHeight) % length;
            g2.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
            g2.setFont(Gfx.getFont(1));
            for (int i = 0; i < length; i++) {
                if (line < this.lines.length) {
                    Gfx.drawString(g2, Gfx.screenWidth >> 1, y, this.lines[line], 1, 17, 0, this.colors[1], 0);
                }
                y += lineHeight;
                if (++line >= length) {
                    line = 0;
                }
            }
        }
        // visit is 1 when the visit softkey shows: the selected game has a link, or the operator
        // entry has one and a browser is available; a message shown without a browser hides it.
        if (getProperty(new StringBuffer().append("moregames.game.").append(this.selected).append(".link").toString()) != null) {
            visit = 1;
        } else {
            visit = 0;
        }
        if (getProperty("moregames.operator.link") != null && this.selected == this.count) {
            if (this.platformRequest) {
                visit = 1;
            } else {
                visit = 0;
            }
        }
        if (this.showingMessage && !this.platformRequest) {
            visit = 0;
        }
        int games = this.count;
        // With hookLinks, only linked entries count toward showing the navigation frames.
        if (this.hookLinks) {
            games = 0;
            for (int i = 0; i <= this.count; i++) {
                if (getLink(i) != null) {
                    games++;
                }
            }
        }
        // The softkey sheet holds six frames of softkeyWidth side by side, and drawing it at clipX
        // - k * softkeyWidth shows frame k. Here frame 5 goes on the left edge and frame 4 on the
        // right, centred vertically, when more than one entry can be reached.
        if (!(this.softkeys == null || games <= 1 || this.count <= 1)) {
            if (!this.showingMessage) {
                g2.setClip(0, 0, this.softkeyWidth, Gfx.screenHeight);
                g2.drawImage(this.softkeys, -(5 * this.softkeyWidth), (Gfx.screenHeight >> 1) - (this.softkeyHeight >> 1), 20);
                g2.setClip(Gfx.screenWidth - this.softkeyWidth, 0, this.softkeyWidth, Gfx.screenHeight);
                g2.drawImage(this.softkeys, Gfx.screenWidth - this.softkeyWidth - (4 * this.softkeyWidth), (Gfx.screenHeight >> 1) - (this.softkeyHeight >> 1), 20);
            }
        }
        if (visit != 0 && this.softkeys != null) {
            // Frame 0 at the bottom-left, or visitText anchored BOTTOM | LEFT (36) when the sheet
            // is missing.
            g2.setClip(0, Gfx.screenHeight - this.softkeyHeight, this.softkeyWidth, this.softkeyHeight);
            g2.drawImage(this.softkeys, 0 * this.softkeyWidth, Gfx.screenHeight - this.softkeyHeight, 20);
        } else if (visit != 0 && this.softkeys == null && this.visitText != null) {
            g2.setClip(0, Gfx.screenHeight - this.softkeyHeight, Gfx.screenWidth, this.softkeyHeight);
            g2.drawString(this.visitText, 0, Gfx.screenHeight, 36);
        }
        if (this.softkeys != null) {
            // Frame 1 at the bottom-right, or backText anchored BOTTOM | RIGHT (40) when the sheet
            // is missing.
            g2.setClip(Gfx.screenWidth - this.softkeyWidth, Gfx.screenHeight - this.softkeyHeight, this.softkeyWidth, this.softkeyHeight);
            g2.drawImage(this.softkeys, Gfx.screenWidth - this.softkeyWidth - (1 * this.softkeyWidth), Gfx.screenHeight - this.softkeyHeight, 20);
        } else if (this.backText != null) {
            g2.setClip(0, Gfx.screenHeight - this.softkeyHeight, Gfx.screenWidth, this.softkeyHeight);
            g2.drawString(this.backText, Gfx.screenWidth, Gfx.screenHeight, 40);
        }
    }

    public final void update() {
        // Starting from 800, the delay reaches -40 on the 14th call, so scrolling begins on the
        // 15th. It then advances one pixel per call, and only when the wrapped text is taller than
        // the view.
        if (this.lines == null || this.scrollDelay > 0) {
            this.scrollDelay -= 60;
            return;
        }
        if (this.lines.length * Gfx.getFontHeight(1) > this.textHeight) {
            this.scroll++;
        }
    }

    public final void reset() {
        if (this.softkeys == null) {
            try {
                // Loaded once and kept until release; each frame is a sixth of the sheet width.
                this.softkeys = Image.createImage("/mg/softkeyicons.png");
                this.softkeyWidth = this.softkeys.getWidth() / 6;
                this.softkeyHeight = this.softkeys.getHeight();
            } catch (Exception e) {
                this.softkeys = null;
                this.softkeyHeight = 0;
                this.softkeyWidth = 0;
            }
        }
        if (this.softkeys == null) {
            // Without the sheet, one font height serves as both the side margin and the softkey
            // row height.
            this.softkeyWidth = this.softkeyHeight = Gfx.getFontHeight(1);
        }
        this.textX = this.softkeyWidth;
        // Side margins equal one softkey frame, so a 240-pixel screen with 20-pixel frames leaves
        // 200 pixels for text.
        this.textWidth = Gfx.screenWidth - (2 * this.textX);
        this.textY = 5;
        this.textHeight = Gfx.screenHeight - (this.textY + this.softkeyHeight);
        String text = "";
        String name = getProperty(new StringBuffer().append("moregames.game.").append(this.selected).append(".name").toString());
        // The text is the jarsize1 text for an empty list, else the selected game's description
        // with /mg/gameN.png, else the operator description, or the no-browser text when no
        // platform request is possible.
        if (this.count == 0 && getProperty("moregames.text.jarsize1") != null) {
            text = getProperty("moregames.text.jarsize1");
        } else if (name != null) {
            text = (String) this.props.get(new StringBuffer().append("moregames.game.").append(this.selected).append(".desc").toString());
            try {
                this.gameImage = Image.createImage(new StringBuffer().append("/mg/game").append(String.valueOf(this.selected)).append(".png").toString());
                // Text starts 10 pixels below the game image.
                this.textY = this.gameImage.getHeight() + 10;
            } catch (Exception e2) {
                this.gameImage = null;
            }
        } else if (getProperty("moregames.operator.name") != null && this.selected == this.count) {
            if (this.platformRequest) {
                text = (String) this.props.get("moregames.operator.desc");
            } else {
                text = (String) this.props.get("moregames.text.nobrowser");
            }
            try {
                this.gameImage = Image.createImage("/mg/operator.png");
                this.textY = 5;
            } catch (Exception e3) {
                this.gameImage = null;
            }
        }
        // With the softkey sheet, text runs to the bottom of the screen; without it, one
        // font-height row stays free for the text softkeys.
        this.textHeight = Gfx.screenHeight - (this.textY + (this.softkeys != null ? 0 : this.softkeyHeight));
        if (text != null) {
            this.lines = Language.wrapText(text, Gfx.getFont(1), this.textWidth);
        } else {
            this.lines = null;
        }
        this.scroll = 0;
        // Newly wrapped text holds still until update has worked this delay down.
        this.scrollDelay = 800;
    }

    public final void release() {
        this.gameImage = null;
        // reset reloads the softkey sheet after this.
        this.softkeys = null;
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            // Key 1 opens the single URL and returns false, leaving the screen hidden; any other
            // key lays out the current entry and returns true, which MoreGames stores as shown.
            case 1:
                if (!(this.url == null || this.url.length() == 0)) {
                    Device.openUrl(this.url);
                }
                return false;
            default:
                reset();
                return true;
        }
    }

    private boolean loadInfo() {
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/mi"));
            // An empty resource, or any exception such as one from a missing resource, returns
            // false.
            if (dataInputStream.available() <= 0) {
                dataInputStream.close();
                return false;
            }
            try {
                dataInputStream.available();
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    // Any exception while decoding or parsing is ignored, and loading goes on with
                    // whatever props already holds.
                    int ch = readUtf8Char(dataInputStream);
                    if (ch == -1) {
                        break;
                    }
                    stringBuffer = stringBuffer.append((char) ch);
                }
                parse(stringBuffer.toString());
            } catch (Exception e) {
            }
            dataInputStream.close();
            // Applies JAD overrides for each game from index 1 and stops at the first index with
            // no name, so JAD properties can add games after those in /mi.
            int index = 1;
            while (true) {
                loadJad(new StringBuffer().append("moregames.game.").append(index).append(".name").toString());
                loadJad(new StringBuffer().append("moregames.game.").append(String.valueOf(index)).append(".desc").toString());
                loadJad(new StringBuffer().append("moregames.game.").append(String.valueOf(index)).append(".link").toString());
                // A link.jad.key value names another property whose value replaces the game's
                // link.
                String key = readProperty(new StringBuffer().append("moregames.game.").append(index).append(".link.jad.key").toString());
                String link;
                if (key != null && (link = readProperty(key)) != null) {
                    this.props.put(new StringBuffer().append("moregames.game.").append(String.valueOf(index)).append(".link").toString(), link);
                }
                if (getProperty(new StringBuffer().append("moregames.game.").append(index).append(".name").toString()) == null) {
                    break;
                }
                index++;
            }
            // Operator fields and message texts also take JAD overrides.
            loadJad("moregames.operator.name");
            loadJad("moregames.operator.desc");
            loadJad("moregames.operator.link");
            loadJad("moregames.operator.link.jad.key");
            loadJad("moregames.text.exitapp");
            loadJad("moregames.text.nobrowser");
            loadJad("moregames.text.jarsize1");
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    // Reads "key=value" lines ended by CR LF into the property table
    private void parse(String text) {
        if (text == null) {
            return;
        }
        int start = 0;
        while (true) {
            // Each line must end in CR (13); start then skips the CR and the byte after it.
            int end = text.indexOf(13, start);
            if (end == -1) {
                break;
            }
            // A line without '=' is skipped; the value may hold further '=' characters. A last line
            // without CR LF is dropped. For "a=b\r\nc=d\r\n", the first pass stores a=b and the
            // next starts at 5.
            int separator = text.indexOf('=', start);
            if (separator == -1 || separator > end) {
                start = end + 2;
                continue;
            }
            String key = text.substring(start, separator);
            this.props.put(key, text.substring(separator + 1, end));
            // Each key gets its JAD override as soon as it is parsed.
            loadJad(key);
            start = end + 2;
        }
    }

    // A JAD entry overrides the bundled value
    private void loadJad(String str) {
        String jadEntry = Util.getAppProperty(str);
        if (jadEntry != null) {
            this.props.put(str, jadEntry);
        }
    }

    private String readProperty(String str) {
        // Every read checks the application properties again, so a JAD value for the key wins.
        loadJad(str);
        return getProperty(str);
    }

    private String getProperty(String key) {
        // Hashtable.get throws on a null key, so null or empty keys return null instead.
        if (key == null || key.equals("")) {
            return null;
        }
        return (String) this.props.get(key);
    }

    // Decodes one UTF-8 character; returns -1 at the end of the stream
    private static int readUtf8Char(InputStream inputStream) {
        int result = -1;
        boolean done = false;
        try {
            int remaining = 0;
            int value = 0;
            int read;
            while (!done && (read = inputStream.read()) != -1) {
                // A lead byte, or a non-continuation byte in the middle of a sequence, restarts
                // decoding, and a stray continuation byte is skipped. Example: 0xC3 sets value to
                // 3 << 6 = 192 with one byte left, and 0xA9 adds 0x29, giving 233.
                if (remaining <= 0 || (read & 0xc0) != 128) {
                    value = 0;
                    remaining = 0;
                    if ((read & 0x80) == 0) {
                        result = read;
                        done = true;
                    } else if ((read & 0xe0) == 192) {
                        remaining = 1;
                        value = (read & 0x1f) << 6;
                    } else if ((read & 0xf0) == 224) {
                        remaining = 2;
                        value = (read & 0xf) << 12;
                    } else if ((read & 0xf8) == 240) {
                        remaining = 3;
                        value = (read & 7) << 18;
                    }
                } else {
                    remaining--;
                    value |= (read & 0x3f) << (remaining * 6);
                    if (remaining == 0) {
                        result = value;
                        done = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // A sequence cut off by the end of the stream yields -1.
        return result;
    }

    private String getLink(int index) {
        // The operator entry takes index count when it exists.
        if (index == this.count && getProperty("moregames.operator.name") != null) {
            return getProperty("moregames.operator.link");
        }
        return getProperty(new StringBuffer().append("moregames.game.").append(index).append(".link").toString());
    }

    private static boolean isHttp(String str) {
        if (str == null) {
            return false;
        }
        return str.startsWith("http://");
    }

    private void showMessage(String str) {
        this.textX = 0;
        this.textY = 0;
        // Messages use the whole screen as their text area.
        this.textWidth = Gfx.screenWidth;
        this.textHeight = Gfx.screenHeight;
        this.showingMessage = true;
        this.lines = Language.wrapText(str, Gfx.getFont(1), this.textWidth);
        this.scroll = 0;
        this.scrollDelay = 800;
    }
}
