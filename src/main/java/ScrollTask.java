import java.util.TimerTask;

/**
 * Moves the text of the row under the cursor on by one character and repaints the list.
 */
final class ScrollTask extends TimerTask {
	private ListScreen list;

	ScrollTask(ListScreen list) {
		this.list = list;
	}

	public void run() {
		// Runs on the timer thread. The offset only grows here.
		list.scrollOffset++;
		list.repaint();
	}
}
