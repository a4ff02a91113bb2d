package b.i.c;

/**
 * Stand-in for an outside library's shared lock object, known only under this shortened name.
 */
public class a_2 {
    public static final Object a = new Object();
}
