package valsavia;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Drives the editor as a user does: the window that MainFrame opens, mouse events on the
 * display and the nodes, the radio buttons, the menus, file choosers and message dialogs.
 */
class Ui {

    static final int LEFT = MouseEvent.BUTTON1, MIDDLE = MouseEvent.BUTTON2, RIGHT = MouseEvent.BUTTON3;

    static void edt(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the program through MainFrame and gives back the editor of its window. */
    static ValsaVia open() {
        edt(() -> MainFrame.main(new String[0]));
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f instanceof JFrame) return find(f, ValsaVia.class);
        }
        throw new AssertionError("MainFrame opened no window");
    }

    static void closeAll() {
        edt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
        }
        return found;
    }

    static <T> T find(Component c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static void mouse(Component c, int id, int button, int x, int y, int clicks) {
        int mask = button == MouseEvent.NOBUTTON ? 0 : InputEvent.getMaskForButton(button);
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks, false, button)));
    }

    static void click(Component c, int button, int x, int y, int clicks) {
        mouse(c, MouseEvent.MOUSE_PRESSED, button, x, y, clicks);
        mouse(c, MouseEvent.MOUSE_RELEASED, button, x, y, clicks);
    }

    static void drag(Component c, int button, int x, int y, int toX, int toY) {
        mouse(c, MouseEvent.MOUSE_PRESSED, button, x, y, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, button, toX, toY, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, button, toX, toY, 1);
    }

    /** Chooses "PCs" or "VLANs" under Add, then double-clicks the display at (x, y). */
    static Lightweight add(ValsaVia v, String kind, int x, int y) {
        edt(() -> {
            for (JRadioButton b : all(v, JRadioButton.class)) {
                if (b.getText().equals(kind)) b.doClick();
            }
        });
        click(v.mainDisplay, LEFT, x, y, 2);
        return (Lightweight) (kind.equals("PCs") ? v.allPCNodes : v.allVLANNodes).lastElement();
    }

    /** A left drag from the centre of one node to the centre of another. */
    static void link(Lightweight from, Lightweight to) {
        int x = from.getWidth() / 2, y = from.getHeight() / 2;
        drag(from, LEFT, x, y, to.getX() + to.getWidth() / 2 - from.getX(), to.getY() + to.getHeight() / 2 - from.getY());
    }

    /** The NIC ball of a node's n-th connection. */
    static Lightweight nic(Lightweight node, int n) {
        return ((NodeConnection) Collections.list(node.getEnumeration()).get(n)).NIC;
    }

    static String field(Lightweight l, String name) {
        for (Enumeration e = l.fields.elements(); e.hasMoreElements();) {
            NodeField f = (NodeField) e.nextElement();
            if (f.name.equals(name)) return f.value;
        }
        return null;
    }

    /** Types into a field of the properties panel, as shown for the selected node. */
    static void type(ValsaVia v, String name, String text) {
        edt(() -> {
            for (Component c : v.textControlsPane.getComponents()) {
                if (name.equals(c.getName())) ((JTextField) c).setText(text);
            }
        });
    }

    static void apply(ValsaVia v) {
        Button apply = find(v.properties, Button.class);
        edt(() -> apply.dispatchEvent(new ActionEvent(apply, ActionEvent.ACTION_PERFORMED, "Apply")));
    }

    /** The colour a node or image shows near its top-left corner, clear of its label. */
    static int corner(Object o) {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        if (o instanceof Image) g.drawImage((Image) o, 0, 0, null);
        else ((Component) o).paint(g);
        return img.getRGB(1, 1);
    }

    /**
     * Picks a File or Help menu item. A file chooser that it opens is approved with the given
     * file, or with its own selection when that is null, and a message it shows is dismissed;
     * the message is given back, or null.
     */
    static String menu(ValsaVia v, String label, File choose) {
        AtomicBoolean done = new AtomicBoolean();
        String[] message = new String[1];
        MenuItem item = new MenuItem(label);
        EventQueue.invokeLater(() -> {
            try {
                v.new PopupActionListener().actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
            } finally {
                done.set(true);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!done.get()) {
            assertTrue(label + " did not finish", System.currentTimeMillis() < end);
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) continue;
                JFileChooser fc = find(w, JFileChooser.class);
                JOptionPane op = find(w, JOptionPane.class);
                if (fc != null) edt(() -> {
                    if (choose != null) fc.setSelectedFile(choose);
                    fc.approveSelection();
                });
                if (op != null) {
                    message[0] = String.valueOf(op.getMessage());
                    edt(() -> op.setValue(JOptionPane.OK_OPTION));
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        edt(() -> { });
        return message[0];
    }
}
