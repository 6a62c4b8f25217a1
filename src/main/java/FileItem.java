import javax.microedition.lcdui.Image;

/**
 * One row of a ListScreen: its text, icon and mark.
 */
final class FileItem {
	String text;
	Image icon;
	/**
	 * Every row starts unmarked.
	 */
	boolean selected = false;

	FileItem(ListScreen list, String text, Image icon) {
		this.text = text;
		this.icon = icon;
	}
}
