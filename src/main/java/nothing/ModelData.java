package nothing;

/**
 * Plain holder with no logic; callers fill the arrays directly.
 */
public final class ModelData
{
	public short offsetsX[];
	public short offsetsY[];
	public byte[] tileTypes;

	public ModelData() {
	}
}
