/*
 * An ItemDef subclass that adds no fields or methods of its own.
 */
package nothing;

public final class EmptyEntry extends ItemDef {
}
