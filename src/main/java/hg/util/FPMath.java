package hg.util;

/**
 * Fixed-point arithmetic in 16.16 format, used for the sway of the menu background.
 */
public class FPMath
{
    /** Steps in one full turn of the angle that sin takes. */
    public static final int STEPS = 512;

    public static int toFixed(int value)
    {
        return value << 16;
    }

    public static int toInt(int fixed)
    {
        return fixed >> 16;
    }

    public static int mul(int a, int b)
    {
        return (int)(((long)a * b) >> 16);
    }

    /**
     * The sine of an angle given in steps of 1/512 turn, as a 16.16 value.
     */
    public static int sin(int step)
    {
        return (int)(Math.sin(2 * Math.PI * (step % STEPS) / STEPS) * 65536);
    }
}
