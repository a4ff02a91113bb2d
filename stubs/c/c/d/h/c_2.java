package c.c.d.h;

/**
 * Stand-in for an outside library's options object, known only under this shortened name: it is
 * only handed on and kept.
 */
public class c_2 {
}
