package valsavia;

import java.util.Vector;

/**
 * <P>Title: The re-assure client</P>
 * <p>Description: An object to hold all information a user<br>
 * may need to see about a node.</p>
 */

public class NodeField {
    public String name;
    public String value;
    public boolean editable;
    public Vector additionalProperties;

    /**
     * Defaults to an empty name, the value "undefined" and a read-only field.
     */
    public NodeField() {
        name = new String("");
        value = new String("undefined");
        editable = false;
        additionalProperties = new Vector();
    }

    /**
     * Lightweight matches name against keys such as "Name", "NICs", "NIC" and "UML/VMWare".
     */
    public NodeField(String n,String v, boolean e) {
        name = n;
        value = v;
        editable = e;
        additionalProperties = new Vector();
    }

    public NodeField(String n,String v, boolean e, Vector properties){
        name = n;
        value = v;
        editable = e;
        // Keeps the caller's vector itself, so later changes through either reference are shared.
        additionalProperties = properties;
    }
}
