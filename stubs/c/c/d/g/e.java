package c.c.d.g;

/**
 * Stand-in for a component container of an outside library, known only under this shortened
 * name: what a component factory is handed.
 */
public interface e {
}
