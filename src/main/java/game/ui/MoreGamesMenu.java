/*
 * Shows one game entry at a time from a key=value descriptor, with its wrapped description and
 * icon, and opens the selected entry's link in a browser. loadDescriptor fills properties from the
 * /mi resource, letting Util.loadText override each key, and must run before layout or handleKey
 * read them. Games are numbered from 1; when an operator name exists, index gameCount stands for
 * the operator entry. handleKey moves or acts on the selection and calls layout to rebuild the
 * text area. showMessage switches to a full-screen message that changes what keys 7 and 8 do.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu {
    public String label;
    public String description;
    public String header;
    public String footer;
    public int pendingIndex = -1;

    public int gameCount = 0;
    public Hashtable properties = null;

    public Image softkeyIcons = null;
    public Image gameIcon = null;

    public int iconMargin = 0;
    public int gap = 0;
    public int textWidth = 0;
    public int textY = 0;
    public int scrollOffset = 0;
    public int scrollLimit = 0;
    public String[] textLines = null;
    public int iconWidth = 0;
    public int iconHeight = 0;
    public int selected = 1;
    public boolean showingMessage = false;
    public boolean canOpenBrowser = true;
    public boolean exitOnSelect = false;
    public boolean cyclic = false;
    public int[] keyCodes = new int[6];

    /**
     * Returns true when the key was consumed. Outside a message, keys 3 and 4 step the selection
     * back and forward and lay out again, key 7 acts on the selection, and key 8 calls
     * Menu.resetMoreGames.
     */
    public final boolean handleKey(int key) {
        if (!this.showingMessage) {
            switch (key) {
            case 3:
                // Cyclic stepping skips indices with no link and wraps. Once selected drops below
                // 0, the loop condition sets it to gameCount + 1, and the next pass continues from
                // gameCount.
                if (this.cyclic) {
                    do {
                        this.selected -= 1;
                        if (this.getLink(this.selected) != null) {
                            break;
                        }
                    } while (this.selected >= 0 ||
                             (this.selected = this.gameCount + 1) > -2);
                } else if (this.selected > 1) {
                    this.selected -= 1;
                } else {
                    this.selected = this.gameCount;
                }
                this.layout();
                return true;
            case 4:
                // Forward wrap with gameCount 3 and selected 3: if index 4 has no link, 4 > 3, so
                // the condition resets selected to 0 and the next pass lands on 1.
                if (this.cyclic) {
                    do {
                        this.selected += 1;
                        if (this.getLink(this.selected) != null) {
                            break;
                        }
                    } while (this.selected <= this.gameCount ||
                             ((this.selected = 0) | 1) > 0);
                } else if (this.selected < this.gameCount) {
                    this.selected += 1;
                } else {
                    this.selected = 1;
                }
                this.layout();
                return true;
            case 7:
                // Acting needs at least one entry. With a browser, exitOnSelect first shows the
                // exit text; otherwise the link opens. Without a browser, the no-browser text
                // appears unless the selection is the operator entry. When the operator entry is
                // the only one, nothing happens without a browser.
                if (this.gameCount > 0) {
                    if (this.getProperty("moregames.operator.name") ==
                        null ||
                        this.gameCount > 1) {
                        if (this.canOpenBrowser) {
                            if (this.exitOnSelect) {
                                this.showMessage(
                                    this.getProperty("moregames.text.exitapp"));
                            } else {
                                this.openLink(this.selected);
                            }
                        } else if (this.getProperty(
                            "moregames.operator.name") ==
                            null ||
                            this.gameCount != this.selected) {
                            this.showMessage(
                                this.getProperty("moregames.text.nobrowser"));
                        }
                    } else if (this.canOpenBrowser) {
                        if (this.exitOnSelect) {
                            this.showMessage(
                                this.getProperty("moregames.text.exitapp"));
                        } else {
                            this.openLink(this.selected);
                        }
                    }
                }
                return true;
            case 8:
                Menu.resetMoreGames();
                return true;
            }
        } else {
            // In message mode, key 7 opens the selected link when a browser is allowed, and key 8
            // closes the message and restores the normal layout. Other keys, and key 7 without a
            // browser, return false.
            switch (key) {
            case 7:
                if (this.canOpenBrowser) {
                    this.openLink(this.selected);
                    return true;
                }
                break;
            case 8:
                this.textY = 0;
                this.textWidth = 0;
                this.gap = 0;
                this.iconMargin = 0;
                this.textLines = null;
                this.showingMessage = false;
                this.layout();
                return true;
            }
        }
        return false;
    }

    private void openLink(int index) {
        String s;
        if ((s = this.getLink(index)) != null && !s.equals(
            "")) {
            Util.openBrowser(s);
        }
    }

    /**
     * Recomputes the text area and picks the text and icon for the current selection; handleKey
     * calls it after each selection change.
     */
    public final void layout() {
        if (this.softkeyIcons == null) {
            try {
                this.softkeyIcons = Image.createImage("/mg/softkeyicons.png");
                // The softkey image is a strip of six equal icons side by side. When it cannot be
                // loaded, a square of Util.iconSize(1) is reserved instead.
                this.iconWidth = this.softkeyIcons.getWidth() / 6;
                this.iconHeight = this.softkeyIcons.getHeight();
            } catch (Exception e) {
                this.softkeyIcons = null;
                this.iconHeight = 0;
                this.iconWidth = 0;
            }
        }
        if (this.softkeyIcons == null) {
            this.iconWidth = this.iconHeight = Util.iconSize(1);
        }
        this.iconMargin = this.iconWidth;
        this.textWidth = Util.screenWidth - 2 * this.iconMargin;
        this.gap = 5;
        this.textY = Util.screenHeight - (this.gap + this.iconHeight);
        String sb = "";
        String prop;
        // Text choice: the jarsize1 text when there are no games; otherwise the selected game's
        // description with /mg/game<N>.png; or, for the operator entry, its description or the
        // no-browser text with /mg/operator.png.
        if (this.gameCount == 0 &&
            this.getProperty("moregames.text.jarsize1") !=
            null) {
            sb = this.getProperty("moregames.text.jarsize1");
        } else if ((prop =
                        this.getProperty(new StringBuffer().append("moregames.game.").
                            append(this.selected).
                            append(".name").
                            toString()))
                   != null) {
            sb = (String)this.properties.get(
                new StringBuffer().append("moregames.game.").
                    append(this.selected).
                    append(".desc").
                    toString());
            try {
                this.gameIcon = Image.createImage(
                    new StringBuffer().append("/mg/game").
                        append(this.selected).
                        append(".png").
                        toString());
                // A loaded game icon sets the gap to its height plus 10. If the icon fails to
                // load, gameIcon is null and gap stays 5.
                this.gap = this.gameIcon.getHeight() + 10;
            } catch (Exception e) {
                this.gameIcon = null;
            }
        } else if (this.getProperty("moregames.operator.name") !=
                   null &&
                   this.selected == this.gameCount) {
            if (this.canOpenBrowser) {
                sb = (String)this.properties.get("moregames.operator.desc");
            } else {
                sb = (String)this.properties.get(
                    "moregames.text.nobrowser");
            }
            try {
                this.gameIcon = Image.createImage("/mg/operator.png");
                this.gap = 5;
            } catch (Exception e) {
                this.gameIcon = null;
            }
        }
        // Example: a 320 px screen with softkeys loaded and a 40 px game icon gives gap 50 and
        // textY 270. Without the softkey image, iconHeight is subtracted as well.
        this.textY = Util.screenHeight - (this.gap + (this.softkeyIcons != null ? 0 : this.iconHeight));
        // When the chosen text is null, textLines keeps its previous lines.
        if (sb != null) {
            this.textLines = Util.wrapText(sb,
                                           Util.lineWidths(1),
                                           this.textWidth);
        }
        this.scrollOffset = 0;
        this.scrollLimit = 800;
    }

    /**
     * Returns false when the resource is empty or reading throws. A missing resource makes
     * available() throw, which lands in the outer catch. properties must already hold a Hashtable,
     * since every put relies on it.
     */
    public final boolean loadDescriptor() {
        try {
            DataInputStream in = new DataInputStream(this.getClass().
                getResourceAsStream("/mi"));
            if (in.available() <= 0) {
                in.close();
                return false;
            }
            try {
                StringBuffer sb = new StringBuffer();
                int ch;
                for (ch = in.available(); (ch = readUtf8Char(in)) !=
                     -1; ) {
                    sb = sb.append((char)ch);
                }
                this.parseDescriptor(sb.toString());
            } catch (Exception e) {
            }
            in.close();
            int i;
            String s;
            String link;
            // Game keys are tried from 1 upward, and the loop ends at the first number with no
            // name, so the numbering must have no gaps. Each key may be overridden by
            // Util.loadText.
            for (i = 1; true; i++) {
                this.loadProperty(
                    new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".name").
                        toString());
                this.loadProperty(
                    new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".desc").
                        toString());
                this.loadProperty(
                    new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".link").
                        toString());
                // A link.jad.key entry names another key; when that key resolves, its value
                // replaces the game's link.
                if ((s = this.resolveProperty(
                    new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".link.jad.key").
                        toString())) !=
                    null && (link = this.resolveProperty(s)) != null) {
                    this.properties.put(new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".link").
                        toString(), link);
                }
                if (this.getProperty(new StringBuffer().append("moregames.game.").
                        append(i).
                        append(".name").
                        toString()) ==
                    null) {
                    break;
                }
            }
            this.loadProperty("moregames.operator.name");
            this.loadProperty("moregames.operator.desc");
            this.loadProperty("moregames.operator.link");
            this.loadProperty("moregames.operator.link.jad.key");
            this.loadProperty("moregames.text.exitapp");
            this.loadProperty("moregames.text.nobrowser");
            this.loadProperty("moregames.text.jarsize1");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Parses "key=value" lines terminated by CR LF.
    private void parseDescriptor(String data) {
        if (data == null) {
            return;
        }
        int i = 0;
        int eol;
        // Each line runs from i to the next CR, and i then skips both CR and LF. A line whose
        // first '=' lies beyond its CR is skipped: for a=1, CR, LF, b, CR, LF, key a maps to 1 and
        // b is ignored. A last line without a CR is never read, and a repeated key keeps the later
        // value.
        while ((eol = data.indexOf(13, i)) != -1) {
            int eq;
            if ((eq = data.indexOf(61, i)) == -1 || eq > eol) {
                i = eol + 2;
                continue;
            }
            String key = data.substring(i, eq++);
            this.properties.put(key, data.substring(eq, eol));
            this.loadProperty(key);
            i = eol + 2;
        }
    }

    /**
     * A value from Util.loadText overrides the stored one; a null result leaves the stored value
     * unchanged.
     */
    private void loadProperty(String key) {
        String value;
        if ((value = Util.loadText(key)) != null) {
            this.properties.put(key, value);
        }
    }

    public final String resolveProperty(String key) {
        this.loadProperty(key);
        return this.getProperty(key);
    }

    public final String getProperty(String key) {
        return key == null || key.equals(
            "") ? null : (String)this.properties.get(key);
    }

    // Decodes one UTF-8 character; returns -1 at the end of the stream.
    private static int readUtf8Char(InputStream in) {
        // Reads bytes until one character is complete. The stream ending mid-sequence, or a read
        // exception, gives -1.
        int result = -1;
        boolean decoded = false;
        try {
            int tail = 0;
            int code = 0;
            int ch;
            while (!decoded && (ch = in.read()) != -1) {
                // A continuation byte adds its six bits at the place left for it. For the bytes
                // 0xC3 0xA9, the lead byte sets tail 1 and code 0x03 << 6 = 0xC0, then 0xA9 & 63 =
                // 0x29 is ORed in to give 0xE9.
                if (tail > 0 && (ch & 192) == 128) {
                    --tail;
                    code |= (ch & 63) << 6 * tail;
                    if (tail == 0) {
                        result = code;
                        decoded = true;
                    }
                } else {
                    // Any other byte restarts decoding, so a stray continuation byte or an unknown
                    // lead byte is skipped. Four-byte sequences give values above 0xFFFF, which
                    // the char cast in loadDescriptor truncates.
                    tail = 0;
                    code = 0;
                    if ((ch & 128) == 0) {
                        result = ch;
                        decoded = true;
                    } else if ((ch & 224) == 192) {
                        tail = 1;
                        code = (ch & 31) << 6;
                    } else if ((ch & 240) == 224) {
                        tail = 2;
                        code = (ch & 15) << 12;
                    } else if ((ch & 248) == 240) {
                        tail = 3;
                        code = (ch & 7) << 18;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Index gameCount means the operator entry whenever an operator name exists; any other index
     * reads that game's link.
     */
    public final String getLink(int index) {
        return index == this.gameCount && this.getProperty(
            "moregames.operator.name") !=
            null ? this.getProperty("moregames.operator.link") : this.getProperty(
                new StringBuffer().append("moregames.game.").
                    append(index).
                    append(".link").
                    toString());
    }

    public static boolean isHttpLink(String url) {
        return url != null && url.startsWith(
            "http://");
    }

    /**
     * Fills the whole screen with the wrapped text and sets showingMessage, which switches
     * handleKey to its message branch until key 8 dismisses it.
     */
    private void showMessage(String text) {
        this.iconMargin = 0;
        this.gap = 0;
        this.textWidth = Util.screenWidth;
        this.textY = Util.screenHeight;
        this.showingMessage = true;
        this.textLines = Util.wrapText(text,
                                       Util.lineWidths(1),
                                       this.textWidth);
        this.scrollOffset = 0;
        this.scrollLimit = 800;
    }
}
