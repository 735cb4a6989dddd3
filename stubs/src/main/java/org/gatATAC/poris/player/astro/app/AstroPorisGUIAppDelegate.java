/* Stand-in for PORIS's org.gatATAC.poris.player.astro.app.AstroPorisGUIAppDelegate (not served by any registry):
 * only what the Mask Designer calls. Loads a model (org.gatATAC.poris.ModelReader's format), builds its
 * configuration tree, calls initialization() from the constructor, and offers a plain editor window: per active
 * sub-system its mode, value and data, with Commit and Discard. The editor works on a copy of the configuration;
 * a commit validates the data (ranges, patterns) and copies it into getConfig(). */
package org.gatATAC.poris.player.astro.app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.gatATAC.poris.Cfg;
import org.gatATAC.poris.Data;
import org.gatATAC.poris.ModelReader;
import org.gatATAC.poris.SNode;
import org.gatATAC.poris.SubSystem;
import org.gatATAC.poris.ValueDate;
import org.gatATAC.poris.ValueDoubleRange;

public class AstroPorisGUIAppDelegate {

    private final SubSystem system;
    private final Cfg config;
    /** The editor's copy of config, copied back on commit. */
    private final Cfg edited;
    private final boolean showInvisible;
    private final JFrame frame;
    private final JPanel form = new JPanel(new GridBagLayout());
    private final Map<Cfg, JTextField> dataFields = new LinkedHashMap<Cfg, JTextField>();
    /** Text typed but not yet committed, kept while the form is rebuilt after a mode or value change. */
    private final Map<Data, String> typedTexts = new HashMap<Data, String>();
    private int rows;
    protected boolean commited = false;

    /** @param xmlFile the model file; the two other flags (always false in the Mask Designer) are ignored
     *  @param showInvisible whether the editor also shows the sub-systems marked invisible */
    public AstroPorisGUIAppDelegate(String xmlFile, boolean unused1, boolean showInvisible, boolean unused2) {
        try {
            system = ModelReader.read(xmlFile);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the model " + xmlFile + ": " + e.getMessage(), e);
        }
        config = new Cfg(system);
        edited = new Cfg(system);
        this.showInvisible = showInvisible;

        frame = new JFrame(system.getLabel());
        form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel top = new JPanel(new BorderLayout());
        top.add(form, BorderLayout.NORTH);
        JButton commitButton = new JButton("Commit");
        commitButton.addActionListener(e -> commitChanges());
        JButton discardButton = new JButton("Discard");
        discardButton.addActionListener(e -> discardChanges());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(discardButton);
        buttons.add(commitButton);
        frame.getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                frameWillHide();
            }
        });
        initialization();
    }

    /** Called once the model and configuration exist: fills the editor and sizes the window to it. */
    protected boolean initialization() {
        edited.copyFrom(config);
        rebuildForm();
        frame.pack();
        return true;
    }

    public SubSystem getSystem() {
        return system;
    }

    public Cfg getConfig() {
        return config;
    }

    public JFrame getPanelFrame() {
        return frame;
    }

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public Dimension getSize() {
        return frame.getSize();
    }

    public void setSize(Dimension size) {
        frame.setSize(size);
    }

    public void setDefaultCloseOperation(int operation) {
        frame.setDefaultCloseOperation(operation);
    }

    /** Shows the editor on the current configuration (or brings it to front if shown). */
    public boolean showPanel() {
        if (!frame.isVisible()) {
            edited.copyFrom(config);
            typedTexts.clear();
            dataFields.clear();
            commited = false;
            rebuildForm();
            frame.setVisible(true);
        }
        frame.toFront();
        return true;
    }

    public void hidePanel() {
        if (frame.isVisible()) {
            frameWillHide();
            frame.setVisible(false);
        }
    }

    /** Called before the editor hides (closed, or hidePanel): edits not committed are dropped. */
    public void frameWillHide() {
        if (!commited)
            edited.copyFrom(config);
        commited = false;
    }

    /** Drops the editor's changes: it shows the configuration again. */
    public void discardChanges() {
        edited.copyFrom(config);
        typedTexts.clear();
        dataFields.clear();
        rebuildForm();
    }

    /** Reads the typed data and validates it; if valid the edits become the configuration. With the editor hidden,
     * validates the configuration as it is. Reports the errors and returns false otherwise. */
    public boolean commitChanges() {
        boolean editing = frame.isVisible();
        Cfg target = editing ? edited : config;
        ArrayList<String> errors = new ArrayList<String>();
        if (editing) {
            for (Map.Entry<Cfg, JTextField> entry : dataFields.entrySet()) {
                String text = entry.getValue().getText();
                // untouched text is left alone: the data may hold more than its text (a date's milliseconds)
                if (!text.equals(entry.getKey().getData().toString()) && !entry.getKey().setDataValueFromStr(text))
                    errors.add(entry.getKey().getModel().getLabel() + ": cannot read \"" + text + "\" "
                            + hint(entry.getKey().getData()));
            }
        }
        if (errors.isEmpty())
            check(target, errors);
        if (!errors.isEmpty()) {
            if (editing)
                JOptionPane.showMessageDialog(frame, String.join("\n", errors), "Invalid configuration",
                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (editing) {
            config.copyFrom(edited);
            typedTexts.clear();
        }
        commited = true;
        return true;
    }

    private static void check(Cfg cfg, ArrayList<String> errors) {
        if (cfg.getData() != null && cfg.getData().check() != null)
            errors.add(cfg.getModel().getLabel() + ": " + cfg.getData().check());
        for (Cfg child : cfg.getChildren())
            if (cfg.allows(child))
                check(child, errors);
    }

    private void rebuildForm() {
        for (Map.Entry<Cfg, JTextField> entry : dataFields.entrySet())
            if (entry.getKey().getData() != null)
                typedTexts.put(entry.getKey().getData(), entry.getValue().getText());
        dataFields.clear();
        form.removeAll();
        rows = 0;
        addRows(edited, 0);
        form.revalidate();
        form.repaint();
    }

    private void addRows(Cfg cfg, int depth) {
        SubSystem sub = cfg.getModel();
        if (sub.isInvisible() && !showInvisible)
            return;
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        JLabel label = new JLabel(sub.getLabel());
        label.setBorder(BorderFactory.createEmptyBorder(0, 16 * depth, 0, 0));
        c.gridx = 0;
        form.add(label, c);
        if (!sub.getModes().isEmpty()) {
            c.gridx = 1;
            form.add(chooser(cfg.getAllowedModes(), cfg.getMode(),
                    chosen -> cfg.setMode((org.gatATAC.poris.Mode) chosen)), c);
        }
        Data data = cfg.getData();
        if (!sub.getValues().isEmpty() && (data == null || cfg.getAllowedValues().size() > 1)) {
            c.gridx = 2;
            form.add(chooser(cfg.getAllowedValues(), cfg.getValue(),
                    chosen -> cfg.setValue((org.gatATAC.poris.Value) chosen)), c);
        }
        if (data != null) {
            String text = typedTexts.containsKey(data) ? typedTexts.get(data) : data.toString();
            JTextField field = new JTextField(text, 16);
            dataFields.put(cfg, field);
            c.gridx = 3;
            form.add(field, c);
            c.gridx = 4;
            form.add(new JLabel(hint(data)), c);
        }
        for (Cfg child : cfg.getChildren())
            if (cfg.allows(child))
                addRows(child, depth + 1);
    }

    /** A combo box for a choice among several nodes, a plain label when there is one (or none). */
    private JComponent chooser(ArrayList<SNode> allowed, SNode current, Consumer<SNode> choose) {
        if (allowed.size() < 2)
            return new JLabel((current == null) ? "" : current.getLabel());
        JComboBox<SNode> combo = new JComboBox<SNode>(allowed.toArray(new SNode[0]));
        combo.setSelectedItem(current);
        combo.addActionListener(e -> {
            if (combo.getSelectedItem() != current) {
                choose.accept((SNode) combo.getSelectedItem());
                SwingUtilities.invokeLater(this::rebuildForm);
            }
        });
        return combo;
    }

    private static String hint(Data data) {
        if (data.getValue() instanceof ValueDoubleRange) {
            ValueDoubleRange range = (ValueDoubleRange) data.getValue();
            return "[" + range.getMin() + " .. " + range.getMax() + "]";
        }
        if (data.getValue() instanceof ValueDate)
            return ValueDate.FORMAT + " UTC";
        return "";
    }
}
