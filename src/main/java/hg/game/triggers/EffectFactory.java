/*
 * Turns a numeric effect type, a map position and a text parameter into an Effect. Types 1, 3 and
 * unknown codes throw IllegalArgumentException.
 */
package hg.game.triggers;

import hg.game.map.Position;

public class EffectFactory {
    public static Effect create(int type, Position position, String param) {
        switch (type) {
            case 1:
            case 3:
            default:
                throw new IllegalArgumentException();
            case 2:
                return new EffectToggle(position);
            case 4:
                return new EffectPlatform(position);
            case 5:
                return new EffectTileLift(position);
            case 6:
                // The camera parameter is parsed without a catch here, so a bad number throws out
                // of create.
                return new EffectCameraMove(position, param);
            case 7:
                // Text parameters may start with "A" (style 1) or "D" (style 2); the rest is the
                // text id, and a bad id becomes 0. Example: "D12" gives style 2 and id 12, and "x"
                // gives style 0 and id 0.
                int style = 0;
                if (param.startsWith("A")) {
                    style = 1;
                    param = param.substring("A".length());
                } else if (param.startsWith("D")) {
                    style = 2;
                    param = param.substring("D".length());
                }

                int textId;
                try {
                    textId = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    textId = 0;
                }

                return new EffectText(textId, style);
            case 8:
                return new EffectLastLevelIntro(position);
            case 9:
                return new EffectLevelWin();
            case 10:
                int delay;
                try {
                    delay = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    delay = 100;
                }

                return new EffectDelay(delay);
            case 11:
                return new EffectSpawn(position, param);
        }
    }
}
