/*
 * Builds a script editor window with a toolbar of five buttons, an editable combo of codes, three
 * side-by-side text columns and a row of four status fields. The constructor runs initComponents,
 * which creates and lays out every component and packs the window. It then applies the caller's
 * size and position and stores the dialog in the static win. Because win and most component fields
 * are static, update and newCode act on the most recently constructed dialog and must not be
 * called before one exists. newCode shows that dialog and records which text field it was opened
 * for.
 */
package plugin;

import common.global;
import common.pluginReader;

import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;

public class codeDialog extends javax.swing.JDialog {
    
    /**
     * Most recently constructed dialog; null until the constructor has run once, and replaced by
     * each later construction.
     */
    private static JDialog win;
    /**
     * Last text field passed to newCode; null until newCode is first called.
     */
    private static JTextField targetField;
    
    /**
     * Size and location are set after initComponents because its pack call would otherwise replace
     * the caller's width and height with the layout's preferred size.
     */
    public codeDialog(int x, int y, int w, int h) {
        initComponents();
        win = this;
        setSize(w, h);
        setLocation(x, y);
    }
    
    /**
     * Rebuilds comboCode's model from the number of entries in pluginReader.codes. Call it again
     * whenever that array changes, or the combo keeps the old list.
     */
    public static void update(){
    	// comboCode is static, so this refills the combo of the latest dialog; it needs a dialog
    	// to exist and pluginReader.codes to be non-null.
    	global.setComboModel(comboCode, pluginReader.codes.length, true, null);
    }
    
    /**
     * The constructor relies on JDialog's no-argument constructor, so the window is modeless:
     * setVisible returns at once and targetField is set while the dialog is already showing. win
     * must already be set by a constructor.
     */
    public static void newCode(JTextField textfield){
    	win.setVisible(true);
    	targetField = textfield;
    }

    /**
     * Suppresses the unchecked warnings raised by the raw JComboBox and DefaultComboBoxModel types
     * used below.
     */
    @SuppressWarnings("unchecked")                            
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        panelTop = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        buttonSave = new javax.swing.JButton();
        buttonRevert = new javax.swing.JButton();
        buttonNew = new javax.swing.JButton();
        buttonDelete = new javax.swing.JButton();
        sep1 = new javax.swing.JToolBar.Separator();
        buttonInsert = new javax.swing.JButton();
        panelCombo = new javax.swing.JLayeredPane();
        comboCode = new javax.swing.JComboBox();
        panelColumns = new javax.swing.JPanel();
        scrollData = new javax.swing.JScrollPane();
        textData = new javax.swing.JTextArea();
        scrollCode = new javax.swing.JScrollPane();
        textCode = new javax.swing.JTextArea();
        scrollComments = new javax.swing.JScrollPane();
        textComments = new javax.swing.JTextArea();
        panelStatus = new javax.swing.JPanel();
        textStatusA = new javax.swing.JTextField();
        textStatusB = new javax.swing.JTextField();
        textStatusC = new javax.swing.JTextField();
        textStatusD = new javax.swing.JTextField();

        setTitle("Script Editor");

        // This colour never shows because the panel is not opaque. The same applies to
        // panelColumns and panelStatus.
        panelTop.setBackground(new java.awt.Color(240, 240, 20));
        panelTop.setOpaque(false);

        // A non-floating toolbar cannot be dragged out of panelTop; rollover draws button borders
        // only under the pointer.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // Font style 0 is Font.PLAIN, and every button uses 10-point Tahoma. Icon paths start with
        // a slash, so getResource resolves them from the classpath root.
        buttonSave.setFont(new java.awt.Font("Tahoma", 0, 10));
        buttonSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_common/save.png")));
        buttonSave.setToolTipText("Save");
        buttonSave.setFocusPainted(false);
        toolBar.add(buttonSave);

        buttonRevert.setFont(new java.awt.Font("Tahoma", 0, 10));
        buttonRevert.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_other/arrow_refresh.png")));
        buttonRevert.setToolTipText("Revert");
        buttonRevert.setFocusPainted(false);
        toolBar.add(buttonRevert);

        buttonNew.setFont(new java.awt.Font("Tahoma", 0, 10));
        buttonNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_script/script_add.png")));
        buttonNew.setToolTipText("Add Script");
        buttonNew.setFocusPainted(false);
        toolBar.add(buttonNew);

        buttonDelete.setFont(new java.awt.Font("Tahoma", 0, 10));
        buttonDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_script/script_delete.png")));
        buttonDelete.setToolTipText("Delete Script");
        buttonDelete.setFocusPainted(false);
        toolBar.add(buttonDelete);

        sep1.setForeground(new java.awt.Color(130, 135, 144));
        toolBar.add(sep1);

        buttonInsert.setFont(new java.awt.Font("Tahoma", 0, 10));
        buttonInsert.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_script/script_edit.png")));
        buttonInsert.setToolTipText("Insert Code");
        buttonInsert.setFocusPainted(false);
        // Unlike the other buttons, this one is also not focusable, so clicking it leaves keyboard
        // focus where it was, for example in textCode.
        buttonInsert.setFocusable(false);
        buttonInsert.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonInsert.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(buttonInsert);

        panelCombo.setBackground(new java.awt.Color(0, 240, 240));

        // Editable, so the user can type a value that is not in the list.
        comboCode.setEditable(true);
        comboCode.setFont(new java.awt.Font("Tahoma", 0, 10));
        // Placeholder entries that stay until update installs a model built from
        // pluginReader.codes.
        comboCode.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // JLayeredPane has no layout manager by default, so the combo needs explicit bounds. An x
        // of 100 plus a width of 185 reaches 285, the width panelTop gives panelCombo. A height of
        // 19 at y 3 fits inside its 24-pixel height.
        comboCode.setBounds(100, 3, 185, 19);
        panelCombo.add(comboCode, JLayeredPane.DEFAULT_LAYER);

        javax.swing.GroupLayout panelTopLayout = new javax.swing.GroupLayout(panelTop);
        panelTop.setLayout(panelTopLayout);
        // The toolbar is fixed at 128 and panelCombo at 285, with a gap between them that prefers
        // 253 and may grow without limit. Widening the window therefore pushes the combo right,
        // and the preferred total width is 128 + 253 + 285 = 666.
        panelTopLayout.setHorizontalGroup(
            panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelTopLayout.createSequentialGroup()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 253, Short.MAX_VALUE)
                .addComponent(panelCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 285, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        // Both start at the top, with panelCombo 24 high and toolBar 25, followed by a container
        // gap.
        panelTopLayout.setVerticalGroup(
            panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelTopLayout.createSequentialGroup()
                .addGroup(panelTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        panelColumns.setBackground(new java.awt.Color(240, 0, 240));
        panelColumns.setOpaque(false);

        // With no horizontal scroll bar, scrollData scrolls only vertically.
        scrollData.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // textData is read-only, with the same grey background as the status fields, which sets it
        // apart from the two editable columns.
        textData.setBackground(new java.awt.Color(227, 227, 227));
        textData.setColumns(20);
        textData.setEditable(false);
        textData.setFont(new java.awt.Font("Monospaced", 0, 11));
        textData.setRows(5);
        textData.setText("01 00 0000 00");
        textData.setMargin(new java.awt.Insets(2, 4, 4, 2));
        // Passing null clears any explicit maximum so the component computes it again; the same is
        // done for the other scroll panes and text areas.
        textData.setMaximumSize(null);
        scrollData.setViewportView(textData);

        scrollCode.setMaximumSize(null);
        scrollCode.setMinimumSize(null);

        textCode.setColumns(20);
        textCode.setFont(new java.awt.Font("Monospaced", 0, 11));
        textCode.setForeground(new java.awt.Color(0, 0, 230));
        textCode.setRows(5);
        textCode.setText("#LOAD $ARRAY 00 $INDEX 0000 $REG 00");
        textCode.setMargin(new java.awt.Insets(2, 4, 4, 2));
        textCode.setMaximumSize(null);
        scrollCode.setViewportView(textCode);

        scrollComments.setMaximumSize(null);
        scrollComments.setMinimumSize(null);

        textComments.setColumns(20);
        textComments.setFont(new java.awt.Font("Monospaced", 0, 11));
        textComments.setForeground(new java.awt.Color(150, 150, 150));
        textComments.setRows(5);
        textComments.setText("//Load bitDepth");
        textComments.setMargin(new java.awt.Insets(2, 4, 4, 2));
        textComments.setMaximumSize(null);
        scrollComments.setViewportView(textComments);

        javax.swing.GroupLayout panelColumnsLayout = new javax.swing.GroupLayout(panelColumns);
        panelColumns.setLayout(panelColumnsLayout);
        // scrollData stays fixed at 125 wide, while scrollCode (preferred 287) and scrollComments
        // (preferred 242) can grow. Extra width is therefore shared only between the code and
        // comment columns.
        panelColumnsLayout.setHorizontalGroup(
            panelColumnsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelColumnsLayout.createSequentialGroup()
                .addComponent(scrollData, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollCode, javax.swing.GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollComments, javax.swing.GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE))
        );
        // All three columns prefer 284 and may grow, so together they always fill the panel's full
        // height.
        panelColumnsLayout.setVerticalGroup(
            panelColumnsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(scrollData, javax.swing.GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
            .addComponent(scrollCode, javax.swing.GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
            .addComponent(scrollComments, javax.swing.GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
        );

        panelStatus.setBackground(new java.awt.Color(240, 240, 0));
        panelStatus.setOpaque(false);

        textStatusA.setBackground(new java.awt.Color(227, 227, 227));
        textStatusA.setEditable(false);
        textStatusA.setFont(new java.awt.Font("Tahoma", 0, 10));
        textStatusA.setText("Lines: 0");

        textStatusB.setBackground(new java.awt.Color(227, 227, 227));
        textStatusB.setEditable(false);
        textStatusB.setFont(new java.awt.Font("Tahoma", 0, 10));
        textStatusB.setText("Lines: 0");

        textStatusC.setBackground(new java.awt.Color(227, 227, 227));
        textStatusC.setEditable(false);
        textStatusC.setFont(new java.awt.Font("Tahoma", 0, 10));
        textStatusC.setText("Errors: 0");

        textStatusD.setBackground(new java.awt.Color(227, 227, 227));
        textStatusD.setEditable(false);
        textStatusD.setFont(new java.awt.Font("Tahoma", 0, 10));
        textStatusD.setText("0 bytes");

        javax.swing.GroupLayout panelStatusLayout = new javax.swing.GroupLayout(panelStatus);
        panelStatus.setLayout(panelStatusLayout);
        // textStatusA (167) and textStatusD (109) keep fixed widths, while textStatusB and
        // textStatusC prefer 186 each and share any extra width.
        panelStatusLayout.setHorizontalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusLayout.createSequentialGroup()
                .addComponent(textStatusA, javax.swing.GroupLayout.PREFERRED_SIZE, 167, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textStatusB, javax.swing.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textStatusC, javax.swing.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textStatusD, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        // BASELINE alignment lines up the text of all four fields on one row, and the growable
        // container gap below absorbs any spare height.
        panelStatusLayout.setVerticalGroup(
            panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatusLayout.createSequentialGroup()
                .addGroup(panelStatusLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(textStatusB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textStatusD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textStatusC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textStatusA, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Stacks three rows, each with the default container gap on the left and a shared gap on
        // the right, and lets each panel stretch to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panelStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panelColumns, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panelTop, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // From top to bottom: panelTop fixed at 24, panelColumns taking all remaining height, and
        // panelStatus fixed at 19, with related gaps between. Resizing the window changes only the
        // height of the columns.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelTop, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelColumns, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack also makes the dialog displayable, computing its size from the preferred values
        // given above.
        pack();
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JButton buttonDelete;
    /**
     * Static component fields are shared by every codeDialog and reassigned by each initComponents
     * call, which lets update reach comboCode without an instance. The non-static ones, such as
     * panelTop and buttonDelete, stay per dialog.
     */
    private static javax.swing.JButton buttonNew;
    private static javax.swing.JButton buttonInsert;
    private static javax.swing.JButton buttonRevert;
    private static javax.swing.JButton buttonSave;
    private static javax.swing.JComboBox comboCode;
    private javax.swing.JLayeredPane panelCombo;
    private javax.swing.JPanel panelTop;
    private javax.swing.JPanel panelColumns;
    private javax.swing.JToolBar toolBar;
    private static javax.swing.JPanel panelStatus;
    private static javax.swing.JScrollPane scrollCode;
    private static javax.swing.JScrollPane scrollComments;
    private static javax.swing.JScrollPane scrollData;
    private javax.swing.JToolBar.Separator sep1;
    private static javax.swing.JTextArea textCode;
    private static javax.swing.JTextArea textComments;
    private static javax.swing.JTextArea textData;
    private static javax.swing.JTextField textStatusA;
    private static javax.swing.JTextField textStatusB;
    private static javax.swing.JTextField textStatusC;
    private static javax.swing.JTextField textStatusD;
    // End of variables declaration                   
}
