package valsavia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <P>Title: The re-assure client</P>
 * <p>Description: Lightweight nodes represent any and all<br>
 * components (switch, router, etc.) in the network diagram.<br>
 * Note that lightweight in this sense means the node contains <br>
 * information pertaining only to the node, and does not even have<br>
 * a reference to where this node physically exists in the MainFrame.</p>
 */

public class Lightweight extends Component{

    private Image image;
    public String name = "default"; //for the node label
    public Vector fields;
    public int nodeType; //0 for host
    public int number;
    /**
     * Stays -1 until fieldValidate reads a "NICs" field. Only hosts (nodeType 0) change it after
     * that.
     */
    private int numNICs = -1;
    private boolean changedType;
    /**
     * 0 means none is pending, 1 means UML and 2 means VMWare, as set by updateConnectionNICs.
     */
    private int switchImage;

    /**
     * Every connection this node takes part in. For hosts, each add and each removal also moves
     * numNICs.
     */
    private Vector connections;

    public int getNumberOfConnections(){
        return connections.size();
    }

    public Enumeration getEnumeration(){
        return connections.elements();
    }

    // Only really useful for 'Host' type nodes
    public int getNumNICs(){
        return numNICs;
    }

    /**
     * Makes the label equal to the first "NIC" field. It then writes that label into the first
     * "Name" field. With no "NIC" field, the current label is written back unchanged.
     */
    private void validateName(){
        Enumeration e = fields.elements();
        NodeField f;
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if((f.name).equals("NIC")){
                name = f.value;
                break;
            }
        }
        e = fields.elements();
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if(f.name.equals("Name")){
                f.value = name;
                break;
            }
        }
    }

    /**
     * Adds a node connection to the master connections vector for the provided node.
     * @param connect NodeConnection a reference reference to a connection in the Mainframe
     */
    public void addConnection(NodeConnection connect){
        connections.add(connect);
        // Duplicates are not checked, so adding the same connection twice counts two NICs.
        incrementNICcounter();
    }

    public void disconnectAll(){
        // Iterates a copy because disconnect removes entries from this vector while the loop runs.
        Vector tempConnections = (Vector)connections.clone();
        Enumeration e = tempConnections.elements();
        while(e.hasMoreElements()){
            this.disconnect((NodeConnection)e.nextElement());
        }
    }

    /**
     * Removes the connection from both endpoints. This node need not be one of them.
     */
    public void disconnect(NodeConnection c){
        (c.first).removeConnection(c);
        (c.second).removeConnection(c);
    }

    public void removeConnection(NodeConnection c){
        // Decrements only on an actual removal, so a repeated call leaves the count unchanged.
        if(connections.remove(c)) //just check to make sure we removed it from this node
            decrementNICcounter();
        return;
    }

    /**
     * Removes the first connection whose NIC is the given node from both of its ends, and reports
     * whether one was found.
     */
    public boolean removeConnection(Lightweight l){
        Enumeration e = connections.elements();
        NodeConnection c;
        while(e.hasMoreElements()){
            c = (NodeConnection)e.nextElement();
            if((c.NIC).equals(l)){
                disconnect(c);
                return true;
            }
        }
        return false;
    }

    // Finds the smallest positive number not yet used by the NICs
    // of this node's connections, for the assignment of a NIC number
    public int calcNICnum(){
        // base case
        if((connections.isEmpty())){
            return 1;
        }
        else {
            //loop over this node's connections and check this tempVal
            //if not, increment tempval and do loop again
            int tempVal = 1;
            NodeConnection c;
            Enumeration e;
            boolean unique = true;
            while(true){
                e = connections.elements();
                while(e.hasMoreElements()){
                    c = (NodeConnection)e.nextElement();
                    if(Integer.parseInt((c.NIC).name) == tempVal){
                        unique = false;
                        break;
                    }
                }
                if(unique) return tempVal;
                else{
                    ++tempVal;
                    unique = true;
                }
            }
        }
        // not to be reached
    }

    /**
     * True when no connected NIC is named num. It has the same integer-name precondition as
     * calcNICnum.
     */
    public boolean NICnumValid(int num){
        Enumeration e = connections.elements();
        NodeConnection c;
        while(e.hasMoreElements()){
            c = (NodeConnection)e.nextElement();
            if(Integer.parseInt((c.NIC).name) == num){
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks until the given image has been fully loaded.
     * @param c Component the component the image is tracked for
     * @param theImage Image the image to wait for
     */
    public static void waitForImage(Component c, Image theImage) {
        // Uses a new tracker on each call. It blocks until the image finishes loading or fails,
        // and it returns early on interrupt.
        MediaTracker temp = new MediaTracker(c);
        try {
            temp.addImage(theImage , 0);
            temp.waitForID(0);
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Lightweight(Image img, int type, int num, Vector givenFields) {
        image = img;
        // Loading first lets getPreferredSize see real dimensions. getWidth and getHeight return
        // -1 while these are unknown.
        this.waitForImage(this, img);
        this.nodeType = type;
        this.number = num;
        this.fields = givenFields;
        connections = new Vector();
        changedType = false;
        switchImage = 0;
        // Must follow the fields assignment. It sets the label and the NIC count from those
        // fields.
        fieldValidate();
    }

    public void paint(Graphics g) {
        if(isVisible()) {
            g.drawImage(image, 0, 0, this);  //drawn at the top-left corner, unscaled
            g.setFont(new Font("", Font.BOLD, 12));
            int calcDist = this.getWidth() / 2;
            //move 3 pixels left per character to roughly center the text
            calcDist -= (name.length() * 3);
            // Long names start at the left edge. For example, width 60 with "host1" gives 30 - 15
            // = 15.
            if(calcDist < 0) calcDist = 0;
            // The text baseline sits 5 pixels below the vertical middle.
            g.drawString(name, calcDist, this.getHeight() / 2 + 5);
        }
    }

    public Dimension getPreferredSize() {
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    /**
     * Updates a Node during the middle of the propertyWindow
     * operation.
     * @param input JTextField
     */
    public void change(JTextField input) {
        // Updates only the first field whose name equals the text field's name.
        Enumeration e = fields.elements();
        NodeField f;
        while(e.hasMoreElements()) {
            f = (NodeField)e.nextElement();
            if ((input.getName()).equals(f.name)) {
                // A one-off for NIC.. changes node label
                if((input.getName()).equals("NIC")){
                    f.value = input.getText();
                    this.validateName();
                }
                // Another one-off -- 'changedType' is flag for if user changed
                // UML to VMWare or vice versa; the connected NICs are then
                // marked with the label image they need to switch to
                else{
                    // Only hosts track a UML/VMWare switch. The old value must be compared before
                    // it is overwritten below.
                    if(nodeType == 0 && (input.getName()).equalsIgnoreCase("UML/VMWare")){
                        // A change in case only does not count as a type change. Text other than
                        // UML or VMWare sets the flag but marks no NICs.
                        if(!(input.getText()).equalsIgnoreCase(f.value)){
                            changedType = true;
                            if((input.getText()).equalsIgnoreCase("UML"))
                                this.updateConnectionNICs(1);
                            else if((input.getText()).equalsIgnoreCase("VMWare"))
                                this.updateConnectionNICs(2);
                        }
                    }
                    f.value = input.getText();
                }
                break;
            }
        }
    }

    /**
     * The last "Name" and "NICs" fields win. The "NICs" value must parse as an integer.
     */
    public void fieldValidate(){
        Enumeration e = fields.elements();
        NodeField f;
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if((f.name).equals("Name")){
                name = f.value;
            }
            else if((f.name).equals("NICs")){
                numNICs = Integer.parseInt(f.value);
            }
        }
    }

    /**
     * Fills up the Lightweight's Properties window and
     * revalidates it to update its contents.
     * @param pw JPanel
     */
    public void fillPropertiesWindow(JPanel pw) {
        // Clearing first keeps repeated calls from stacking rows. pw must use a GridBagLayout, or
        // the cast below fails.
        pw.removeAll();
        Enumeration e = fields.elements();
        NodeField f;
        JTextField temp;
        JLabel label;
        while (e.hasMoreElements()) {
            f = (NodeField)e.nextElement();
            temp = new JTextField(f.value);
            temp.setName(f.name);
            temp.setEditable(f.editable);
            label = new JLabel(f.name + ": ");
            this.addLabelTextRows(label, temp, (GridBagLayout)pw.getLayout(), pw);
        }
        pw.revalidate();
        pw.repaint();
    }

    /**
     * Each call adds one row: a right-aligned label, then a text field that stretches to fill the
     * rest of the row.
     */
    private void addLabelTextRows( JLabel l, JTextField textFieldTemp, GridBagLayout gridbag, Container container ) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        c.fill = GridBagConstraints.NONE; //reset to default
        c.weightx = 0.0; //reset to default
        container.add(l, c);
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        container.add(textFieldTemp, c);
    }

    public void incrementNICcounter(){
        // Only hosts keep a NIC count. The "NICs" field text is kept equal to numNICs.
        if(nodeType != 0) return;
        //loop thru host's fields until change made
        ++numNICs;
        NodeField f;
        Enumeration e = fields.elements();
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if((f.name).equals("NICs")){
                f.value = new String(""+numNICs);
                break;
            }
        }
    }

    public void decrementNICcounter(){
        if(nodeType != 0) return;
        if(numNICs < 1){
            System.out.println("**Here Trying to decrement NICs below zero");
            return;
        }
        //loop thru host's fields until change made
        --numNICs;
        NodeField f;
        Enumeration e = fields.elements();
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if((f.name).equals("NICs")){
                f.value = new String(""+numNICs);
                break;
            }
        }
    }
    /**
     * Indicates if this node represents a UML machine.
     * @return boolean
     */
    public boolean isUML() {
        // The first "UML/VMWare" field decides, compared without regard to case. It returns false
        // when no such field exists.
        Enumeration e = fields.elements();
        NodeField f;
        while(e.hasMoreElements()){
            f = (NodeField)e.nextElement();
            if ((f.name).equalsIgnoreCase("UML/VMWare")){
                if ((f.value).equalsIgnoreCase("UML"))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    public int getSwitchImage(){
        return switchImage;
    }

    public boolean changedType(){
        // Set by change and kept until resetChangedTypeVar is called.
        return changedType;
    }

    public void resetChangedTypeVar(){
        changedType = false;
    }

    public void switchImage(Image img){
        image = img;
    }

    /**
     * Replaces the image of all the NICs connected to this node
     * with the specified image.
     * @param img Image the image to use
     */
    public void reimageConnectionNICs(Image img){
        // Changes the NIC node of every connection, not this node's own image.
        NodeConnection tempConnect;
        Enumeration e = this.getEnumeration();
        while(e.hasMoreElements()){
            tempConnect = (NodeConnection)e.nextElement();
            (tempConnect.NIC).switchImage(img);
        }
    }

    /**
     * Marks every NIC connected to this node with the image
     * it should switch to.
     * @param newType determines which image to switch to:
     1 = UML, 2 = VMWare
     */
    private void updateConnectionNICs(int newType){
        // Only records the wanted type on each NIC. No image is changed here.
        NodeConnection tempConnect;
        Enumeration e = this.getEnumeration();
        while(e.hasMoreElements()){
            tempConnect = (NodeConnection)e.nextElement();
            (tempConnect.NIC).setSwitchImage(newType);
        }
    }

    public void setSwitchImage(int needed){
        switchImage = needed;
    }
}
