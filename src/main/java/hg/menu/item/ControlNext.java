/*
 * An item that draws nothing and only holds a previous and next index, both -1 unless given.
 */
package hg.menu.item;

public class ControlNext extends AbstractItem {

    public int prevIndex = -1;

    public int nextIndex = -1;

    public ControlNext() {
    }

    public ControlNext(int prevIndex, int nextIndex) {
        this.prevIndex = prevIndex;
        this.nextIndex = nextIndex;
    }
}
