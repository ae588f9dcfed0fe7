/*
 * Builds a sprite whose four step values come from Utils.lookup slots 5 to 8, with a loop of two
 * steps.
 */
package game.board;

public final class CreatureSprite extends Sprite {
    public CreatureSprite(String base, int index) {
        super(base, index, 0);
        this.stepA = Utils.lookup(5);
        this.stepB = Utils.lookup(6);
        this.loopLength = 2;
        this.stepC = Utils.lookup(7);
        this.stepD = Utils.lookup(8);
    }
}
