package c.c.d.g;

/**
 * Stand-in for a component factory of an outside library, known only under this shortened name:
 * creates a component from the container.
 */
public interface f {
    Object a(e container);
}
