package nothing;

public final class RoomInfo extends Entity {
	public String label;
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
