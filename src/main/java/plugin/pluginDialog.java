/*
 * Shows and edits the header fields of the loaded plugin: identifier, browser text, extension,
 * MIME type, compression, endian, file type and icon. update() reads pluginReader.header through
 * header() into the static data array and pushes it into the widgets. Each widget event calls
 * edit(), which copies the widgets back into data; check() then compares data with a fresh read of
 * the header to enable Save and Revert. Save writes data into the header through xml.setInfo and
 * reloads, while Revert only reloads. All widgets and state are static, so the static methods act
 * on whichever dialog was constructed last, and edit() needs update() to have filled data first.
 */
package plugin;

import common.dataParser;
import common.global;
import common.icon;
import common.pluginReader;
import common.xmlLoader;

import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class pluginDialog extends JDialog{
    
    /**
     * Header access object that header(), save, add and delete all go through.
     */
    private static xmlLoader xml;
    /**
     * Used only by the hex, sp and num helpers below.
     */
    private static dataParser pa;
    
    private static String line = "-----------------------------------";
    private static boolean debug = true;
    
    /**
     * Concatenating with "" turns a null argument into the text "null" instead of throwing;
     * nothing is printed unless debug is true.
     */
    private static void msg(Object data){
        if(debug){System.out.println(data+"");}
    }
    
    /**
     * Prefixes "0x" to the text that pa.toHex returns for the given size.
     */
    private static String hex(Object data, int size){
        return "0x"+pa.toHex(data,size);
    }
    
    /**
     * Passes a space as the third argument to pa.toDigits; num below differs only by passing "0".
     */
    private static String sp(Object data, int size){
        return pa.toDigits(data,size," ");
    }
    
    private static String num(Object data, int size){
        return pa.toDigits(data,size,"0");
    }
    
// Setup panel -----------------------------------------------------------------
    
    public pluginDialog(JDialog parent){
        // initComponents must run first because it assigns the static widget fields that update(),
        // check() and edit() use.
        initComponents();
        // Keeps this instance in the static win so static code can use it as the icon chooser's
        // parent and to query focus.
        win = this;
        // Places the dialog 6 pixels right of the parent's right edge and 5 pixels below its top;
        // a parent at x=100 with width 300 puts this dialog at x=406.
        setLocation(parent.getX()+parent.getWidth()+6,parent.getY()+5);
    }
    
// Update ----------------------------------------------------------------------
    
    public static void update(){
        // Load plugin info
        data = header(pluginReader.header);
        // Set check
        check = false;
        // Get data
        int numType = getNum(data[6],typeList);
        // Indices are looked up from data before the combo models are replaced; for a header
        // compression of "lzss", getNum returns 2, which selects "LZSS" once the model holds
        // getList(compList).
        int numComp = getNum(data[4],compList);
        // Update file path
        textFile.setText(pluginReader.pluginPath);
        // Update combo models
        comboType.setModel(new DefaultComboBoxModel(getList(typeList)));
        // Setting models and selections can fire the combos' action listeners, which call edit();
        // with check false, edit() only runs check() and leaves data alone.
        comboComp.setModel(new DefaultComboBoxModel(getList(compList)));
        // These indices are valid only because each model is built from its list in list order, so
        // index i of comboComp is row i of compList.
        comboType.setSelectedIndex(numType);
        comboComp.setSelectedIndex(numComp);
        // Refills the plugin chooser from global.pluginList; the index is set only when
        // global.selectPlugin is below the item count, since setSelectedIndex throws for an index
        // past the end.
        global.setComboModel(comboPlugin,global.pluginList.length,true,global.pluginList);
        // Update selected plugin
        if(global.selectPlugin < comboPlugin.getItemCount()){
            comboPlugin.setSelectedIndex(global.selectPlugin);
        }
        // Update text boxes
        textId.setText(data[0]);
        textBrowser.setText(data[1]);
        textExt.setText(data[2]);
        textMime.setText(data[3]);
        // Update combo endian
        if(data[5].equalsIgnoreCase("be")){comboEndian.setSelectedIndex(0);}
        else{comboEndian.setSelectedIndex(1);}
        // Update button icon
        buttonIcon.setIcon(icon.load(data[7]));
        // The icon key is kept as the button's name, which edit() reads back into data[7]; the
        // result of icon.load for that key is what the button shows.
        buttonIcon.setName(data[7]);
        // Reactivate check
        check = true;
        // Check for option changes
        check();
    }
    
// Header ----------------------------------------------------------------------
    
    private static String[] header(Object data){
        // Returns the eight header fields in the fixed order id, name, ext, mime, comp, endian,
        // type, icon; update, check and edit all index data by this order, so adding a field means
        // changing each of them.
        if(data != null){
            String id = xml.getId(data);
            String name = xml.getName(data);
            String ext = xml.getExt(data);
            String mime = xml.getMime(data);
            String comp = xml.getCompression(data);
            String endian = xml.getEndian(data);
            String type = xml.getType(data);
            String icon = xml.getIcon(data);
    // Filter (remove null)
            if(id == null){id = "";}
            if(name == null){name = "";}
            if(ext == null){ext = "";}
            if(mime == null){mime = "";}
            if(comp == null){comp = "";}
            if(endian == null){endian = "";}
            if(type == null){type = "";}
            if(icon == null){icon = "";}
    // Return data
            return new String[]{id,name,ext,mime,comp,endian,type,icon};
        }
        // No plug-in: an empty header
        return new String[]{"","","","","","","",""};
    }
    
// Check options (for option changes) ------------------------------------------
    
    private static void check(){
    // Compare header and edit data -----------------------------------
        String[] ndata = header(pluginReader.header);
        // A fresh header is built on each call instead of being cached, so the comparison follows
        // the current pluginReader.header, including after save has replaced it. Each flag is true
        // while that field is unedited.
        boolean id = data[0].equals(ndata[0]);
        boolean name = data[1].equals(ndata[1]);
        boolean ext = data[2].equals(ndata[2]);
        boolean mime = data[3].equals(ndata[3]);
        boolean comp = data[4].equals(ndata[4]);
        boolean endian = data[5].equals(ndata[5]);
        boolean type = data[6].equals(ndata[6]);
        boolean icon = data[7].equals(ndata[7]);
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
// Enable buttons -------------------------------------------------
        // Set button enable
        buttonSave.setEnabled(true); buttonRevert.setEnabled(true);
        // Disable buttons if unchanged
        if(id&&name&&ext&&mime&&comp&&endian&&type&&icon){
            // Both buttons are switched on first and off only when all eight fields match, so a
            // single change, such as a new extension, turns both on.
            buttonSave.setEnabled(false); buttonRevert.setEnabled(false);}
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
// Enable combos (only if compression is enabled) -----------------
        // get comp combo number
        int numComp = comboComp.getSelectedIndex();
        // Enable combos
        comboCompCheck.setEnabled(true);
        // Index 0 of comboComp is "None", the empty-key row of compList.
        comboCompVar1.setEnabled(true);
        comboCompVar2.setEnabled(true);
        // Disable extra combos if comp is none
        if(numComp == 0){
            // With no compression, the check and variable combos are disabled and the variable
            // combos get a one-item empty model, which drops any value typed into them.
            comboCompCheck.setEnabled(false);
            comboCompVar1.setEnabled(false); comboCompVar1.setModel(new DefaultComboBoxModel(new String[]{""}));
            comboCompVar2.setEnabled(false); comboCompVar2.setModel(new DefaultComboBoxModel(new String[]{""}));
        }
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    }
    
// Edit data -------------------------------------------------------------------
    
    private static void edit(){
        // Copies widgets into data only when check is true, and update() clears it while filling
        // the widgets. check() runs either way, so the buttons are refreshed during update() too.
        if(check){
    // Set file information -------------------------------------------
            pluginReader.newPath = textFile.getText();
    // Update data ----------------------------------------------------
            data[0] = textId.getText();
            data[1] = textBrowser.getText();
            data[2] = textExt.getText();
            data[3] = textMime.getText();
            // The combo index maps back to the key column: selecting LZSS at index 2 stores
            // "lzss", and None at index 0 stores "".
            data[4] = compList[comboComp.getSelectedIndex()][0];
            // Only index 0, Big Endian, stores "be"; update() shows any value other than "be" in
            // any letter case, including "", as Little Endian, so such a header gets "le" here.
            data[5] = "le"; if(comboEndian.getSelectedIndex()==0){data[5] = "be";}
            data[6] = typeList[comboType.getSelectedIndex()][0];
            // The icon key travels on the button's name, which update() and setIcon() set.
            data[7] = buttonIcon.getName();
            // Set null icon as empty string
            if(buttonIcon.getName() == null){data[7] = "";}
        }
        // Check for changes
        check();
    }
    
// Get list ------------------------------------------------------------------
    
    private static String[] getList(String[][] list){
        // Returns the label column in row order; for compList that is None, LZ77, LZSS, RLUncomp,
        // Huffman, Yaz0, so list index and combo index stay equal.
        String[] types = new String[list.length];
        for(int i = 0; i < list.length; i++){
            types[i] = list[i][1];
        }
        return types;
    }
    
// Get num -------------------------------------------------------------------
    
    private static int getNum(String id, String[][] list){
        // Linear search over the key column that keeps the last match and falls back to 0 when
        // nothing matches, so an unknown type such as "zip" selects Unknown, row 0.
        int num = 0;
        for(int i = 0; i < list.length; i++){
            if(id.equals(list[i][0])){num = i;}
        }
        return num;
    }
    
// Mouse enter (enable combo editing) ------------------------------------------
    
    private static void mouseEnable(MouseEvent e){
        // Runs on mouse press and release over the two variable combos so a value can be typed;
        // focus moves to the combo for the typing.
        JComboBox combo = (JComboBox)e.getComponent();
        combo.setEditable(true);
        combo.requestFocus();
    }
    
// Mouse exit (disable combo editing) ------------------------------------------
    
    private static void mouseDisable(MouseEvent e){
        // Disable editing
        JComboBox combo = (JComboBox)e.getComponent();
        // Editing is turned off as the mouse leaves.
        combo.setEditable(false);
        // Refocus compression title on exit
        if(win.getFocusOwner() != null){titleComp.requestFocus();}
    }
    
// Lists -----------------------------------------------------------------------
    
    private static String[][] compList = {
        {"","None"}, {"lz77","LZ77"},
        {"lzss","LZSS"}, {"rlu","RLUncomp"},{"huffman","Huffman"},
        {"yaz0","Yaz0"},
    };
    
    /**
     * Each row is {key stored in the header, label shown}, with row 0's empty key as the default
     * that getNum falls back to. compList above uses the same layout, and the row order fixes the
     * combo indices.
     */
    private static String[][] typeList = {
        {"","Unknown"},{"palette","Palette"},{"graphic","Image"},
        {"cell","Sprite"},{"sani","Sprite Animation"},{"map","Tile Map"},
        {"midi","Midi"},{"sound","Audio"},{"video","Video"},
        {"model","Model"},{"mani","Model Animation"},{"texture","Model Texture"},
        {"text","Text"},{"archive","Archive"},{"rom","Rom"},
        {"iso","Iso"},{"app","Application"}
    };
    
// Variables -------------------------------------------------------------------
    
    private static JDialog win;
    /**
     * Working copy of the header in header() order; edit() writes into it and save passes it to
     * xml.setInfo.
     */
    private static String[] data;
    /**
     * False while update() is setting widgets, which makes edit() skip copying them into data.
     */
    private static boolean check;
    
// Auto generated code ---------------------------------------------------------
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Widgets get absolute bounds inside panelInfo. The plugin, type and compression combo
        // models and the identifier text set here are replaced by update().
        panelInfo = new javax.swing.JLayeredPane();
        toolBar = new javax.swing.JToolBar();
        buttonSave = new javax.swing.JButton();
        buttonRevert = new javax.swing.JButton();
        buttonNew = new javax.swing.JButton();
        buttonDelete = new javax.swing.JButton();
        comboPlugin = new javax.swing.JComboBox();
        textFile = new javax.swing.JTextField();
        comboComp = new javax.swing.JComboBox();
        comboCompCheck = new javax.swing.JComboBox();
        comboCompVar1 = new javax.swing.JComboBox();
        comboCompVar2 = new javax.swing.JComboBox();
        labelBrowser = new javax.swing.JLabel();
        textBrowser = new javax.swing.JTextField();
        labelFile = new javax.swing.JLabel();
        labelMime = new javax.swing.JLabel();
        textMime = new javax.swing.JTextField();
        labelExt = new javax.swing.JLabel();
        textExt = new javax.swing.JTextField();
        comboEndian = new javax.swing.JComboBox();
        labelId = new javax.swing.JLabel();
        textId = new javax.swing.JTextField();
        comboType = new javax.swing.JComboBox();
        iconBar = new javax.swing.JToolBar();
        buttonIcon = new javax.swing.JButton();
        idBar = new javax.swing.JToolBar();
        buttonIdCode = new javax.swing.JButton();
        titleComp = new javax.swing.JLabel();
        titleProps = new javax.swing.JLabel();

        setTitle("Plugin Info");
        setResizable(false);

        panelInfo.setBackground(new java.awt.Color(100, 240, 240));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        buttonSave.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_common/save.png"))); // NOI18N
        buttonSave.setToolTipText("Save");
        buttonSave.setFocusPainted(false);
        // Listeners only forward to the private handlers below, which hold the logic.
        buttonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                save(evt);
            }
        });
        toolBar.add(buttonSave);

        buttonRevert.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonRevert.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_other/arrow_refresh.png"))); // NOI18N
        buttonRevert.setToolTipText("Revert");
        buttonRevert.setFocusPainted(false);
        buttonRevert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revert(evt);
            }
        });
        toolBar.add(buttonRevert);

        buttonNew.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_plugin/plugin_add.png"))); // NOI18N
        buttonNew.setToolTipText("Add Plugin");
        buttonNew.setFocusPainted(false);
        buttonNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                add(evt);
            }
        });
        toolBar.add(buttonNew);

        buttonDelete.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_plugin/plugin_delete.png"))); // NOI18N
        buttonDelete.setToolTipText("Delete Plugin");
        buttonDelete.setFocusPainted(false);
        buttonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delete(evt);
            }
        });
        toolBar.add(buttonDelete);

        toolBar.setBounds(10, 6, 230, 24);
        panelInfo.add(toolBar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboPlugin.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // update() replaces these items with global.pluginList; choosing an item calls swap().
        comboPlugin.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboPlugin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swap(evt);
            }
        });
        comboPlugin.setBounds(245, 9, 180, 20);
        panelInfo.add(comboPlugin, javax.swing.JLayeredPane.DEFAULT_LAYER);

        textFile.setBackground(new java.awt.Color(227, 227, 227));
        textFile.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        textFile.setName("file"); // NOI18N
        // keyReleased is used because by then the typed key is already in the field's text when
        // edit() reads it.
        textFile.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                setText(evt);
            }
        });
        textFile.setBounds(200, 75, 215, 20);
        panelInfo.add(textFile, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboComp.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // update() replaces this model with getList(compList), and edit() indexes compList by the
        // selection, so the list order is the one that counts.
        comboComp.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "None", "LZ77", "RLUncomp", "Huffman", "Yaz0", "LZSS" }));
        comboComp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboComp.setBounds(25, 50, 70, 20);
        panelInfo.add(comboComp, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboCompCheck.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        comboCompCheck.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Check", "Always" }));
        comboCompCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboCompCheck.setBounds(25, 75, 70, 20);
        panelInfo.add(comboCompCheck, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboCompVar1.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        comboCompVar1.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Var0" }));
        comboCompVar1.setName("var1"); // NOI18N
        // Pressing makes the combo editable through mouseEnable, and leaving ends editing through
        // mouseDisable.
        comboCompVar1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                exitCombo(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                editCombo(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                editCombo(evt);
            }
        });
        comboCompVar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboCompVar1.setBounds(25, 100, 70, 20);
        panelInfo.add(comboCompVar1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboCompVar2.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        comboCompVar2.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Var0" }));
        comboCompVar2.setName("var2"); // NOI18N
        comboCompVar2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                exitCombo(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                editCombo(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                editCombo(evt);
            }
        });
        comboCompVar2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboCompVar2.setBounds(25, 125, 70, 20);
        panelInfo.add(comboCompVar2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelBrowser.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        labelBrowser.setText("Browser Text:");
        labelBrowser.setBounds(130, 50, 70, 20);
        panelInfo.add(labelBrowser, javax.swing.JLayeredPane.DEFAULT_LAYER);

        textBrowser.setBackground(new java.awt.Color(227, 227, 227));
        textBrowser.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        textBrowser.setName("name"); // NOI18N
        textBrowser.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                setText(evt);
            }
        });
        textBrowser.setBounds(200, 50, 215, 20);
        panelInfo.add(textBrowser, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelFile.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        labelFile.setText("File Name:");
        labelFile.setBounds(130, 75, 70, 20);
        panelInfo.add(labelFile, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelMime.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        labelMime.setText("Mime Type:");
        labelMime.setBounds(130, 100, 70, 20);
        panelInfo.add(labelMime, javax.swing.JLayeredPane.DEFAULT_LAYER);

        textMime.setBackground(new java.awt.Color(227, 227, 227));
        textMime.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        textMime.setName("mime"); // NOI18N
        textMime.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                setText(evt);
            }
        });
        textMime.setBounds(200, 100, 186, 20);
        panelInfo.add(textMime, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelExt.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        labelExt.setText("Extension:");
        labelExt.setBounds(130, 125, 70, 20);
        panelInfo.add(labelExt, javax.swing.JLayeredPane.DEFAULT_LAYER);

        textExt.setBackground(new java.awt.Color(227, 227, 227));
        textExt.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        textExt.setName("ext"); // NOI18N
        textExt.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                setText(evt);
            }
        });
        textExt.setBounds(200, 125, 130, 20);
        panelInfo.add(textExt, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboEndian.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        comboEndian.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Big Endian", "Little Endian" }));
        comboEndian.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboEndian.setBounds(335, 125, 80, 20);
        panelInfo.add(comboEndian, javax.swing.JLayeredPane.DEFAULT_LAYER);

        labelId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        labelId.setText("Identifier:");
        labelId.setBounds(130, 150, 70, 20);
        panelInfo.add(labelId, javax.swing.JLayeredPane.DEFAULT_LAYER);

        textId.setBackground(new java.awt.Color(227, 227, 227));
        textId.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // update() overwrites this text with the header identifier.
        textId.setText("RLCN");
        textId.setName("id"); // NOI18N
        textId.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                setText(evt);
            }
        });
        textId.setBounds(200, 150, 66, 20);
        panelInfo.add(textId, javax.swing.JLayeredPane.DEFAULT_LAYER);

        comboType.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // update() replaces this model with the labels of typeList.
        comboType.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Animation" }));
        comboType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                edit(evt);
            }
        });
        comboType.setBounds(300, 150, 115, 20);
        panelInfo.add(comboType, javax.swing.JLayeredPane.DEFAULT_LAYER);

        iconBar.setFloatable(false);
        iconBar.setRollover(true);

        buttonIcon.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/ico_file/file.png"))); // NOI18N
        buttonIcon.setToolTipText("Choose Icon...");
        buttonIcon.setFocusPainted(false);
        buttonIcon.setMargin(new java.awt.Insets(2, 2, 2, 2));
        buttonIcon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setIcon(evt);
            }
        });
        iconBar.add(buttonIcon);

        iconBar.setBounds(390, 98, 25, 24);
        panelInfo.add(iconBar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        idBar.setFloatable(false);
        idBar.setRollover(true);

        buttonIdCode.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        buttonIdCode.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_script/script_go.png"))); // NOI18N
        buttonIdCode.setToolTipText("Use Script...");
        buttonIdCode.setFocusPainted(false);
        // Not focusable, so clicking it leaves focus where it was.
        buttonIdCode.setFocusable(false);
        buttonIdCode.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonIdCode.setMargin(new java.awt.Insets(2, 2, 2, 2));
        buttonIdCode.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonIdCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setIdCode(evt);
            }
        });
        idBar.add(buttonIdCode);

        idBar.setBounds(270, 148, 25, 24);
        panelInfo.add(idBar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        titleComp.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Compression", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        // Both titled frames are added after the controls in the same DEFAULT_LAYER, where later
        // components are drawn below earlier ones, so the frames sit under the fields. titleComp
        // also takes focus in mouseDisable.
        titleComp.setBounds(10, 32, 100, 150);
        panelInfo.add(titleComp, javax.swing.JLayeredPane.DEFAULT_LAYER);

        titleProps.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Properties", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        titleProps.setBounds(115, 32, 313, 150);
        panelInfo.add(titleProps, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // GroupLayout stretches panelInfo over the content pane with a preferred size of 437 by
        // 190, and pack() sizes the fixed-size dialog to it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelInfo, javax.swing.GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelInfo, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes win and the current icon key to iconChooser.choose, shows and stores the returned
     * key, and then records the change through edit().
     */
    private void setIcon(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setIcon
        // Choose icon and update button
        JButton source = (JButton)evt.getSource();
        String name = iconChooser.choose(win,source.getName());
        source.setIcon(icon.load(name));
        source.setName(name);
        // Edit data
        edit();
    }//GEN-LAST:event_setIcon

    private void editCombo(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_editCombo
        // Enable editing
        mouseEnable(evt);
    }//GEN-LAST:event_editCombo

    private void exitCombo(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_exitCombo
        // Disable editing
        mouseDisable(evt);
    }//GEN-LAST:event_exitCombo

    private void edit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_edit
        edit();
    }//GEN-LAST:event_edit

    private void swap(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_swap
        // Nothing is reloaded while there are no plugins; otherwise the chosen index goes to
        // pluginWindow.reload.
        if(global.plugins.length > 0){pluginWindow.reload(comboPlugin.getSelectedIndex());}
    }//GEN-LAST:event_swap

    /**
     * The value from xml.addPlugin goes straight to pluginWindow.reload.
     */
    private void add(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_add
        // Create a plugin file and show it
        pluginWindow.reload(xml.addPlugin());
    }//GEN-LAST:event_add

    private void save(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_save
        // Update and save header information, if there is a plug-in
        if(pluginReader.header == null){return;}
        // The header returned by xml.setInfo replaces pluginReader.header, so after update()
        // reloads data, check() compares against the saved header.
        pluginReader.header = xml.setInfo(pluginReader.header,data);
        // Refresh
        update();
    }//GEN-LAST:event_save

    /**
     * Reverting only re-reads pluginReader.header into data and the widgets; nothing is written.
     */
    private void revert(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_revert
        // Refresh
        update();
    }//GEN-LAST:event_revert

    private void delete(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_delete
        // Remove the plugin file shown, then show the first one left or an empty editor
        if(global.plugins.length == 0){return;}
        // The plugin count is checked again after deletion: if any remain, index 0 is reloaded,
        // and an empty list falls through to pluginWindow.refresh().
        xml.deletePlugin(global.selectPlugin);
        if(global.plugins.length > 0){pluginWindow.reload(0);}
        else{pluginWindow.refresh();}
    }//GEN-LAST:event_delete

    /**
     * Every key release in the five text fields comes here, so Save and Revert follow the text as
     * it is typed.
     */
    private void setText(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_setText
        edit();
    }//GEN-LAST:event_setText

    private void setIdCode(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setIdCode
        // Hands the identifier field itself to codeDialog.newCode.
        codeDialog.newCode(textId);
    }//GEN-LAST:event_setIdCode
    
    // Variables declaration//GEN-BEGIN:variables
    private static javax.swing.JButton buttonDelete;
    /**
     * Widget fields are static so the static update, check and edit methods can reach them, and
     * constructing another dialog reassigns them to its widgets. The toolbars, panel and
     * properties title stay instance fields because only initComponents uses them.
     */
    private static javax.swing.JButton buttonIcon;
    private static javax.swing.JButton buttonIdCode;
    private static javax.swing.JButton buttonNew;
    private static javax.swing.JButton buttonRevert;
    private static javax.swing.JButton buttonSave;
    private static javax.swing.JComboBox comboComp;
    private static javax.swing.JComboBox comboCompCheck;
    private static javax.swing.JComboBox comboCompVar1;
    private static javax.swing.JComboBox comboCompVar2;
    private static javax.swing.JComboBox comboEndian;
    private static javax.swing.JComboBox comboPlugin;
    private static javax.swing.JComboBox comboType;
    private javax.swing.JToolBar iconBar;
    private javax.swing.JToolBar idBar;
    private javax.swing.JLayeredPane panelInfo;
    private static javax.swing.JLabel labelBrowser;
    private static javax.swing.JLabel labelExt;
    private static javax.swing.JLabel labelId;
    private static javax.swing.JLabel labelMime;
    private static javax.swing.JLabel labelFile;
    private static javax.swing.JTextField textBrowser;
    private static javax.swing.JTextField textExt;
    private static javax.swing.JTextField textFile;
    private static javax.swing.JTextField textId;
    private static javax.swing.JTextField textMime;
    private javax.swing.JLabel titleProps;
    private static javax.swing.JLabel titleComp;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
