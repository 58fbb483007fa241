/*
 * Immutable holder of one object of any type, null included, which getValue returns unchanged.
 */
package app.accessibility;

/**
 * Holds a single wrapped object.
 */
public class CompatWrapper
{
    private final Object value;

    public CompatWrapper(final Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return this.value;
    }
}
