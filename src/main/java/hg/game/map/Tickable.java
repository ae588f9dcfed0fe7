/*
 * Declares a single no-argument method, tick, implemented here by BalanceBlocks and BulletWeapon.
 */
package hg.game.map;

public abstract interface Tickable { public abstract void tick(); }
