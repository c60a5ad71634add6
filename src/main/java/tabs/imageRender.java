/*
 * Shows one image at its natural size in a scroll pane, centred in the view. The constructor takes
 * over the parent: it clears it, swaps its first resize listener for one that sizes this panel,
 * and builds the panes. refresh puts the image in a label inside a bordered pane and sets the
 * scroll range; centerImage re-centres that pane when the view resizes. All panes are static, so
 * refresh fills the panes of the latest instance and must follow its construction.
 */
package tabs;

import java.awt.image.BufferedImage;

public class imageRender extends javax.swing.JPanel {

    // STUFF
    private static javax.swing.JPanel target;

    // INTERFACE ELEMENTS
    private static javax.swing.JLayeredPane panelImage;
    private static javax.swing.JLayeredPane panelView;
    private static javax.swing.JScrollPane scrollImage;

    // SHORTCUT
    private static void msg(Object data) {
        System.out.println("" + data);
    }

    public imageRender(javax.swing.JComponent parent) {
        // Kept so the parent's resize listener can reach this panel.
        target = this;
        
        // INIT ELEMENTS
        parent.setSize(parent.getSize().width + 1, parent.getSize().height + 1);
        parent.setBackground(new java.awt.Color(240, 240, 240));
        parent.removeAll();

        // REMOVE COMPONENT LISTENER
        if (parent.getComponentListeners().length > 0) {
            // Only the first listener is removed, so one left by an earlier renderer is replaced
            // rather than stacked when it is the first one.
            parent.removeComponentListener(parent.getComponentListeners()[0]);
        }

        // ADD NEW COMPONENT LISTENER
        parent.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                target.setSize(evt.getComponent().getSize());
            }
        });

        // INIT COMPONENTS
        initComponents();
        
        // SIZED AT ONCE, so the first refresh centres in the real view
        setSize(parent.getSize());
        validate();
    }

    public static void refresh(BufferedImage image) {

        // REMOVE OLD DATA
        panelImage.removeAll();

        // NEW DATA
        javax.swing.JLabel label = new javax.swing.JLabel();
        label.setSize(image.getWidth(), image.getHeight());
        // At 1, 1 inside a pane two pixels larger, so the pane's one-pixel line border stays
        // visible around the image.
        label.setLocation(1, 1);
        label.setIcon(new javax.swing.ImageIcon(image));

        // NEW BOUNDS
        panelImage.setSize(image.getWidth() + 2, image.getHeight() + 2);
        panelImage.add(label);
        java.awt.Dimension labelSize = panelImage.getSize();
        // For a 100 by 50 image the pane is 102 by 52 and the view asks for 134 by 84, sixteen
        // pixels of padding a side.
        panelView.setPreferredSize(new java.awt.Dimension(labelSize.width + 32, labelSize.height + 32));
        java.awt.Dimension panelSize = panelView.getSize();
        // Centres with the view's current size; later resizes re-centre through centerImage.
        panelImage.setLocation(
                (panelSize.width - labelSize.width) / 2,
                (panelSize.height - labelSize.height) / 2);
    }

    private void initComponents() {

        scrollImage = new javax.swing.JScrollPane();
        panelView = new javax.swing.JLayeredPane();
        panelImage = new javax.swing.JLayeredPane();

        addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                resize(evt);
            }
        });

        panelView.setBackground(new java.awt.Color(0, 240, 240));
        panelView.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                centerImage(evt);
            }
        });

        panelImage.setBackground(new java.awt.Color(227, 227, 227));
        panelImage.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(160, 160, 160)));
        panelImage.setOpaque(true);
        panelImage.setBounds(90, 70, 256, 256);
        panelView.add(panelImage, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Its preferred size from refresh sets how far the scroll pane can scroll.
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
        // Halves the spare room on each axis: a 400 by 300 view and a 102 by 52 pane give 149,
        // 124.
        panelImage.setLocation((parent.width - select.width) / 2, (parent.height - select.height) / 2);
    }

    private void resize(java.awt.event.ComponentEvent evt) {
        scrollImage.setSize(evt.getComponent().getSize());
    }
}
