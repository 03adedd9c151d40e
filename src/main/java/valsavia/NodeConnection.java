package valsavia;

/**
 * <P>Title: The re-assure client</P>
 * <p>Description: To represent any connection drawn between two Nodes<br>
 * in the Mainframe.  The NIC node positoned directly above the second Node<br>
 * field is null in the (Lightweight first, Lightweight second) constructor.<br>
 * It is assumed that the first Node is always a VLAN node.  This is not true within<br>
 * NodeConnection, but it is very true externally and this notion is used generously.</p>
 */

public class NodeConnection {

    public Lightweight first;
    public Lightweight second;
    /**
     * Null when the two-argument constructor is used. calcNICnum, NICnumValid and
     * removeConnection(Lightweight) read it without a check.
     */
    public Lightweight NIC;
    /**
     * Both constructors start it as false.
     */
    public boolean drawn; //did we finish the connect draw procedure correctly

    public NodeConnection(Lightweight f,Lightweight s){
        first = f;
        second = s;
        NIC = null;
        drawn = false;
    }

    public NodeConnection(Lightweight f,Lightweight s,Lightweight nic){
        first = f;
        second = s;
        NIC = nic;
        drawn = false;
    }
}
