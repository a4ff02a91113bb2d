package c.c.d.g;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a component container of an outside library, known only under this shortened
 * name: it holds the components it was made with and hands out those of a type.
 */
public class v implements e {
    public final Object[] components;

    public v(Object... components) {
        this.components = components;
    }

    /** The set of registered components that are instances of the given type. */
    @SuppressWarnings("rawtypes")
    public Set b(Class<?> type) {
        Set<Object> found = new HashSet<>();
        for (Object component : components) {
            if (type.isInstance(component)) {
                found.add(component);
            }
        }
        return found;
    }
}
