/*
 * Drives the real window through the Ui helpers to check the editing jobs: numbering of new nodes,
 * linking with NIC balls, moving, editing through the properties panel, deleting, clearing,
 * panning and scrolling, NS export, Help and About. Each test opens a fresh window in start and
 * disposes every window in stop, so no state carries between tests. The TemporaryFolder holds the
 * exported files.
 */
package valsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static valsavia.Ui.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The editing jobs, driven through the window that MainFrame opens. */
public class EditorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    ValsaVia v;

    @Before
    public void start() {
        v = open();
    }

    @After
    public void stop() {
        closeAll();
    }

    @Test
    public void mainFrameOpensTheEditor() {
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(v);
        assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
        assertTrue(v.controlBar.isShowing() && v.miniMap.isShowing() && v.properties.isShowing() && v.mainDisplay.isShowing());
    }

    @Test
    public void doubleClicksAddNumberedNodes() {
        // Each kind numbers on its own from 0: PC0, PC1, then VLAN0.
        assertEquals("PC0", add(v, "PCs", 100, 100).name);
        Lightweight pc1 = add(v, "PCs", 300, 100);
        assertEquals("PC1", field(pc1, "ID"));
        assertSame(pc1, v.current_node);
        Lightweight vlan = add(v, "VLANs", 200, 300);
        assertEquals("VLAN0", vlan.name);
        assertEquals(1, vlan.nodeType);
        // Three unlinked nodes give exactly three display components, since no NIC balls exist
        // yet.
        assertEquals(3, v.mainDisplay.getComponentCount());
    }

    @Test
    public void leftDragLinksPcToVlanWithNumberedNic() {
        Lightweight pc = add(v, "PCs", 100, 100);
        Lightweight other = add(v, "PCs", 100, 400);
        Lightweight vlan0 = add(v, "VLANs", 400, 100);
        Lightweight vlan1 = add(v, "VLANs", 400, 400);
        // A PC–VLAN link makes a ball named "1"; the second link, dragged from the VLAN side,
        // makes "2", and one ball object sits on both ends.
        link(pc, vlan0);
        assertEquals("1", nic(pc, 0).name);
        assertEquals("1", field(pc, "NICs"));
        link(vlan1, pc);
        assertEquals("2", nic(pc, 1).name);
        assertEquals(2, pc.getNumNICs());
        assertSame(nic(pc, 1), nic(vlan1, 0));
        // PC–PC and VLAN–VLAN drags make nothing: other keeps 0 links, vlan0 keeps 1, and the
        // display holds 4 nodes plus 2 balls, which is 6.
        link(pc, other);
        link(vlan0, vlan1);
        assertEquals(0, other.getNumberOfConnections());
        assertEquals(1, vlan0.getNumberOfConnections());
        assertEquals(2, v.allNICs.size());
        assertEquals(6, v.mainDisplay.getComponentCount());
    }

    @Test
    public void rightDragMovesNodeAndDisplayGrowsOnRelease() {
        Lightweight pc = add(v, "PCs", 100, 100);
        drag(pc, RIGHT, 5, 5, 105, 55);
        assertEquals(new Point(168, 130), pc.getLocation());
        int width = v.mainDisplay.getWidth();
        // A drag to x=5000 is clamped so the node's right edge meets the display's edge, and the
        // release widens the preferred size by 150 past the old width.
        drag(pc, RIGHT, 5, 5, 5000, 5);
        assertEquals(width - pc.getWidth(), pc.getX());
        assertEquals(width + 150, v.mainDisplay.getPreferredSize().width);
    }

    @Test
    public void selectAndApplyEditTheNode() {
        // Apply with nothing selected leaves the properties pane empty.
        apply(v);
        assertEquals(0, v.textControlsPane.getComponentCount());
        Lightweight pc = add(v, "PCs", 100, 100);
        Lightweight vlan0 = add(v, "VLANs", 400, 100);
        Lightweight vlan1 = add(v, "VLANs", 400, 400);
        link(pc, vlan0);
        link(pc, vlan1);
        click(vlan0, LEFT, 3, 3, 1);
        click(pc, LEFT, 3, 3, 1);
        assertSame(pc, v.current_node);
        assertEquals(14, v.textControlsPane.getComponentCount());
        // corner compares the pixel at (1,1); a ball starts with NIC_image and, after the PC's
        // UML/VMWare becomes "UML" and is applied, both balls show NIC_UML_image.
        assertEquals(corner(v.NIC_image), corner(nic(pc, 0)));
        type(v, "Name", "Server");
        type(v, "UML/VMWare", "UML");
        apply(v);
        assertEquals("Server", pc.name);
        assertEquals("Server", field(pc, "Name"));
        assertEquals(corner(v.NIC_UML_image), corner(nic(pc, 0)));
        assertEquals(corner(v.NIC_UML_image), corner(nic(pc, 1)));

        Lightweight second = nic(pc, 1);
        click(second, LEFT, 3, 3, 1);
        // Asking for 1, the first ball's name, yields 3, while an unused 7 is kept as typed.
        type(v, "NIC", "1");
        apply(v);
        assertEquals("3", second.name);
        assertEquals("3", field(second, "Name"));
        type(v, "NIC", "7");
        apply(v);
        assertEquals("7", second.name);
    }

    @Test
    public void rightDoubleClickDeletesNodeWithItsNics() {
        Lightweight pc = add(v, "PCs", 100, 100);
        Lightweight vlan0 = add(v, "VLANs", 400, 100);
        Lightweight vlan1 = add(v, "VLANs", 400, 400);
        link(pc, vlan0);
        link(pc, vlan1);
        Lightweight ball = nic(vlan0, 0);
        // Removing vlan0 also removes its ball: 3 nodes plus 2 balls drop to pc, vlan1 and one
        // ball, and pc's NICs count goes from 2 to 1.
        click(vlan0, RIGHT, 3, 3, 2);
        assertFalse(v.allVLANNodes.contains(vlan0));
        assertFalse(v.allNICs.contains(ball));
        assertEquals(3, v.mainDisplay.getComponentCount());
        assertEquals("1", field(pc, "NICs"));
        assertEquals(1, pc.getNumberOfConnections());
        assertEquals(0, vlan0.getNumberOfConnections());
    }

    @Test
    public void deletingNicBallUnlinksBothEnds() throws Exception {
        Lightweight pc = add(v, "PCs", 100, 100);
        Lightweight vlan = add(v, "VLANs", 400, 100);
        link(pc, vlan);
        // Deleting the ball alone unlinks both ends, leaving just the two nodes on the display.
        click(nic(pc, 0), RIGHT, 3, 3, 2);
        assertEquals(0, pc.getNumberOfConnections());
        assertEquals(0, vlan.getNumberOfConnections());
        assertEquals("0", field(pc, "NICs"));
        assertEquals(2, v.mainDisplay.getComponentCount());
        File ns = dir.newFile("cut.ns");
        // A name already ending in .ns is used as given, while "net" below gets .ns appended; the
        // export lists VLAN0 with no members, so it sees the unlink.
        menu(v, "Export As NS ...", ns);
        assertTrue(new String(Files.readAllBytes(ns.toPath())).contains("set VLAN0 [$ns make-lan \"\" 100000kb 0ms]"));
    }

    @Test
    public void newAndRightDoubleClickOnDisplayClearEverything() {
        link(add(v, "PCs", 100, 100), add(v, "VLANs", 400, 100));
        menu(v, "New", null);
        assertEquals(0, v.mainDisplay.getComponentCount());
        assertTrue(v.allPCNodes.isEmpty() && v.allVLANNodes.isEmpty() && v.allNICs.isEmpty());
        assertEquals("PC0", add(v, "PCs", 100, 100).name);
        add(v, "VLANs", 400, 100);
        // A right double-click on empty display clears like New, and numbering restarts at VLAN0.
        click(v.mainDisplay, RIGHT, 300, 300, 2);
        assertEquals(0, v.mainDisplay.getComponentCount());
        assertEquals("VLAN0", add(v, "VLANs", 400, 100).name);
    }

    @Test
    public void panScrollAndBringToFront() {
        Lightweight pc0 = add(v, "PCs", 100, 100);
        Lightweight far = add(v, "PCs", 2000, 2000);
        // Entering a node moves it to index 0, which Swing paints last, so it sits on top.
        mouse(far, MouseEvent.MOUSE_ENTERED, MouseEvent.NOBUTTON, 1, 1, 0);
        assertSame(far, v.mainDisplay.getComponent(0));
        assertSame(pc0, v.mainDisplay.getComponent(1));

        // The view is set to the origin first; a middle drag of (-100, -50) then moves the view by
        // (100, 50), against the pointer.
        edt(() -> v.scroller.getViewport().setViewPosition(new Point(0, 0)));
        drag(v.mainDisplay, MIDDLE, 300, 300, 200, 250);
        assertEquals(new Point(100, 50), v.scroller.getViewport().getViewPosition());

        // A click on the minimap's bottom-right pixel scrolls to the furthest position: display
        // size minus viewport size on each axis.
        mouse(v.miniMap, MouseEvent.MOUSE_CLICKED, LEFT, v.miniMap.getWidth() - 1, v.miniMap.getHeight() - 1, 1);
        Point end = v.scroller.getViewport().getViewPosition();
        assertEquals(v.mainDisplay.getWidth() - v.scroller.getViewport().getWidth(), end.x);
        assertEquals(v.mainDisplay.getHeight() - v.scroller.getViewport().getHeight(), end.y);
    }

    @Test
    public void exportWritesNsScript() throws Exception {
        Lightweight pc0 = add(v, "PCs", 100, 100);
        Lightweight pc1 = add(v, "PCs", 100, 400);
        Lightweight vlan = add(v, "VLANs", 400, 100);
        add(v, "VLANs", 400, 400);
        link(pc0, vlan);
        link(vlan, pc1);
        menu(v, "Export As NS ...", new File(dir.getRoot(), "net"));
        String ns = new String(Files.readAllBytes(new File(dir.getRoot(), "net.ns").toPath()));
        // Members of a VLAN are listed in link order, "$PC0 $PC1", and an unlinked VLAN gets empty
        // quotes.
        assertTrue(ns.contains("set PC0 [$ns node]\nset PC1 [$ns node]\n"));
        assertTrue(ns.contains("set VLAN0 [$ns make-lan \"$PC0 $PC1\" 100000kb 0ms]\n"));
        assertTrue(ns.contains("set VLAN1 [$ns make-lan \"\" 100000kb 0ms]\n"));
        assertTrue(ns.contains("$ns run"));
        // Exporting into a directory that doesn't exist reports the failure instead of writing.
        String cause = menu(v, "Export As NS ...", new File(dir.getRoot(), "missing/net.ns"));
        assertTrue(cause, cause.contains("could not be exported"));
    }

    @Test
    public void helpWritesReadmeAndAboutShowsVersion() throws Exception {
        File readme = new File("Readme.txt");
        // Readme.txt is deleted first so Help must write it anew, byte for byte from the resource.
        readme.delete();
        assertTrue(menu(v, "Help", null).contains("Readme.txt"));
        try (InputStream in = getClass().getResourceAsStream("/ResourceFiles/Readme.txt")) {
            assertEquals(new String(in.readAllBytes()), new String(Files.readAllBytes(readme.toPath())));
        }
        // About reports 1.21, the same number save writes into the Version element.
        assertTrue(menu(v, "About", null).contains("version 1.21"));
    }
}
