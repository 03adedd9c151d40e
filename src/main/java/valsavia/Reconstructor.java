/*
 * Rebuilds a saved topology in one pass inside the constructor: the file is schema-validated,
 * parsed into a DOM tree and version-checked, then PC, VLAN and NIC nodes are built in that type
 * order, then each Connection joins two of them, and the three counters are read last. Nodes must
 * all exist before connections, since connection ends are looked up among them by type and number.
 * Callers read isLoadSuccessful and getFailureCause first, then the getters.
 */
package valsavia;

import java.awt.Image;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: Rebuilds a topology from a file that ValsaVia saved.<br>
 * The file is validated against the schema that FileArchive extracts<br>
 * and its version checked; then the PCs, VLANs and NICs are made at<br>
 * their saved locations and joined by their connections.  All the work<br>
 * is done in the constructor, and isLoadSuccessful tells how it went.</p>
 */
public class Reconstructor {

    /**
     * Index matches the nodes array, the defaults array and the images vector: 0 PC, 1 VLAN, 2
     * NIC.
     */
    private static final String[] nodeTags = {"PC_node", "VLAN_node", "NIC_node"};

    // Indexed by node type: 0 for PC, 1 for VLAN, 2 for NIC
    private Vector[] nodes = {new Vector(), new Vector(), new Vector()};
    private int PCiterator;
    private int VLANiterator;
    private int NICiterator;

    /**
     * Stays false unless every step through the NICiterator read finishes; on a failure, the
     * counters and node vectors may hold whatever was read before it.
     */
    private boolean loadSuccessful = false;
    private String failureCause;

    /**
     * images is read by type index 0 to 2, so it needs at least three Images in PC, VLAN, NIC
     * order; each defaults vector holds NodeFields.
     */
    public Reconstructor(double compatibleVersion, Vector default_PC_fields,
            Vector default_VLAN_fields, Vector default_NIC_fields, Vector images, File file){
        try{
            // Validation comes before parsing, so well-formed XML with other elements fails here
            // and never reaches the DOM code.
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new FileArchive().getSchemaFile()).newValidator()
                .validate(new StreamSource(file));
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();

            // With a minimum of 1.1, a file saying 1.0 stops here with "Version 1.0 is older than
            // 1.1", while 1.21 passes; newer files are never refused.
            double fileVersion = Double.parseDouble(text(root, "Version"));
            if(fileVersion < compatibleVersion){
                failureCause = "Version " + fileVersion + " is older than " + compatibleVersion;
                return;
            }

            Vector[] defaults = {default_PC_fields, default_VLAN_fields, default_NIC_fields};
            for(int type = 0; type < nodes.length; type++){
                // getElementsByTagName searches all descendants in document order, so nodes keep
                // the file's order.
                NodeList list = root.getElementsByTagName(nodeTags[type]);
                for(int i = 0; i < list.getLength(); i++){
                    nodes[type].add(makeNode((Element)list.item(i), type,
                            (Image)images.get(type), defaults[type]));
                }
            }

            NodeList list = root.getElementsByTagName("Connection");
            for(int i = 0; i < list.getLength(); i++){
                Element c = (Element)list.item(i);
                // A type or number with no matching node gives null or an index error, and the
                // calls below then end in the catch.
                Lightweight left = find(number(c, "Left_Type"), number(c, "Left_Number"));
                Lightweight right = find(number(c, "Right_Type"), number(c, "Right_Number"));
                NodeConnection connect = new NodeConnection(left, right,
                        find(2, number(c, "NIC_ID_Number")));
                // The same connection object goes to both ends, so either end reaches the other
                // and the NIC through it.
                left.addConnection(connect);
                right.addConnection(connect);
            }

            PCiterator = number(root, "PCiterator");
            VLANiterator = number(root, "VLANiterator");
            NICiterator = number(root, "NICiterator");
            loadSuccessful = true;
        }catch(Exception e){
            // Parse, validation, number-format and missing-element errors all land here; toString
            // keeps the exception class and message as the cause.
            failureCause = e.toString();
        }
    }

    /**
     * Makes the node an element describes.  Fields of the default vector that the
     * element lacks are added with their default values.
     */
    private Lightweight makeNode(Element e, int type, Image img, Vector defaults){
        // Value and Editable come from the first matching descendant of each Field; Property texts
        // keep their order.
        Vector fields = new Vector();
        NodeList list = e.getElementsByTagName("Field");
        for(int i = 0; i < list.getLength(); i++){
            Element f = (Element)list.item(i);
            Vector properties = new Vector();
            NodeList props = f.getElementsByTagName("Property");
            for(int j = 0; j < props.getLength(); j++){
                properties.add(props.item(j).getTextContent());
            }
            // Boolean.valueOf gives true only for "true" in any case; anything else, including a
            // blank, gives false.
            fields.add(new NodeField(f.getAttribute("name"), text(f, "Value"),
                    Boolean.valueOf(text(f, "Editable")).booleanValue(), properties));
        }
        // Defaults are appended after the file's fields only when no field has that name; the
        // property vector is cloned, a shallow copy, so nodes don't share the default's vector.
        Enumeration defaultEnum = defaults.elements();
        while(defaultEnum.hasMoreElements()){
            NodeField d = (NodeField)defaultEnum.nextElement();
            if(field(fields, d.name) == null){
                fields.add(new NodeField(d.name, d.value, d.editable,
                        (Vector)d.additionalProperties.clone()));
            }
        }
        // A PC's NIC count is rebuilt as its connections are added
        if(type == 0) field(fields, "NICs").value = "0";

        Lightweight node = new Lightweight(img, type, number(e, "ID_Number"), fields);
        node.setLocation(number(e, "X_coord"), number(e, "Y_coord"));
        return node;
    }

    /**
     * First field with that exact name, or null.
     */
    private NodeField field(Vector fields, String name){
        Enumeration e = fields.elements();
        while(e.hasMoreElements()){
            NodeField f = (NodeField)e.nextElement();
            if(f.name.equals(name)) return f;
        }
        return null;
    }

    /**
     * Linear search returning the first node of that type with the number, or null.
     */
    private Lightweight find(int type, int number){
        Enumeration e = nodes[type].elements();
        while(e.hasMoreElements()){
            Lightweight l = (Lightweight)e.nextElement();
            if(l.number == number) return l;
        }
        return null;
    }

    /**
     * A missing tag makes item(0) null and throws NullPointerException, which the constructor
     * turns into the failure cause.
     */
    private String text(Element e, String tag){
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    /**
     * Non-integer text such as "1.5" throws NumberFormatException.
     */
    private int number(Element e, String tag){
        return Integer.parseInt(text(e, tag));
    }

    public boolean isLoadSuccessful(){
        return loadSuccessful;
    }

    public String getFailureCause(){
        return failureCause;
    }

    /**
     * These getters return the vectors this object filled, not copies.
     */
    public Vector getAllPCNodes(){
        return nodes[0];
    }

    public Vector getAllVLANNodes(){
        return nodes[1];
    }

    public Vector getAllNICs(){
        return nodes[2];
    }

    public int getPCiterator(){
        return PCiterator;
    }

    public int getVLANiterator(){
        return VLANiterator;
    }

    public int getNICiterator(){
        return NICiterator;
    }
}
