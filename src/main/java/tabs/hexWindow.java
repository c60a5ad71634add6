/*
 * Shows a file chosen in a tab as a paged hex dump: rows of 16 bytes with an offset column, a hex
 * text and a printable-character text, moved by one shared vertical scroll bar. reload(tab) takes
 * the path array from loader.tabData and sets the endian and compression combo boxes from what fp
 * reports for that path. update() then sets pa's byte order, and refresh() reads only the bytes of
 * the visible rows through read() and rebuilds all three texts. The view offset, row count, loaded
 * bytes, file size and selection live in static fields, which the scroll, wheel, resize and combo
 * handlers change before calling refresh(). Pressing and dragging in either text selects a byte
 * range by absolute offset, and highlight() marks that range in both texts.
 */
package tabs;

import common.dataParser;
import common.fileAccess;
import common.textHighlight;

import formats.filePath;

import main.loader;
import main.settings;

/**
 * A Swing panel whose display state and most widgets are static, so the static entry points
 * reload() and refresh() can be called without an instance; they act on whichever components the
 * latest constructor call assigned.
 */
public class hexWindow extends javax.swing.JPanel {
	/**
	 * initComponents() assigns the static widgets used by reload(), refresh() and highlight(), so
	 * a hexWindow must be constructed before any of those run, or they meet null components.
	 */
	public hexWindow() { initComponents(); }
	/**
	 * pa turns single bytes into hex, text and numbers for refresh() and holds the order flag that
	 * update() sets from comboEndian.
	 */
	private static dataParser pa;
	private static fileAccess fa;
	/**
	 * fp answers every question about the current path array: its printable form, endian and
	 * compression strings, sizes, and the byte reads used by read().
	 */
	private static filePath fp;
	/**
	 * msg() prints any value through string concatenation, so null prints as "null"; hex() puts 0x
	 * in front of pa.toHex of the value.
	 */
	private static void msg(Object data) { System.out.println(""+data); } private static String hex(Object data, int size) { return "0x" + pa.toHex(data, size); }
	/**
	 * selTab is the tab index from reload(); filePath is the path array passed to every fp call;
	 * rowCount is the number of 16-byte rows on screen, reset by resizeWindow(); viewOffset is the
	 * absolute byte offset of the first shown row; fileSize and fileData are refilled by read() on
	 * each refresh(); selectBytes holds the selection anchor and moving end as absolute offsets,
	 * with -1 meaning none.
	 */
	private static int selTab = -1; private static String[] filePath; private static int rowCount = 10; private static int viewOffset = 0; private static long fileSize = 0; private static byte[] fileData; private static int[] selectBytes = new int[2];
	/**
	 * Entry point when a tab is shown. It resets the view and the shared scroll bar to the top and
	 * stores the tab index. Element 1 of loader.tabData[tab] is taken as the path array. defaults()
	 * must run before update() so that the combo boxes are set before the endian order is applied
	 * and the data is read.
	 */
	public static void reload(int tab) {
		// Setting the selection to -1, -1 makes highlight() compute start 0 and end -1, so a newly
		// loaded tab opens with nothing marked.
		viewOffset = 0; selTab = tab; selectBytes = new int[]{-1, -1};
		Object[] data = (Object[]) loader.tabData[tab];
		filePath = (String[]) data[1];
		// If the bar was elsewhere, this fires scrollViewFile(), which refreshes with the new path
		// but the old combo settings; the refresh reached through update() at the end redraws with
		// the settings that defaults() chooses.
		scrollData.setValue(0);
		defaults(); update(); }
	/**
	 * Sets the endian and compression combo boxes from what fp reports for filePath; it reads no
	 * data itself, that happens in update().
	 */
	private static void defaults() {
		msg("Hex File: "+fp.printPath(filePath)); fp.getType(filePath); String comp = fp.getComp(filePath); int endian = -1; String sendian = fp.getEndian(filePath);
		// A path marked "BE" locks index 0 (Big Endian) and "LE" locks index 1 (Little Endian);
		// any other answer enables the combo and uses settings.endian as the index, which must be
		// a valid index of the two-entry model for setSelectedIndex.
		comboEndian.setEnabled(false); if (sendian.equals("BE")) { endian = 0; } else if (sendian.equals("LE")) { endian = 1; } else { endian = settings.endian; comboEndian.setEnabled(true); } comboEndian.setSelectedIndex(endian);
		comboComp.setEnabled(true);
		// An empty compression string selects index 0 and disables the combo, since there is
		// nothing to switch between; otherwise index 0 is chosen when settings.autoDecomp is set,
		// index 1 when it is not, and the user may change it.
		if (settings.autoDecomp || comp.length() <= 0) { comboComp.setSelectedIndex(0); if (comp.length() == 0) { comboComp.setEnabled(false); } } else { comboComp.setSelectedIndex(1); }
	}
	/**
	 * Index 0 of comboEndian is Big Endian, so pa.order becomes true for big-endian and false for
	 * little-endian; it is set before refresh() so the conversions in that pass use the new order.
	 */
	private static void update() {
		pa.order = (comboEndian.getSelectedIndex() == 0); refresh();
	}
	/**
	 * Loads size bytes from offset into fileData and sets fileSize for the scroll range. With
	 * comboComp at index 0 the bytes come from fp.readPath, and for a path with a non-empty
	 * compression string the size comes from fp.getFullSize instead of fp.getSize; at index 1 the
	 * bytes come from fp.readRaw and fileSize stays at fp.getSize, so the two modes can report
	 * different sizes for one file.
	 */
	public static void read(int offset, int size) {
		String comp = fp.getComp(filePath); fileSize = fp.getSize(filePath);
		if (comboComp.getSelectedIndex() == 0) {
			if (comp.length() > 0) {
				fileSize = fp.getFullSize(filePath);
			} fileData = fp.readPath(filePath, offset, size);
		} else {
			fileData = fp.readRaw(filePath, offset, size);
		}
	}
	/**
	 * The common redraw for every handler: it reads rowCount * 16 bytes at viewOffset, rebuilds
	 * the offset, hex and character texts from them, re-marks the selection and resets the scroll
	 * bar's range.
	 */
	public static void refresh() {
		// fileSize is shown after read() has set it for this file and compression mode.
		read(viewOffset, rowCount * 16); textSize.setText(""+fileSize+" bytes"); String hex = ""; String chars = ""; String offsets = ""; int count = 0;
		// When read() yields null the offset column is skipped as well, so all three texts are set
		// empty below.
		if (fileData != null) {
			for (int i=0; i < fileData.length; i++) {
				// Each byte is taken alone through pa, as hex for the hex text and as a one-byte
				// array for the character text.
				hex += pa.getHex(fileData, i, 1); byte[] bytes = pa.getBytes(fileData, i, 1); String val = pa.toString(bytes);
				// Values up to 31 and from 127 upward, as pa.toInt reports them, show as a dot, so
				// control codes such as a newline can never break the 16-character rows that
				// highlight() and fileOffset() count on.
				if (pa.toInt(bytes) <= 31 || pa.toInt(bytes) >= 127) { val = "."; } chars += val;
				// A separator follows each byte: a newline after the 16th of a row, a space
				// otherwise, and nothing after a last byte that closes a full row. So every byte
				// takes 3 characters in the hex text; with 20 bytes the second row reads "XX XX XX
				// XX " including its trailing space.
				count++; if (count == 16) { if (i < fileData.length - 1) { hex += "\n"; chars += "\n"; } count = 0; } else { hex += " "; }
			}
			// One offset line is written per screen row, even past the last loaded byte, so near
			// the end of the file the offset column can list rows that have no data.
			for (int i=0; i < rowCount; i++) {
				if (offsets.length() != 0) { offsets += "\n"; }
				// Row i's offset is viewOffset + i * 16, for example 32 + 2 * 16 = 64 on the third
				// row; index 0 of comboMode formats it with pa.toHex at size 4, index 1 in decimal
				// through pa.toDigits with width 8 and fill "0".
				if (comboMode.getSelectedIndex() == 0) {
					offsets += pa.toHex(viewOffset+(i * 16), 4);
				} else {
					offsets += pa.toDigits(""+(viewOffset + (i * 16)), 8, "0");
				}
			}
		}
		// highlight() runs after the texts are replaced, because its character positions are
		// computed against the new hex and character text.
		textHex.setText(hex); textChar.setText(chars); textOffset.setText(offsets); highlight();
		// The bar's visible amount is one screen of bytes and its maximum the file size, so its
		// value can run from 0 to fileSize minus one screen.
		scrollData.setVisibleAmount(rowCount * 16);
        scrollData.setMaximum((int)fileSize);
	}
	/**
	 * Marks the selected bytes, selectBytes[0] to selectBytes[1] in either order (-1 for none),
	 * where they are on screen. Each byte takes 3 characters of the hex text ("XX" and a space or
	 * a newline) and one of the character text, whose rows of 16 end in a newline.
	 */
	private static void highlight() {
		textHighlight.remove(textHex); textHighlight.remove(textChar);
		// start and end are positions within the loaded window. start is clamped to 0, so a
		// selection that begins above the view is marked from the first shown byte.
		int start = Math.max(Math.min(selectBytes[0], selectBytes[1]) - viewOffset, 0);
		int end = Math.max(selectBytes[0], selectBytes[1]) - viewOffset;
		// end is clamped to the last loaded byte. A selection wholly below the view then leaves
		// start past end, one wholly above leaves end negative, and both cases skip the marking.
		if (fileData != null) end = Math.min(end, fileData.length - 1);
		if (start <= end) {
			// For selected bytes 20 to 35 at viewOffset 16, start 4 and end 19 give hex positions
			// 12 to 59, and 59 is just past the two digits of byte 19.
			textHighlight.set(textHex, start * 3, end * 3 + 2);
			// Each earlier row adds one newline, hence the / 16: byte 19 sits in row 1 after one
			// newline at position 20, so the same example marks 4 to 21.
			textHighlight.set(textChar, start + start / 16, end + end / 16 + 1);
		}
	}
    /**
     * Builds the widget tree and wires events: combo changes go to edit(), resizing to
     * resizeWindow(), the bar's adjustments to scrollViewFile(), the wheel over the bar and all
     * three texts to wheelFile(), and presses, drags and releases in the hex and character texts
     * to fileOffset().
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        panelHeader = new javax.swing.JPanel();
        buttonFind = new javax.swing.JButton();
        buttonGoTo = new javax.swing.JButton();
        comboEndian = new javax.swing.JComboBox();
        comboComp = new javax.swing.JComboBox();
        comboMode = new javax.swing.JComboBox();
        panelBrowse = new javax.swing.JPanel();
        tabMenu = new javax.swing.JTabbedPane();
        bookmarks = new javax.swing.JPanel();
        statusBar = new javax.swing.JPanel();
        statOne = new javax.swing.JTextField();
        statTwo = new javax.swing.JTextField();
        statThree = new javax.swing.JTextField();
        statFour = new javax.swing.JTextField();
        textSize = new javax.swing.JTextField();
        panelData = new javax.swing.JPanel();
        scrollData = new javax.swing.JScrollBar();
        panelColumnHeader = new javax.swing.JLayeredPane();
        labelHexColumns = new javax.swing.JLabel();
        labelCharColumns = new javax.swing.JLabel();
        splitOffsets = new javax.swing.JSplitPane();
        splitData = new javax.swing.JSplitPane();
        scrollHex = new javax.swing.JScrollPane();
        textHex = new javax.swing.JTextArea();
        scrollChar = new javax.swing.JScrollPane();
        textChar = new javax.swing.JTextArea();
        scrollOffset = new javax.swing.JScrollPane();
        textOffset = new javax.swing.JTextArea();
        scrollView = new javax.swing.JScrollPane();
        panelView = new javax.swing.JPanel();
        textOutput = new javax.swing.JLabel();

        setMaximumSize(null);
        // Each resize recomputes rowCount from the hex pane's height before redrawing.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                resizeWindow(evt);
            }
        });

        panelHeader.setBackground(new java.awt.Color(255, 0, 0));
        panelHeader.setOpaque(false);
        panelHeader.setPreferredSize(new java.awt.Dimension(576, 40));

        // The button, tab, status and sample texts come from the tabs/Bundle resource bundle; a
        // key missing there makes getString throw MissingResourceException while the panel is
        // being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("tabs/Bundle"); // NOI18N
        buttonFind.setText(bundle.getString("hexWindow.buttonFind.text")); // NOI18N

        buttonGoTo.setText(bundle.getString("hexWindow.buttonGoTo.text")); // NOI18N

        // update() and defaults() depend on this order: index 0 is Big Endian and index 1 Little
        // Endian.
        comboEndian.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Big Endian", "Little Endian" }));
        comboEndian.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });

        // Index 0 makes read() use fp.readPath, index 1 fp.readRaw.
        comboComp.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Uncompressed", "Compressed" }));
        comboComp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });

        // Index 0 gives hex row offsets in refresh(), index 1 decimal.
        comboMode.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Hexidecimal", "Decimal" }));
        comboMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });

        javax.swing.GroupLayout panelHeaderLayout = new javax.swing.GroupLayout(panelHeader);
        panelHeader.setLayout(panelHeaderLayout);
        panelHeaderLayout.setHorizontalGroup(
            panelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(comboMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonFind)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonGoTo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 383, Short.MAX_VALUE)
                .addComponent(comboComp, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboEndian, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        panelHeaderLayout.setVerticalGroup(
            panelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(comboEndian, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboComp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonFind, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonGoTo, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelBrowse.setBackground(new java.awt.Color(0, 240, 240));
        panelBrowse.setMaximumSize(null);
        panelBrowse.setOpaque(false);

        javax.swing.GroupLayout bookmarksLayout = new javax.swing.GroupLayout(bookmarks);
        bookmarks.setLayout(bookmarksLayout);
        bookmarksLayout.setHorizontalGroup(
            bookmarksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 805, Short.MAX_VALUE)
        );
        bookmarksLayout.setVerticalGroup(
            bookmarksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 144, Short.MAX_VALUE)
        );

        tabMenu.addTab(bundle.getString("hexWindow.bookmarks.TabConstraints.tabTitle"), bookmarks); // NOI18N

        statusBar.setOpaque(false);

        statOne.setBackground(new java.awt.Color(227, 227, 227));
        statOne.setText(bundle.getString("hexWindow.statOne.text")); // NOI18N

        statTwo.setBackground(new java.awt.Color(227, 227, 227));
        statTwo.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        statTwo.setText(bundle.getString("hexWindow.statTwo.text")); // NOI18N

        statThree.setBackground(new java.awt.Color(227, 227, 227));
        statThree.setText(bundle.getString("hexWindow.statThree.text")); // NOI18N

        statFour.setBackground(new java.awt.Color(227, 227, 227));
        statFour.setText(bundle.getString("hexWindow.statFour.text")); // NOI18N

        textSize.setBackground(new java.awt.Color(227, 227, 227));
        textSize.setText(bundle.getString("hexWindow.textSize.text")); // NOI18N

        javax.swing.GroupLayout statusBarLayout = new javax.swing.GroupLayout(statusBar);
        statusBar.setLayout(statusBarLayout);
        statusBarLayout.setHorizontalGroup(
            statusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statOne, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statTwo, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statThree, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statFour, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textSize, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        statusBarLayout.setVerticalGroup(
            statusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusBarLayout.createSequentialGroup()
                .addGroup(statusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statOne, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statFour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statThree, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statTwo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout panelBrowseLayout = new javax.swing.GroupLayout(panelBrowse);
        panelBrowse.setLayout(panelBrowseLayout);
        panelBrowseLayout.setHorizontalGroup(
            panelBrowseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(panelBrowseLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(tabMenu, javax.swing.GroupLayout.DEFAULT_SIZE, 810, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        panelBrowseLayout.setVerticalGroup(
            panelBrowseLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelBrowseLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabMenu, javax.swing.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(statusBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        panelData.setBackground(new java.awt.Color(240, 0, 240));
        panelData.setMaximumSize(null);
        panelData.setOpaque(false);

        // One unit step moves the bar by 16, one row of bytes, and one block step by 32, two rows;
        // scrollViewFile() rounds whatever value results to a row boundary.
        scrollData.setBlockIncrement(32);
        scrollData.setUnitIncrement(16);
        scrollData.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        scrollData.setMaximumSize(null);
        scrollData.setMinimumSize(null);
        scrollData.setPreferredSize(null);
        // Wheel events over the bar go to wheelFile(), which clamps the offset itself before
        // setting the bar's value.
        scrollData.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                wheelFile(evt);
            }
        });
        // Fires for drags and clicks on the bar and also for the setValue calls in reload() and
        // wheelFile(), so every value change ends in a refresh().
        scrollData.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                scrollViewFile(evt);
            }
        });

        panelColumnHeader.setBackground(new java.awt.Color(51, 255, 0));

        // The two column header labels sit at fixed pixel bounds in a JLayeredPane, not under a
        // layout manager, so moving the split dividers or changing the fonts does not move them.
        labelHexColumns.setFont(new java.awt.Font("Courier New", 0, 12));
        labelHexColumns.setText(bundle.getString("hexWindow.labelHexColumns.text")); // NOI18N
        labelHexColumns.setBounds(67, 0, 330, 14);
        panelColumnHeader.add(labelHexColumns, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelCharColumns.setFont(new java.awt.Font("Courier New", 0, 12));
        labelCharColumns.setText(bundle.getString("hexWindow.labelCharColumns.text")); // NOI18N
        labelCharColumns.setBounds(400, 0, 120, 14);
        panelColumnHeader.add(labelCharColumns, javax.swing.JLayeredPane.DEFAULT_LAYER);

        splitOffsets.setBorder(null);
        splitOffsets.setDividerLocation(60);
        splitOffsets.setDividerSize(1);
        // The dividers are fixed: with setEnabled(false) the user cannot drag them, and the
        // 1-pixel width leaves just a line between the offset, hex and character columns.
        splitOffsets.setEnabled(false);
        splitOffsets.setMaximumSize(null);

        splitData.setBorder(null);
        splitData.setDividerLocation(335);
        splitData.setDividerSize(1);
        splitData.setEnabled(false);

        scrollHex.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(105, 105, 105)));
        // The text panes never show their own scroll bars; scrollData alone moves the view, and
        // each refresh replaces the text with just the visible rows.
        scrollHex.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollHex.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        textHex.setColumns(16);
        textHex.setEditable(false);
        // A monospaced font gives every character one width, so the 3-character hex groups and the
        // character text form even columns; resizeWindow() also takes the row height from this
        // font.
        textHex.setFont(new java.awt.Font("Courier New", 0, 12));
        textHex.setRows(5);
        textHex.setText(bundle.getString("hexWindow.textHex.text")); // NOI18N
        textHex.setName("textHex");
        textHex.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        textHex.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                wheelFile(evt);
            }
        });
        // Press, drag and release all call fileOffset(), which tells the press apart by its event
        // ID to place the selection anchor.
        textHex.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
        });
        textHex.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
        });
        scrollHex.setViewportView(textHex);

        splitData.setLeftComponent(scrollHex);

        scrollChar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 1, new java.awt.Color(105, 105, 105)));
        scrollChar.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollChar.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        textChar.setColumns(20);
        textChar.setEditable(false);
        textChar.setFont(new java.awt.Font("Courier New", 0, 12));
        textChar.setRows(5);
        textChar.setText(bundle.getString("hexWindow.textChar.text")); // NOI18N
        textChar.setName("textChar");
        textChar.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        textChar.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                wheelFile(evt);
            }
        });
        textChar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
        });
        textChar.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                fileOffset(evt);
            }
        });
        scrollChar.setViewportView(textChar);

        splitData.setRightComponent(scrollChar);

        // The offset text goes left of the hex/character split, which gives three side-by-side
        // columns.
        splitOffsets.setRightComponent(splitData);

        scrollOffset.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 0, new java.awt.Color(105, 105, 105)));
        scrollOffset.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollOffset.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        textOffset.setBackground(new java.awt.Color(227, 227, 227));
        textOffset.setColumns(15);
        textOffset.setEditable(false);
        textOffset.setFont(new java.awt.Font("Courier New", 0, 12));
        textOffset.setForeground(new java.awt.Color(102, 102, 102));
        textOffset.setRows(5);
        textOffset.setText(bundle.getString("hexWindow.textOffset.text")); // NOI18N
        // The offset text cannot take focus and has no mouse press listener, so clicks there
        // select nothing, though it still passes wheel events to wheelFile().
        textOffset.setFocusable(false);
        textOffset.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                wheelFile(evt);
            }
        });
        scrollOffset.setViewportView(textOffset);

        splitOffsets.setLeftComponent(scrollOffset);

        javax.swing.GroupLayout panelDataLayout = new javax.swing.GroupLayout(panelData);
        panelData.setLayout(panelDataLayout);
        panelDataLayout.setHorizontalGroup(
            panelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelDataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(panelColumnHeader, javax.swing.GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
                    .addGroup(panelDataLayout.createSequentialGroup()
                        .addComponent(splitOffsets, javax.swing.GroupLayout.DEFAULT_SIZE, 515, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(scrollData, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        panelDataLayout.setVerticalGroup(
            panelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelDataLayout.createSequentialGroup()
                .addComponent(panelColumnHeader, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(splitOffsets, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                    .addComponent(scrollData, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)))
        );

        scrollView.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(105, 105, 105)));

        panelView.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panelViewLayout = new javax.swing.GroupLayout(panelView);
        panelView.setLayout(panelViewLayout);
        panelViewLayout.setHorizontalGroup(
            panelViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 698, Short.MAX_VALUE)
        );
        panelViewLayout.setVerticalGroup(
            panelViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 334, Short.MAX_VALUE)
        );

        scrollView.setViewportView(panelView);

        textOutput.setFont(new java.awt.Font("Courier New", 0, 12));
        textOutput.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        textOutput.setText(bundle.getString("hexWindow.textOutput.text")); // NOI18N
        textOutput.setPreferredSize(new java.awt.Dimension(42, 16));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollView, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addComponent(textOutput, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addComponent(panelBrowse, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(panelHeader, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 830, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelHeader, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(panelData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(textOutput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollView, javax.swing.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelBrowse, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Snaps the bar's value to the nearest multiple of 16 so the new viewOffset starts a row: 40 /
     * 16 = 2.5 rounds to 3 and gives 48, while 23 gives 16. The bar itself keeps its unsnapped
     * value.
     */
    private void scrollViewFile(java.awt.event.AdjustmentEvent evt) {//GEN-FIRST:event_scrollViewFile
    viewOffset = (int) Math.round(evt.getValue()/16.0) * 16;

    refresh();
}//GEN-LAST:event_scrollViewFile

    /**
     * Recomputes how many rows fit, at the line height of the text areas' font, then redraws. The
     * height check skips the update while the pane has no size yet, which would otherwise give 0
     * rows. For example, a height of 150 with 15-pixel lines gives 10 rows.
     */
    private void resizeWindow(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_resizeWindow
    if (scrollHex.getHeight() > 0) {
        rowCount = scrollHex.getViewport().getHeight() / textHex.getFontMetrics(textHex.getFont()).getHeight();
    }
    // refresh() runs even when the height is still 0, then with the previous rowCount.
    refresh();
}//GEN-LAST:event_resizeWindow

    /**
     * Pressing in the hex or character text starts a selection at the byte under the mouse;
     * dragging and releasing move its end. Both texts then mark the selected bytes.
     */
    private void fileOffset(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fileOffset
    // Only the hex and character texts register this handler, so the cast holds.
    javax.swing.JTextArea area = (javax.swing.JTextArea) evt.getComponent();
    // With no bytes loaded there is nothing to map the point to, so the selection and its marks
    // are left as they were.
    if (fileData == null || fileData.length == 0) return;
    try {
        int pos = area.viewToModel2D(evt.getPoint());
        // That is the nearest gap between characters; a gap right of the mouse ends the
        // character under it.
        if (pos > area.getLineStartOffset(area.getLineOfOffset(pos)) && area.modelToView2D(pos).getX() > evt.getX()) pos--;
        // The line number is also the 16-byte row, since both texts put a newline after every 16
        // bytes.
        int row = area.getLineOfOffset(pos);
        int column = pos - area.getLineStartOffset(row);
        // A hex byte is 3 characters wide, a character 1.
        if (area == textHex) column = column / 3;
        // The column is capped at 15 so a click on a row's line end stays on its last byte, and
        // the total is capped at the last loaded byte; a click at hex column 7 of row 2 with
        // viewOffset 160 gives 7 / 3 = 2 and 160 + 34 = 194.
        int select = viewOffset + Math.min(row * 16 + Math.min(column, 15), fileData.length - 1);
        // Only a press moves the anchor; drags and releases move the far end, so selectBytes[0]
        // may lie above or below selectBytes[1], and highlight() orders them with min and max.
        if (evt.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED) selectBytes[0] = select;
        selectBytes[1] = select;
    } catch (javax.swing.text.BadLocationException e) {}
    // Runs on every event, even after a failed mapping, so the marks follow the mouse during a
    // drag and an unmapped position only redraws the previous selection.
    highlight();
}//GEN-LAST:event_fileOffset

    /**
     * All three combos call this, so any change re-applies the endian order and re-reads the
     * current window; a comboComp change can also change fileSize and with it the bar's range.
     */
    private void edit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_edit
    update();
}//GEN-LAST:event_edit

    /**
     * Scrolls one 16-byte row per wheel notch, a negative rotation moving toward the start of the
     * file, then clamps the offset and syncs the bar.
     */
    private void wheelFile(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_wheelFile
    viewOffset += evt.getWheelRotation() * 16;

    // The upper bound is the file size rounded up to whole rows, minus the rows shown, and never
    // below 0. For example, fileSize 1000 takes 63 rows, which is 1008. With 10 rows (160 bytes)
    // on screen, max is 1008 - 160 = 848.
    int max = Math.max((int) Math.ceil(fileSize/16.0)*16-rowCount*16, 0);
    // Below 0 becomes 0, and at or beyond max becomes max; when the whole file fits on screen max
    // is 0, so the view stays at the top.
    if (viewOffset <= -1 || viewOffset >= max) {
        if (viewOffset < 0) {
            viewOffset = 0;
        } else {
            viewOffset = max;
        }
    }

    // This hands the new offset to the scroll bar so both stay in step. The adjustment listener
    // then re-snaps the offset to a row and refreshes; a value the bar already has fires no
    // event, so the view is redrawn here.
    int value = scrollData.getValue();
    scrollData.setValue(viewOffset);
    if (scrollData.getValue() == value) refresh();
}//GEN-LAST:event_wheelFile

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel bookmarks;
    /**
     * These widgets are static so the static methods can reach them; each hexWindow constructed
     * reassigns them, so they refer to the latest panel built.
     */
    private static javax.swing.JComboBox comboComp;
    private static javax.swing.JComboBox comboEndian;
    private static javax.swing.JComboBox comboMode;
    private javax.swing.JButton buttonFind;
    private javax.swing.JButton buttonGoTo;
    private javax.swing.JLabel labelHexColumns;
    private javax.swing.JLabel labelCharColumns;
    private static javax.swing.JPanel panelBrowse;
    private static javax.swing.JLayeredPane panelColumnHeader;
    private static javax.swing.JPanel panelData;
    private static javax.swing.JPanel panelHeader;
    private javax.swing.JPanel panelView;
    private javax.swing.JScrollPane scrollChar;
    /**
     * Its value feeds viewOffset through scrollViewFile(), and refresh() resets its visible amount
     * and maximum on every redraw.
     */
    private static javax.swing.JScrollBar scrollData;
    private static javax.swing.JScrollPane scrollHex;
    private javax.swing.JScrollPane scrollOffset;
    private javax.swing.JScrollPane scrollView;
    private static javax.swing.JSplitPane splitData;
    private static javax.swing.JSplitPane splitOffsets;
    private static javax.swing.JTextField statFour;
    private static javax.swing.JTextField statOne;
    private static javax.swing.JTextField statThree;
    private static javax.swing.JTextField statTwo;
    private static javax.swing.JPanel statusBar;
    private static javax.swing.JTabbedPane tabMenu;
    /**
     * The three texts refresh() fills: textOffset with one offset per row, textHex with 3
     * characters per byte, and textChar with 1 character per byte plus a newline per full row.
     */
    private static javax.swing.JTextArea textChar;
    private static javax.swing.JTextArea textHex;
    private static javax.swing.JTextArea textOffset;
    private javax.swing.JLabel textOutput;
    /**
     * Replaced by refresh() with fileSize followed by " bytes", taken from the value read() set
     * for the current compression mode.
     */
    private static javax.swing.JTextField textSize;
    // End of variables declaration//GEN-END:variables
}
