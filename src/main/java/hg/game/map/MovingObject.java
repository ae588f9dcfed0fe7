package hg.game.map;

/**
 * One step of movement, run after an object passes itself to the map's addMovingObject.
 */
public abstract interface MovingObject { public abstract void move(); }
