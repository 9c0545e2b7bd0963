package nothing;

public final class RoomInfo extends Entity {
	public String label;
	/** A row of a server list page (FriendList room rows): id (also the icon), name, label width. */
	public int id;
	public String name;
	public int width;

	// Text alignment of a message panel line (0 left, 1 right, 2 centre)
	public int align;
	public String hint;
	public int maxValue;
	public int value = 0;
	public int offset = 0;

	private int step = 1;

	public RoomInfo() {
	}

	public RoomInfo(String text, int capacity) {
		label = text;
		this.maxValue = capacity;
	}

	public RoomInfo(int col, int row, String hintText) {
		x = col;
		y = row;
		label = hintText;
	}

	// Advances value by step; wraps to -20 once it passes maxValue - margin
	public final void tick(int margin) {
		this.value += this.step;
		// Example: maxValue 100 with margin 10 turns value 91 into -20, restarting 20 steps below
		// zero.
		if (this.value > this.maxValue - margin) {
			this.value = -20;
		}
	}

}
