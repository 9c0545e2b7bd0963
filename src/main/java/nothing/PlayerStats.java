/*
 * Holds seven player attribute values as public bytes, without behaviour.
 */
package nothing;

public final class PlayerStats {

	public byte strength, agility, intellect, stamina, luck, defense, speed;

}
