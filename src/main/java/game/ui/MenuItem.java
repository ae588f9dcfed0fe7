/*
 * Button preset using palette entries 5 to 8 for its colours and active style 2.
 */
package game.ui;

public final class MenuItem extends Button {

    public MenuItem(String label, int id) {
        super(label, id, 0);

        baseColor = SpriteDraw.palette(5);
        dimColor = SpriteDraw.palette(6);
        activeStyle = 2;
        selectedColor = SpriteDraw.palette(7);
        highlightColor = SpriteDraw.palette(8);
    }
}
