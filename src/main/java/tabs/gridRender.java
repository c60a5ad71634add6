/*
 * Shows a zoomed diagram of rectangular cells on a ruled, labelled grid, inside a scroll pane that
 * keeps it centred. The constructor takes over the parent component: it clears it, swaps its first
 * resize listener for one that resizes this panel, and builds the child panes. refresh turns a
 * bank of cells, a layout, a label table and four display flags into a grid panel, sizes it and
 * centres it in the scroll view. All state is static, so refresh fills the panes of the latest
 * instance, and the grid class paints from statics that each new grid overwrites.
 */
package tabs;

import common.dataParser;

import formats.gfxFormats;

public class gridRender extends javax.swing.JPanel {

    // STUFF
    private static dataParser pa;
    private static gfxFormats gfx;
    /**
     * Holds the latest instance so the parent's resize listener can reach it.
     */
    private static javax.swing.JPanel target;

    // INTERFACE ELEMENTS
    private static javax.swing.JLayeredPane panelImage;
    private static javax.swing.JLayeredPane panelView;
    private static javax.swing.JScrollPane scrollImage;

    // SHORTCUT
    private static void msg(Object data) {
        System.out.println("" + data);
    }
    
    // CREATE DIGIT
    private static String dig(Object data, int size) {
        return pa.toDigits(data, size, " ");
    }

    public gridRender(javax.swing.JComponent parent) {
        target = this;
        
        // INIT ELEMENTS
        parent.setSize(parent.getSize().width + 1, parent.getSize().height + 1);
        parent.setBackground(new java.awt.Color(240, 240, 240));
        parent.removeAll();
        
        // REMOVE COMPONENT LISTENER
        if (parent.getComponentListeners().length > 0) {
            // Only the first registered listener is removed, so a listener an earlier renderer put
            // on this parent is replaced rather than stacked when it is the first one.
            parent.removeComponentListener(parent.getComponentListeners()[0]);
        }
        
        // ADD NEW COMPONENT LISTENER
        parent.addComponentListener(new java.awt.event.ComponentAdapter() {
            
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                // Follows the parent's size, which in turn fires this panel's own resize handling
                // for the scroll pane.
                target.setSize(evt.getComponent().getSize());
            }
        });
        
        // INIT COMPONENTS
        initComponents();
        
        // SIZED AT ONCE, so the first refresh centres in the real view
        setSize(parent.getSize());
        validate();
    }
    
    public static void refresh(int[][][] bankData, int[] gridLayout, int[] gridTable, boolean[] checkInfo) {
        
        // REMOVE OLD DATA
        panelImage.setBorder(null);
        // Border and opacity are dropped so only the grid panel, which paints its own background,
        // shows.
        panelImage.setOpaque(false);
        panelImage.removeAll();
        
        // NEW DATA
        javax.swing.JPanel panel = new grid(bankData, gridLayout, gridTable, checkInfo);
        // The grid sets its own size in its constructor, so the size is known before any layout.
        java.awt.Dimension gridSize = panel.getSize();
        
        // NEW BOUNDS
        panelImage.setSize(gridSize.width + 2, gridSize.height + 2);
        panelImage.add(panel);
        java.awt.Dimension labelSize = panelImage.getSize();
        // Sixteen pixels of padding on every side; when this exceeds the visible area the scroll
        // pane scrolls.
        panelView.setPreferredSize(new java.awt.Dimension(labelSize.width + 32, labelSize.height + 32));
        java.awt.Dimension panelSize = panelView.getSize();
        // Centres with panelView's current size; later resizes re-centre through centerImage.
        panelImage.setLocation(
                (panelSize.width - labelSize.width) / 2,
                (panelSize.height - labelSize.height) / 2);
    }
    
    private static class grid extends javax.swing.JPanel {
        
        /**
         * Block and tile spacing are in pixels, already multiplied by zoom.
         */
        private static int block;   // BLOCK SPACING
        private static int tile;    // TILE SPACING
        private static int zoom;    // CELL ZOOM
        private static int length;  // TOTAL LENGTH
        private static int ruler = 16; // RULER LENGTH
        /**
         * Values printed as column and row labels, one per block between the two blank blocks at
         * each end.
         */
        private static int[] grid;  // GRID INFO
        private static javax.swing.JPanel target;   // GRID PANEL
        /**
         * Element 1 of each cell is its bounds as x, y, width and height in unzoomed pixels.
         */
        private static int[][][] bank;  // SINGLE BANK
        private static boolean front;   // GRID IN FRONT
        private static boolean box;     // DRAW FRAMES
        private static boolean test;    // CELL DRAW OPTION
        private static boolean show;    // HIDE CELL BACKGROUND
        /**
         * Top-left corner of the main area, leaving room for the 16-pixel rulers and the labels.
         */
        private static java.awt.Point base = new java.awt.Point(30, 30);
        
        public grid(int[][][] bankData, int[] gridLayout, int[] gridTable, boolean[] checkInfo) {
            bank = bankData;
            zoom = gridLayout[0];
            // Both spacings are scaled by zoom: a layout of 2, 16, 8 gives block 32 and tile 16.
            block = gridLayout[1] * zoom;
            tile = gridLayout[2] * zoom;
            grid = gridTable;
            target = this;
            
            // CHECKS
            front = checkInfo[0];
            box = checkInfo[1];
            test = checkInfo[2];
            show = checkInfo[3];
            
            // SIZE
            int count = gridTable.length + 4;
            // Two blocks are added at each end of the label table: with 4 labels and block 32,
            // count is 8, length 256 and the panel 316 by 316, always square.
            setSize(base.x * 2 + (block * count), base.y * 2 + (block * count));
            // At 1, 1 inside the image pane, matching its one-pixel margin.
            setLocation(1, 1);
            length = (block * count);
        }
        
        // PAINT
        @Override
        public void paint(java.awt.Graphics g) {
            // Painting is done by the static redraw, so it uses the statics of the latest grid.
            redraw(g);
        }
        
        public static void redraw(java.awt.Graphics g) {
            
            // BACKGROUND
            g.setColor(new java.awt.Color(240, 240, 240));
            g.fillRect(0, 0, target.getWidth(), target.getHeight());
            
            // BORDER
            g.setColor(new java.awt.Color(200, 200, 200));
            // Four ruler strips, ruler pixels thick, border the main area on each side.
            g.fillRect(base.x, base.y - ruler, length, ruler);
            g.fillRect(base.x, base.y + length, length, ruler);
            g.fillRect(base.x - ruler, base.y, ruler, length);
            g.fillRect(base.x + length, base.y, ruler, length);
            
            // MAIN AREA
            g.setColor(new java.awt.Color(227, 227, 227));
            g.fillRect(base.x, base.y, length, length);
            
            // DRAW GRID BASE
            drawGrid(g);
            
            // DRAW CELLS
            drawCells(g);
            
            // REDRAW FRONT
            if (front) {
                // With front set, the grid is drawn again over the cells so its lines are not
                // hidden by them.
                drawGrid(g);
            }
            
            // DRAW BOXES
            if (box) {
                for (int i = 0; i < bank.length; i++) {
                    // Boxes come last so their outlines and numbers sit above the grid and the
                    // cells.
                    drawBox(g, i, bank[i][1]);
                }
            }
        }
        
        private static void drawGrid(java.awt.Graphics g) {
            // REGION GRID - CELL LENGTH
            g.setColor(new java.awt.Color(200, 200, 200));
            // Only the top and left edge of each tile is drawn; neighbouring tiles and the block
            // lines drawn after supply the rest. With length 256 and tile 16 this is 16 tiles a
            // side.
            for (int y = 0; y < length / tile; y++) {
                for (int x = 0; x < length / tile; x++) {
                    g.drawLine(base.x + (x * tile), base.y + (y * tile),
                            base.x + ((x + 1) * tile), base.y + (y * tile));
                    g.drawLine(base.x + (x * tile), base.y + (y * tile),
                            base.x + (x * tile), base.y + ((y + 1) * tile));
                }
            }
            
            // REGION GRID
            g.setColor(new java.awt.Color(160, 160, 160));
            // Outer edges of the ruler strips.
            g.drawLine(base.x, base.y - ruler, base.x + length, base.y - ruler);
            g.drawLine(base.x, base.y + length + ruler, base.x + length, base.y + length + ruler);
            g.drawLine(base.x - ruler, base.y, base.x - ruler, base.y + length);
            g.drawLine(base.x + length + ruler, base.y, base.x + length + ruler, base.y + length);
            
            // BLOCK GRID
            for (int y = 0; y < length / block + 1; y++) {
                
                // PROTRUDING SECTIONS
                g.drawLine(base.x - ruler, base.y + (y * block), base.x, base.y + (y * block));
                // With the line above, draws this row's ticks across the left and right rulers.
                g.drawLine(base.x + length, base.y + (y * block), base.x + length + ruler, base.y + (y * block));
                
                // The loops run one past length / block so the closing lines at the far edges are
                // drawn; the two checks below keep the main lines there from running past the
                // area.
                for (int x = 0; x < length / block + 1; x++) {
                    
                    // PROTRUDING SECTIONS
                    g.drawLine(base.x + (x * block), base.y - ruler, base.x + (x * block), base.y);
                    // With the line above, draws this column's ticks across the top and bottom
                    // rulers.
                    g.drawLine(base.x + (x * block), base.y + length, base.x + (x * block), base.y + length + ruler);
                    
                    // MAIN GRID
                    if (x < length / block) {
                        g.drawLine(base.x + (x * block), base.y + (y * block),
                                base.x + ((x + 1) * block), base.y + (y * block));
                    }
                    if (y < length / block) {
                        g.drawLine(base.x + (x * block), base.y + (y * block),
                                base.x + (x * block), base.y + ((y + 1) * block));
                    }
                }
            }
            
            // DRAW POINTS
            drawPoints(g);
        }
        
        private static void drawPoints(java.awt.Graphics g) {
            g.setColor(new java.awt.Color(0, 0, 0));
            g.setFont(new java.awt.Font("Tahoma", 0, 9));
            
            // INDEX POINTS
            int cpos = base.y - 4;
            // Once rotated, row labels sit 4 pixels left of the area, as column labels sit 4
            // pixels above it.
            int rpos = base.x - 4;
            
            // COLUMN - HORIZONTAL
            g.drawString("COLUMNS", (length / 2) + 8, 10);
            // Labels skip the two blank blocks at each end, so block x shows grid[x - 2]; with 8
            // blocks, x runs 2 to 5. Each starts 4 pixels left of its block's centre.
            for (int x = 2; x < (length / block) - 2; x++) {
                g.drawString(dig(grid[x - 2], 2), (x * block) + base.x + (block / 2) - 4, cpos);
            }
            
            // GET TRANSLATE
            java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
            java.awt.Rectangle bounds = target.getBounds();
            // The original transform is saved to restore afterwards, and its translation is kept
            // because setTransform below replaces it.
            java.awt.geom.AffineTransform ot = g2d.getTransform();
            java.awt.Point shift = new java.awt.Point((int) ot.getTranslateX(), (int) ot.getTranslateY());
            
            // ROW - VERTICAL
            java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
            // Turns text by -90 degrees about the panel centre, so row labels read bottom to top
            // down the left side.
            at.setToRotation(-Math.PI / 2, bounds.width / 2.0d, bounds.height / 2.0d);
            g2d.setTransform(at);
            
            // NEW POINTS
            int rx = -shift.y;
            // Since the panel is square, a point (u, v) in the rotated frame lands at screen (v,
            // height - u), so the saved translation is fed back with its axes swapped and its y
            // negated.
            int ry = shift.x;
            g.drawString("ROWS", rx + (length / 2) + 18, ry + 10);
            // Screen y is height minus this x; with base 30 and height 60 + length it works out to
            // base.y + y * block + block / 2 + 4, inside row y, so the index is reversed to keep
            // labels in top-down order.
            for (int y = 2; y < (length / block) - 2; y++) {
                g.drawString(dig(grid[y - 2], 2),
                        rx + (((length / block) - 1 - y) * block) + base.y + (block / 2) - 4, ry + rpos);
            }
            
            // RESET TRANSLATE
            g2d.setTransform(ot);
        }
        
        private static void drawCells(java.awt.Graphics g) {
            // When show is false, each cell's bounds are first filled grey, behind the image drawn
            // next.
            if (!show) {
                for (int c = 0; c < bank.length; c++) {
                    int[] info = bank[c][1];
                    g.setColor(new java.awt.Color(180, 180, 180));
                    g.fillRect(base.x + (info[0] * zoom), base.y + (info[1] * zoom), info[2] * zoom, info[3] * zoom);
                }
            }
            // The image is requested at length by length, the size of the main area, and drawn at
            // its corner.
            java.awt.image.BufferedImage image = gfx.drawCell(bank, new int[]{length, length}, new int[]{0, 0}, zoom, test);
            g.drawImage(image, base.x, base.y, null);
        }
        
        private static void drawBox(java.awt.Graphics g, int id, int[] info) {
            // edge is 0, so width and height are the cell's full zoomed size: 10 by 6 at zoom 2
            // gives 20 by 12.
            int edge = 0;
            int cellx = base.x + info[0] * zoom;
            int celly = base.y + info[1] * zoom;
            
            // TRUE SIZE
            int width = (info[2] - edge) * zoom;
            int height = (info[3] - edge) * zoom;
            
            // COLOR
            java.awt.Color color = new java.awt.Color(40, 40, 40);
            g.setColor(color);
            
            if (info != null) {
                int xmin = cellx;
                int xmax = xmin + width;
                int ymin = celly;
                int ymax = ymin + height;
                // Text origin is 4 pixels left of and 3 below the box centre, so the index drawn
                // later lands about in the middle.
                int x = (width / 2) + cellx - 4;
                int y = (height / 2) + celly + 3;
                
                // CORNER LENGTH
                int line = 2;
                // corner stays false, so size is the full side and each pair of lines below covers
                // the whole edge.
                boolean corner = false;
                int size = width; // const
                if (corner) {
                    size = line;
                }
                
                // DRAW LINES -- H
                g.drawLine(xmin, ymin, xmin + size, ymin);
                g.drawLine(xmax, ymin, xmax - size, ymin);
                g.drawLine(xmin, ymax, xmin + size, ymax);
                g.drawLine(xmax, ymax, xmax - size, ymax);
                
                // DRAW LINES -- V
                size = height; // const
                if (corner) {
                    size = line;
                }
                
                // DRAW SIZE
                g.drawLine(xmin, ymin, xmin, ymin + size);
                g.drawLine(xmin, ymax, xmin, ymax - size);
                g.drawLine(xmax, ymin, xmax, ymin + size);
                g.drawLine(xmax, ymax, xmax, ymax - size);
                
                // DRAW MIDPOINT
                g.setFont(new java.awt.Font("Tahoma", 0, 8));
                g.drawString(pa.toDigits(id, 2, "0"), x, y);
            }
        }
        
    }

    private void initComponents() {

        scrollImage = new javax.swing.JScrollPane();
        panelView = new javax.swing.JLayeredPane();
        panelImage = new javax.swing.JLayeredPane();

        addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                // Keeps the scroll pane the size of this panel.
                resize(evt);
            }
        });

        panelView.setBackground(new java.awt.Color(240, 240, 240));
        panelView.setOpaque(true);
        panelView.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                // Re-centres the image pane whenever the view area changes size.
                centerImage(evt);
            }
        });

        panelImage.setBackground(new java.awt.Color(227, 227, 227));
        panelImage.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(160, 160, 160)));
        panelImage.setOpaque(true);
        panelImage.setBounds(90, 70, 256, 256);
        panelView.add(panelImage, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // panelView is the scroll pane's view; its preferred size, set in refresh, decides the
        // scroll range.
        scrollImage.setViewportView(panelView);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 435, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(scrollImage, javax.swing.GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 386, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(scrollImage, javax.swing.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)));
    }

    private void centerImage(java.awt.event.ComponentEvent evt) {
        java.awt.Dimension parent = evt.getComponent().getSize();
        java.awt.Dimension select = panelImage.getSize();
        // Halves the spare room on each axis: a 400 by 400 view and a 318 by 318 pane give 41, 41.
        panelImage.setLocation((parent.width - select.width) / 2, (parent.height - select.height) / 2);
    }

    private void resize(java.awt.event.ComponentEvent evt) {
        scrollImage.setSize(evt.getComponent().getSize());
    }
}
