/*
 * Checks Save As, Save and Load through the File menu on a fixed topology: two PCs, two VLANs and
 * three links, so three NIC balls. describe turns the whole model, fields, links and counters,
 * into one string, so a load can be compared with the state before saving. Failed saves and loads
 * must report a message and leave the model as it was.
 */
package valsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valsavia.Ui.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Save As, Save and Load through the File menu and the .xml file chooser. */
public class SaveLoadTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    ValsaVia v;
    Lightweight pc0, pc1, vlan0, vlan1;

    @Before
    public void start() {
        v = open();
        pc0 = add(v, "PCs", 100, 100);
        pc1 = add(v, "PCs", 100, 400);
        vlan0 = add(v, "VLANs", 400, 100);
        vlan1 = add(v, "VLANs", 400, 400);
        link(pc0, vlan0);
        // Dragged from the VLAN side, so this connection is stored with the VLAN on the left.
        link(vlan1, pc0);
        link(pc1, vlan0);
    }

    @After
    public void stop() {
        closeAll();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Every node with its fields and links, and where PCs and VLANs stand. */
    static String describe(ValsaVia v) {
        // Each field prints as name=value followed by the editable flag with no gap, e.g.
        // "Name=PC0true"; the three counters close the string with no separators.
        StringBuilder b = new StringBuilder();
        for (Vector nodes : new Vector[] { v.allPCNodes, v.allVLANNodes, v.allNICs }) {
            for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
                Lightweight l = (Lightweight) e.nextElement();
                b.append(l.nodeType).append(' ').append(l.number).append(' ').append(l.name);
                if (l.nodeType != 2) b.append(" at ").append(l.getLocation());
                for (Enumeration f = l.fields.elements(); f.hasMoreElements();) {
                    NodeField field = (NodeField) f.nextElement();
                    b.append(' ').append(field.name).append('=').append(field.value).append(field.editable);
                }
                for (Enumeration c = l.getEnumeration(); c.hasMoreElements();) {
                    NodeConnection conn = (NodeConnection) c.nextElement();
                    b.append(" [").append(conn.first.name).append('-').append(conn.second.name).append(" NIC ").append(conn.NIC.number).append(']');
                }
                b.append('\n');
            }
        }
        return b.append(v.PCiterator).append(v.VLANiterator).append(v.NICiterator).toString();
    }

    @Test
    public void saveAsWritesXmlAndPreviewThenSaveRewritesIt() throws Exception {
        // "net" gets .xml appended; splitting on a tag and subtracting one counts it, e.g. two
        // PC_node elements give three pieces.
        menu(v, "Save As ...", new File(dir.getRoot(), "net"));
        File xml = new File(dir.getRoot(), "net.xml");
        String saved = read(xml);
        assertEquals(2, saved.split("<PC_node>").length - 1);
        assertEquals(2, saved.split("<VLAN_node>").length - 1);
        assertEquals(3, saved.split("<NIC_node>").length - 1);
        assertEquals(3, saved.split("<Connection>").length - 1);
        // The vlan1–pc0 link keeps its drag order: left type 1, number 1, right type 0.
        assertTrue(saved.contains("<Left_Type>1</Left_Type>\n<Left_Number>1</Left_Number>\n<Right_Type>0</Right_Type>"));
        assertTrue(new File(dir.getRoot(), "net.xml.png").length() > 0);

        // A Save As that cannot write tells the user, and Save still writes the last saved file.
        String cause = menu(v, "Save As ...", new File(dir.getRoot(), "missing/net.xml"));
        assertTrue(cause, cause.contains("could not be saved"));
        add(v, "PCs", 200, 250);
        assertNull(menu(v, "Save", null));
        assertTrue(read(xml).contains("<Value>PC2</Value>"));
    }

    @Test
    public void saveBeforeSaveAsAsksForSaveAs() {
        assertTrue(menu(v, "Save", null).contains("use Save As"));
        // Save before any Save As writes nothing; the folder stays empty.
        assertEquals(0, dir.getRoot().list().length);
    }

    @Test
    public void failedPreviewLeavesXmlSaved() throws Exception {
        // A non-empty directory named net.xml.png blocks the PNG write; PreviewMaker only prints
        // that error, so no message appears and the XML still ends with its closing tag.
        File blocker = new File(dir.newFolder("net.xml.png"), "inside");
        blocker.createNewFile();
        assertNull(menu(v, "Save As ...", new File(dir.getRoot(), "net.xml")));
        assertTrue(read(new File(dir.getRoot(), "net.xml")).contains("</ReAssure_Topography>"));
    }

    @Test
    public void chooserAccessoryShowsSavedPreview() throws Exception {
        menu(v, "Save As ...", new File(dir.getRoot(), "net.xml"));
        // The PNG is written after net.xml is selected, so the first paint draws nothing;
        // reopening the chooser fires the "ancestor" change and ImagePreview reads the PNG.
        ImagePreview preview = (ImagePreview) v.fcXML.getAccessory();
        BufferedImage none = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        BufferedImage shown = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        edt(() -> {
            preview.setSize(100, 100);
            preview.paint(none.getGraphics());
        });
        // Load opens the chooser again with net.xml still selected, as a user finds it.
        assertNull(menu(v, "Load ...", null));
        edt(() -> {
            preview.setSize(100, 100);
            preview.paint(shown.getGraphics());
        });
        // >>> 24 takes the alpha byte: 0 where nothing was drawn, 0xFF for the opaque RGB preview.
        assertEquals(0, none.getRGB(50, 50) >>> 24);
        assertEquals(0xFF, shown.getRGB(50, 50) >>> 24);
    }

    @Test
    public void loadRebuildsSavedTopology() throws Exception {
        click(pc0, LEFT, 3, 3, 1);
        type(v, "UML/VMWare", "UML");
        // The name holds & and <, so the round trip must carry XML special characters unchanged.
        type(v, "Name", "Web & <Co>");
        apply(v);
        File saved = new File(dir.getRoot(), "net.xml");
        menu(v, "Save As ...", saved);
        String before = describe(v);
        menu(v, "New", null);
        File xml = new File(dir.getRoot(), "copy.xml");
        // Loading a copy makes copy.xml the Save target, which the final Save checks.
        Files.copy(saved.toPath(), xml.toPath());

        // The working directory may not take a copy of the schema.
        File blocker = new File("schema.xsd");
        blocker.delete();
        assertTrue(blocker.mkdir());
        try {
            assertNull(menu(v, "Load ...", xml));
        } finally {
            // Removes the empty directory even when the load fails.
            blocker.delete();
        }
        assertEquals(before, describe(v));
        // 4 nodes plus 3 balls.
        assertEquals(7, v.mainDisplay.getComponentCount());
        Lightweight web = (Lightweight) v.allPCNodes.firstElement();
        // The NIC count is 2 for two connections, and only pc0's balls take the UML image.
        assertEquals(2, web.getNumNICs());
        assertEquals(corner(v.NIC_UML_image), corner(nic(web, 1)));
        assertEquals(corner(v.NIC_image), corner(nic((Lightweight) v.allPCNodes.lastElement(), 0)));
        // The counters come back from the file, so the next PC is PC2.
        assertEquals("PC2", add(v, "PCs", 250, 250).name);

        assertNull(menu(v, "Save", null));
        assertTrue(read(xml).contains("<Value>PC2</Value>"));
    }

    @Test
    public void loadRefusesOtherFilesAndKeepsDisplay() throws Exception {
        String before = describe(v);
        File notes = dir.newFile("notes.txt");
        // A name not ending in .xml is refused before any reading.
        assertTrue(menu(v, "Load ...", notes).contains("ends in \".xml\""));

        File other = dir.newFile("other.xml");
        Files.write(other.toPath(), "<?xml version=\"1.0\"?><notes><note/></notes>".getBytes());
        String cause = menu(v, "Load ...", other);
        assertTrue(cause, cause.contains("could not be loaded") && cause.contains("notes"));

        File old = new File(dir.getRoot(), "old.xml");
        menu(v, "Save As ...", old);
        // Lowering the version to 1.0 is refused against a minimum of 1.1, though the editor
        // itself writes 1.21.
        Files.write(old.toPath(), read(old).replace("<Version>1.21</Version>", "<Version>1.0</Version>").getBytes());
        cause = menu(v, "Load ...", old);
        assertTrue(cause, cause.contains("1.0 is older than 1.1"));

        // None of the three failed loads changed the model or the display.
        assertEquals(before, describe(v));
        assertEquals(7, v.mainDisplay.getComponentCount());
    }
}
