/*
 * Shows a paged, scrollable list of FileItem entries on a full-screen canvas, with a title bar, a
 * command bar and a pop-up command menu. The cursor is kept as pageIndex plus selectedRow, and the
 * absolute item index is pageIndex*rowsPerPage+selectedRow. updateLayout derives the row geometry
 * from the configured font size, and paint draws the screen and schedules a ScrollTask on the
 * timer when the selected row's text is too wide. KeyPressed maps key codes to names through
 * KeyMap, then moves the cursor, marks items or passes commands to the listener, and ends with a
 * bound check and a repaint.
 */
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import teldetec.microedition.lcdui.Canvas;
import teldetec.microedition.lcdui.MIDhack;

/*********************************************************************

The ListScreen class extends the Canvas with a paged, scrollable
list of items with icons, a command bar and a pop-up sub-menu.

**********************************************************************/

public class ListScreen extends Canvas {

	/**
	 * When true, the pop-up listing commands 1 and up is drawn, and the arrow, OK and back keys
	 * move through it instead of the list.
	 */
	boolean menuOpen = false;
	/**
	 * Set by showSubMenu; while true, commands holds the sub-menu and savedCommands holds the
	 * previous commands, which toggleSubMenu puts back when the pop-up closes.
	 */
	private boolean subMenuActive = false;


	Font font = Font.getDefaultFont();
	String title = "";
	MIDhack host;
	private Palette palette;
	Localizer strings;
	Vector items;

	/**
	 * Index 0 is the left softkey; index 1 is the right softkey when there are exactly two, and
	 * with more than two every entry from 1 goes into the pop-up.
	 */
	private Vector commands = new Vector(10,5);
	private Vector savedCommands = new Vector(10,5);
	private String subMenuTitle = "";

	/**
	 * Relative to the current page, in the range 0 to rowsPerPage-1 after KeyPressed's bound
	 * check.
	 */
	int selectedRow = 0;		// The selected row
	int pageIndex = 0;
	private int rowsPerPage;

	/**
	 * Recomputed only in paint, so KeyPressed's bound check uses the value from the latest paint.
	 */
	private int lastPage;
	private int remainingRows;

	private Command selectCommand = null;

	private CommandListener listener = null;
	Hashtable menuIcons;
	/**
	 * One-based, because commands index 0 is the left softkey and never appears in the pop-up.
	 */
	private int subMenuSelection = 1;
	private int width;		// Dimensions
	private int listHeight;
	private int rowHeight;
	private int fontHeight;	// Font dimensions
	private int topY;
	private int verticalOffset;
	int minRowHeight;

	private Image arrowRight;
	private Image arrowLeft;

	/**
	 * Number of leading characters paint skips on the selected row; it only has an effect while it
	 * is above 0, and each key press resets it to 0.
	 */
	int scrollOffset;
	private Timer scrollTimer = new Timer();

	boolean selectable = true;
	boolean firstItemSelectable = true;
	
	/**
	 * Maps KeyMap key names to commands that KeyPressed fires before its normal handling.
	 */
	private Hashtable keyCommands = new Hashtable(10);

	private ScrollTask scrollTask;

	/* --- Constructor --- */
 
	ListScreen(String title, int minRowHeight) {
		host = AppHost.midlet;
		palette = ((TinyEncryptor)host).config.palette;

		try {
			arrowRight = Image.createImage("/right.png");
		} catch (Exception ex) { }
		arrowLeft = Image.createImage(arrowRight,0,0,arrowRight.getWidth(),arrowRight.getHeight(),Sprite.TRANS_MIRROR);

		this.minRowHeight = minRowHeight;
		strings = ((TinyEncryptor)host).translator;
		// Set before updateLayout, which reads getHeight and getWidth for the geometry.
		setFullScreenMode(true);
	    
		this.title = title;
		items = new Vector(10, 5);
		updateLayout();
	}

	public final boolean isSelected(int index) {
		return ((FileItem)items.elementAt(index)).selected;
	}

	public final int countSelected() {
		int i = 0;
		for (int j = 0; j < items.size(); j++)
			if (((FileItem)items.elementAt(j)).selected)
				i++;
		return i;
	}

	/**
	 * Sorts items index1 through index2 inclusive into ascending order by swapping neighbours, and
	 * restarts from index1 after every swap. In sort mode 2, names whose first six characters
	 * parse as digits are compared by date key instead; for example "251223" becomes "231225". If
	 * either name fails to parse, the plain text comparison is kept.
	 */
	final void sortRange(int index1, int index2) {
		for (int i = index1; i < index2; i++)
		{
			FileItem tmp = (FileItem)items.elementAt(i);
			FileItem tmp2 = (FileItem)items.elementAt(i + 1);
			{
				int cmp = tmp2.text.compareTo(tmp.text);
				if (((TinyEncryptor)host).config.sortMode == 2 && tmp.text.length() >= 6
					&& tmp2.text.length() >= 6)
				{
					try
					{
						// Compare the leading six digits as a reversed date (DDMMYY -> YYMMDD)
						String s1 = tmp.text.substring(4,6).concat(tmp.text.substring(2,4)).concat(tmp.text.substring(0,2));
						String s2 = tmp2.text.substring(4,6).concat(tmp2.text.substring(2,4)).concat(tmp2.text.substring(0,2));
						Integer.parseInt(s1);
						Integer.parseInt(s2);
						cmp = s2.compareTo(s1);
					}
					catch (NumberFormatException nfe)
					{
					}
				}
				if (cmp < 0)
				{
					// Inserting tmp2 at i pushes tmp to i+1 and the old tmp2 to i+2, which is then
					// removed, so the two items swap places.
					items.insertElementAt(tmp2, i);
					items.removeElementAt(i + 2);
					i = index1 - 1;
				}
			}
		}
	}

	/**
	 * Finds the first item with exactly this text and converts its index to a page and row; with 8
	 * rows per page, index 19 gives page 2, row 3. Text that is not found leaves the cursor as it
	 * is.
	 */
	public final void moveTo(String s) {
		int ls;
		for (ls = 0; ls < items.size(); ls++)
			if (((FileItem)items.elementAt(ls)).text.compareTo(s) == 0)
				break;
		if (ls == items.size())
			return;
		pageIndex = ls / rowsPerPage;
		selectedRow = ls - (pageIndex * rowsPerPage);
		repaint();
	}

	public final void bindKey(String keyName, Command cmd) {
        keyCommands.put(keyName,cmd);
    }

	/* --- Creates and displays the sub-menu --- */
	public final void showSubMenu(String title, Command[] commands) {
		// Flips menuOpen. When this is called from the listener during the pop-up's OK handling,
		// this toggle closes the menu, and the toggle KeyPressed runs afterwards reopens it
		// showing the new commands.
		toggleSubMenu();

		subMenuActive = true;

		savedCommands.removeAllElements();
		for (int i = 0; i < this.commands.size(); i++)
			savedCommands.addElement(this.commands.elementAt(i));

		this.commands.removeAllElements();

		// Keeps the existing left softkey, so at least one command must be present.
		this.commands.addElement(savedCommands.elementAt(0));

		// Add the new commands
		for (int i = 0; i < commands.length; i++)
			this.commands.addElement(commands[i]);

		subMenuTitle = title;

		repaint();
	}

	public void addCommand(Command command) {
		commands.addElement(command);
		repaint();
	}

	/* --- Utility functions --- */

	final int currentIndex() { // Returns the index of the highlighted item
		return pageIndex * rowsPerPage + selectedRow;
	}

	final String getItemText(int index) {
		return ((FileItem)items.elementAt(index)).text;
	}

	final Image getItemImage(int index) {
		return ((FileItem)items.elementAt(index)).icon;
	}

	final void setItem(int index,String text,Image icon) {
		items.setElementAt(new FileItem(this, text, icon), index);
		repaint();
	}

	public void setCommandListener(CommandListener commandListener) {
		listener = commandListener;
		super.setCommandListener(commandListener);
	}

	/**
	 * Does not repaint or reset scrollOffset; the caller repaints.
	 */
	final void clearItems() {
		items = new Vector(10, 5);
		selectedRow = 0;
		pageIndex = 0;
	}

	final void setSelectCommand(Command cmd) {
		addCommand(cmd);
		selectCommand = cmd;
	}

	/**
	 * Remembers the current item's text so that, after rowsPerPage changes, moveTo puts the cursor
	 * back on the same item. A fontSize outside 0 to 2 keeps the previous font.
	 */
	public final void updateLayout() {
		String s = null;
		if (!items.isEmpty())
			s = getItemText(currentIndex());		
		switch (((TinyEncryptor)host).config.fontSize) {
		case 0:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			break;
		case 1:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			break;
		case 2:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE);
			break;
		}
		listHeight = this.getHeight();
		this.width = this.getWidth();
		// Calculate dimensions
		rowHeight = font.getHeight() + 2;
		// The row is at least two pixels taller than minRowHeight, which leaves room for the icons
		// passed as that minimum.
		if (rowHeight < minRowHeight + 2)
			rowHeight = minRowHeight + 2;
		fontHeight = font.getHeight();
		// The title bar and the command bar each take one row. For example, height 320 and a row
		// height of 18 leave 284 pixels, which gives 15 rows and a verticalOffset of 7.
		listHeight -= rowHeight << 1;
		topY = rowHeight;
		rowsPerPage = listHeight / rowHeight;
		verticalOffset = (listHeight - rowsPerPage * rowHeight) / 2;
		if (s != null)
			moveTo(s);

	}

	public void paint(Graphics g) {

        int iconoffset = 0;
        int iconyoffset = 0;
        // Takes its size from whichever icon the enumeration yields first, so all pop-up icons are
        // treated as one size.
        if (menuIcons != null) {
            Image i = (Image)menuIcons.elements().nextElement();
            iconoffset = i.getWidth() + 4;
            iconyoffset = (i.getHeight() - rowHeight) / 2;
        }

		g.setColor(palette.colors[2]);
		g.fillRect(0, 0, width,getHeight());
		g.setFont(font);

		// Highest page index: 16 items at 8 per page gives 1 rather than 2, which the
		// exact-multiple check handles; an empty list keeps page 0.
		lastPage = items.size() / rowsPerPage;
		if (items.size() > 0 && (items.size() % rowsPerPage) == 0)
			lastPage--;

		// Draw the title bar
		g.setColor(palette.colors[0]);
		
		g.fillRect(0, 0, width, rowHeight);
		g.setColor(palette.colors[1]);
		g.drawString(title, 4, 0, 0);

		// Draw the file list; the selected row schedules the next scroll step below, so the step
		// still pending from an earlier paint is cancelled first.
		if (scrollTask != null)
			scrollTask.cancel();
		for (int i = 0; i < rowsPerPage; i++) {
			
			// Stops early on a last page that is not full.
			if ((pageIndex * rowsPerPage) + i > items.size() - 1)
				break;
			FileItem tempItem = (FileItem)items
					.elementAt((pageIndex * rowsPerPage) + i);
			String text = tempItem.text;

			// X position where the text starts: the icon at x=10 plus a 4-pixel gap.
			int c = 10 + 4 + tempItem.icon.getWidth();	// Text X: right of the icon
			// Row Y = verticalOffset+topY+row*rowHeight+halfRowDifference;
			int halfRowDifference = (rowHeight - fontHeight) / 2;
			int Y = verticalOffset + topY + i * rowHeight
					+ halfRowDifference;
			// Fill the bar of a marked item
			if (tempItem.selected)
			{
			g.setColor(palette.colors[12]);
			g.fillRect(0, verticalOffset + topY + i * rowHeight,
					width - 6-1, rowHeight);
			}
			if (i == selectedRow) {
				// Fill the selection bar
				g.setColor(palette.colors[4]);
				g.fillRoundRect(0, verticalOffset + topY + i * rowHeight,
						width - 6-1, rowHeight, rowHeight/2,rowHeight/2);
				g.setColor(tempItem.selected ? palette.colors[13] : palette.colors[5]);
				// A scrolled selected row drops its first scrollOffset characters and shows a left
				// arrow in their place.
				if (scrollOffset > 0) {
					text = text.substring(scrollOffset, text.length());
					g.drawImage(arrowLeft,c,Y-1 + ((rowHeight - arrowRight.getHeight()) / 2),0);
					c += arrowRight.getWidth();
				}
			} else
			{
				g.setColor(tempItem.selected ? palette.colors[13] : palette.colors[3]);
			}
			g.drawImage(tempItem.icon, 10, verticalOffset + topY + i
	                * rowHeight + ((rowHeight - tempItem.icon.getHeight()) / 2), 0);
            // The clip keeps the text out of the area where the right arrow and the scrollbar are
            // drawn.
            g.setClip(0,0,width - 8 - 1 - arrowRight.getWidth(),this.getHeight());
			int ti = 0;
			// Draws one character at a time until the text ends or the next start position reaches
			// the clip edge; ti counts the characters drawn.
			while (ti < text.length() && c < (width - 8 - 1 - arrowRight.getWidth())) {
				g.drawChar(text.charAt(ti), c, Y, 0);
				c += font.charWidth(text.charAt(ti));
				ti++;
			}
			g.setClip(0,0,width,getHeight());
			if (ti < text.length())
			{
				// Text does not fit: start scrolling it on the selected row
				if (i == selectedRow)
				{
					// Only the selected row scrolls, one second after the paint.
					scrollTimer.schedule(scrollTask = new ScrollTask(this),1000);
				}
		
				g.drawImage(arrowRight,width - 8 - arrowRight.getWidth(),Y + ((rowHeight - arrowRight.getHeight()) / 2)-1,0);
			} else
			{
				// The clip has been widened again, so the last character is drawn a second time at
				// its own position, in full, in case the clip cut it off.
				c -= font.charWidth(text.charAt(ti-1));
				g.drawChar(text.charAt(ti-1), c, Y, 0);
				if (i == selectedRow)
				{
					// A negative offset makes paint draw the line from its start, and the next
					// ScrollTask runs two seconds later.
					scrollOffset = -5;
					scrollTimer.schedule(scrollTask = new ScrollTask(this),2000);
				}
			}
		}
		// The dotted lines are drawn only when at least 3 spare pixels lie above and below the
		// rows.
		if (verticalOffset >= 3) {
			//top
			g.setColor(palette.colors[10]);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(0, rowHeight + verticalOffset - 2,
						width, rowHeight + verticalOffset - 2);
			// Bottom
			g.drawLine(0, rowHeight - verticalOffset + 1
					+ listHeight, width, rowHeight - verticalOffset + 1
					+ listHeight);
			g.setStrokeStyle(Graphics.SOLID);
		}

		// Draw the scrollbar
		int B = listHeight/(lastPage==0?1:lastPage+1);
		g.setColor(palette.colors[10]);
		g.fillRect(width - 6, topY, 6, listHeight);
		g.setColor(palette.colors[11]);
		g.fillRect(width - 5, topY + (B * pageIndex) + 1, 4, B - 2);
		

		g.setFont(font);

		// Draw the command bar
		g.setColor(palette.colors[6]);
		
		g.fillRect(0, listHeight+rowHeight, width,rowHeight);
		g.setColor(palette.colors[7]);
		
		g.drawLine(0, listHeight+rowHeight,
					width, listHeight+rowHeight);
		if (commands.isEmpty())
			return;
		
			g.drawString( ((Command)commands.elementAt(0)).getLabel(), 2,
					listHeight+rowHeight+1, 0 );
		
		if (commands.size() == 1)
			return;
				String s;
		// With more than two commands, the right softkey shows the translated menu label and opens
		// the pop-up.
		if (commands.size() > 2) {
			s = strings.translate("Usullar");
		} else {
			s = ((Command)commands.elementAt(1)).getLabel();
		}
		
			g.drawString(s,
					width - 2 - g.getFont().stringWidth(s), listHeight+rowHeight+1, 0);
		
		if (menuOpen == false) return;

		// draw the sub menu
		
		int subMenuWidth = 0;
		int i;
		// Command 0, the left softkey, is not listed.
		int subMenuItems = commands.size() - 1;

		// find the widest name
		for ( i = 1;i <= subMenuItems;i++) {
			int width1 = g.getFont().stringWidth(( (Command)commands.elementAt(i)).getLabel() );

			if (width1 > subMenuWidth)
				subMenuWidth = width1;
		}

		// The title width
		if (g.getFont().stringWidth(subMenuTitle)
				> subMenuWidth)
			subMenuWidth = g.getFont().stringWidth(subMenuTitle);

		// Adds 4 pixels of padding on each side, plus the icon column.
		subMenuWidth += 8;
		subMenuWidth += iconoffset;
		
		// The background
		g.setColor(palette.colors[6]);
		g.fillRect(width - subMenuWidth,
				(listHeight + rowHeight - 2
				- ((subMenuItems) * rowHeight)-4),
				subMenuWidth,
				(subMenuItems) * rowHeight + 4);
		g.setColor(palette.colors[7]);
		// The border includes one extra row for the title while a sub-menu is shown; the title
		// fill below sits directly above the item background.
		g.drawRect(width - subMenuWidth,
				(listHeight + rowHeight - 2
				- ((subMenuActive?subMenuItems+1:subMenuItems) * rowHeight)-4),
				subMenuWidth - 1,
				(subMenuActive?subMenuItems+1:subMenuItems) * rowHeight + 4);
		// The title
		if (subMenuActive) {
			g.setColor(palette.colors[8]);
			g.fillRect(width - subMenuWidth + 1,
					(listHeight - rowHeight - subMenuItems * rowHeight + rowHeight - 2-3),
					subMenuWidth - 2,
					rowHeight);

			g.setColor(palette.colors[9]);
			g.drawString(subMenuTitle,width - subMenuWidth + 4,
					listHeight - rowHeight - subMenuItems * rowHeight + rowHeight - 2-2,
					0);

			g.drawLine(width - subMenuWidth + 1,
					listHeight - rowHeight - (subMenuItems - 1)
					* rowHeight + rowHeight - 2-4,
					width,
					listHeight - rowHeight
					- (subMenuItems - 1) * rowHeight + rowHeight - 2-4);
		}
		// Write the sub-menu items
		for (i = 1; i <= subMenuItems; i++) {
			if (subMenuSelection == i) {
				// Fill the selection bar
				g.setColor(palette.colors[8]);
				// Item i's bar starts at listHeight-(subMenuItems-i)*rowHeight-3, so the last item
				// sits just above the command bar; with 3 items, rowHeight 20 and listHeight 280,
				// item 1 is at 237 and item 3 at 277.
				g.fillRect(width - subMenuWidth + 1,
						(listHeight
						- ((subMenuItems - i) * rowHeight)-3),
						subMenuWidth - 2,
						rowHeight);
				g.setColor(palette.colors[9]);
			} else
				g.setColor(palette.colors[7]);
			String command = ((Command)commands.elementAt(i)).getLabel();
			g.drawString(command,
					4+width - subMenuWidth + iconoffset,
					listHeight - ((subMenuItems - i) * rowHeight)-1,
					0);
				if (menuIcons != null)
				{
					Image img;
					// Icons are looked up by the command label.
					if ((img = (Image)menuIcons.get(command)) != null)
						g.drawImage(img,4+width - subMenuWidth,listHeight - ((subMenuItems - i) * rowHeight)-iconyoffset-3,0);
				}
		}

	}
	
	public final void addItem(String text,Image icon) {
		items.addElement(new FileItem(this, text, icon));
		repaint();
	}

	/**
	 * Puts the saved commands back only when an open sub-menu is being closed; the selection
	 * always returns to the first pop-up entry.
	 */
	private void toggleSubMenu() {
		if (subMenuActive && menuOpen == true) {
			commands.removeAllElements();

			for (int i = 0; i < savedCommands.size(); i++)
				commands.addElement(savedCommands.elementAt(i));

			subMenuActive = false;
		}

		subMenuSelection = 1;

		menuOpen = !menuOpen;
	}

	public void keyRepeated(int keyCode) {
		// Holding '#' opens the help screen
		if (keyCode == KEY_POUND)
		{
			new HelpScreen();
		}
	}
	
	/**
	 * A key code that KeyMap does not know becomes an empty name, which matches no branch but
	 * still resets scrolling and runs the bound check. A bound key fires its command and then
	 * still goes through the normal handling below.
	 */
	public void KeyPressed(int keyCode) {
		String key = (String) KeyMap.map.get(new Integer(keyCode));
		if (key == null)
			key = "";

		if (listener != null && keyCommands.size() > 0 && keyCommands.get(key) != null)
		listener.commandAction((Command)keyCommands.get(key), this);
		
		scrollOffset = 0;
		if (scrollTask != null)
				scrollTask.cancel();

		if (menuOpen == true) {
			if (key.equals("[DOWN]")) {
				subMenuSelection++;
			} else if (key.equals("[UP]")) {
				subMenuSelection--;
			} else if (key.equals("[LEFT]")) {
				subMenuSelection = 1;
			} else if (key.equals("[RIGHT]")) {
				subMenuSelection = commands.size()-1;
			} else if (key.equals("[Back]") || key.equals("[Cancel]")) {
				toggleSubMenu();
			} else if (key.equals("[OK]")) {

				// Runs the chosen command before the menu is toggled, which lets the listener call
				// showSubMenu.
				Command command = (Command)commands.elementAt(subMenuSelection);

				listener.commandAction(command, this);
				toggleSubMenu();
			}
			// Selection wraps past either end of the pop-up.
			if (subMenuSelection > commands.size()-1)
				subMenuSelection  = 1;
			if (subMenuSelection == 0)
				subMenuSelection = commands.size()-1;
			
		} else {
			// Toggles the mark on the current item and moves down one row. Item 0 is forced
			// unmarked when firstItemSelectable is false.
			if (key.equals("[Select]")) {
				if (!selectable)
					return;
				int index = pageIndex * rowsPerPage + selectedRow;
				FileItem i = (FileItem)items.elementAt(index);
				i.selected = !i.selected;
				if (index == 0 && !firstItemSelectable)
					i.selected = false;
				items.setElementAt(i, index);
				selectedRow++;
			} else if (key.equals("[LeftSoftkey]") && commands.size() != 0) {
				Command command = (Command)commands.elementAt(0);
				listener.commandAction(command, this);
			} else if (key.equals("[RightSoftkey]") && commands.size() != 1) {

				if (commands.size() > 2) {
					toggleSubMenu();
				} else {
					Command command = (Command)commands.elementAt(1);

					listener.commandAction(command, this);
				}
			} else if (key.equals("[DOWN]")) {
				selectedRow++;
			} else if (key.equals("[UP]")) {
				selectedRow--;
			} else if (key.equals("[RIGHT]")) {
				pageIndex++;
			} else if (key.equals("[LEFT]")) {
				pageIndex--;
			} else if (key.equals("[OK]")) {
				if (selectCommand != null && listener != null)
					listener.commandAction(selectCommand, this);
			}
		}

		// Do the bound checking
		if (pageIndex > lastPage) {
			pageIndex = lastPage;
			selectedRow = rowsPerPage;
		}

		// On the last page this stops DOWN at the final item before the next-page wrap is checked.
		remainingRows = items.size() - (pageIndex * rowsPerPage);
		if (selectedRow > remainingRows - 1)
			selectedRow = remainingRows - 1;

		// Wrap to the previous or next page
		if (selectedRow < 0) {
			pageIndex--;
			selectedRow = rowsPerPage-1;
		}

		if (selectedRow > rowsPerPage - 1) {
			pageIndex++;
			selectedRow = 0;
		}

		// Also covers an empty list: remainingRows 0 sets the row to -1, the wrap sets page -1,
		// and this resets both to 0.
		if (pageIndex < 0) {
			pageIndex = 0;
			selectedRow = 0;
		}
		repaint();
	}
}
