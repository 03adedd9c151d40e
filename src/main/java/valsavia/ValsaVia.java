package valsavia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ValsaVia extends JPanel {
	
/* **************************** VARIABLES ************************************* */
	
	// The Current version of this GUI
	public static double version = 1.21;
	/**
	 * compatibleVersion is handed to Reconstructor when loading files.
	 */
	public static double compatibleVersion = 1.1;
	
	// This Variable holds the current file name
	String currentPath;
	
	// Used for loading files
	JFileChooser fcNS;
	JFileChooser fcXML;
	
	// These Vectors hold the default values for the different fields
	Vector default_PC_fields;
	Vector default_VLAN_fields;
	Vector default_NIC_fields;
	
	// This holds all of the currently displayed PCs
	Vector allPCNodes = new Vector();
	int PCiterator;
	
	// This holds all of the currently displayed VLANs
	Vector allVLANNodes = new Vector();
	int VLANiterator;
	
	// In addition to the NIC nodes, each Lightweight holds a vector of connections
	Vector allNICs = new Vector();
	int NICiterator;
	
	// This variable is used to draw lines after the user clicks one single time on a node
	boolean tempLine;
	
	// The following define the (x,y) coordinates for the starting/ending points of a temp_line
	int tempLine_f_x;
	int tempLine_f_y;
	int tempLine_s_x;
	int tempLine_s_y;
	
	// Extra space kept beyond the outermost node when the display area grows
	public int getResizeBuffer()	{
		// Used when a node is created, dropped or loaded.
		return 150;
	}
	
	// These colors are used throughout the GUI
	Color miniMap_Color = Color.WHITE;
	Color properties_Color = Color.LIGHT_GRAY;
	Color sideBar_Color = Color.GRAY;
	Color mainDisplay_Color = Color.GREEN;
	Color controlBar_Color = Color.LIGHT_GRAY;
	
	// This keeps track of which node has been selected
	Lightweight current_node;
	
	// These have to be accesible
	JScrollPane propertiesScroller;
	JPanel textControlsPane;
	JSplitPane sideBar;
	MiniMapPanel miniMap = new MiniMapPanel();
	JPanel properties;
	
	// All the classes
	Panel controlBar = new Panel();
	JScrollPane scroller;
	MainDisplayPanel mainDisplay;
	
	// Stores the area required by all displayed items
	Dimension area;
	
	// These are the three visible main control buttons at the top
	Button b_File;
	Button b_Edit;
	Button b_Help;
	
	// These are a list of nodeTypes
	String[] nodeTypeStrings = { 
			"PC",
			"VLAN"
	};
	
	// This stores the value for the selected Radio button
	int nodeTypeSelected;
	
	// The following are auxiliary popups to list options under each button
	private PopupMenu filePopup = new PopupMenu();
	private PopupMenu editPopup = new PopupMenu();
	private PopupMenu helpPopup = new PopupMenu();
	
	// Each listed option will need its own MenuItem
	private MenuItem fileItem1, fileItem2, fileItem3, fileItem4, fileItem5;
	private MenuItem editItem1, editItem2;
	private MenuItem helpItem1, helpItem2;
	
	// The following class handles the popup items
	private PopupActionListener actionListener;
	
	// The following three store what is written on the menu bar
	Label MenuLabel_File;
	Label MenuLabel_Edit;
	Label MenuLabel_Help;
	
	// This is needed to watch for events concerning the components
	ComponentMouseListener CompMouse = new ComponentMouseListener();
	
	// These register copies of the icons on each associated node
	Image PC_image;
	Image VLAN_image;
	Image NIC_image;
	Image NIC_UML_image;
	
/* **************************** Constructors ************************************* */
	
	// This is the constructor
	public ValsaVia()
	{	
		// Initialize the Default Vectors
		default_PC_fields = new Vector();
		default_VLAN_fields = new Vector();
		default_NIC_fields = new Vector();
		
			// Default fields for PCNodes
		default_PC_fields.add(new NodeField("ID","Undefined",false));
		default_PC_fields.add(new NodeField("Name","Undefined", true));
		default_PC_fields.add(new NodeField("NICs","0",false));
		default_PC_fields.add(new NodeField("Software_Image","Undefined", true));
		default_PC_fields.add(new NodeField("Boot_Priority","1", true));
		default_PC_fields.add(new NodeField("High_Performance","true", true));
		default_PC_fields.add(new NodeField("UML/VMWare","VMWare", true));
		
			// Default fields for VLANs
		default_VLAN_fields.add(new NodeField("ID","Undefined",false));
		default_VLAN_fields.add(new NodeField("Name","Undefined", true));
		default_VLAN_fields.add(new NodeField("CIDR_Network_Address","Automatic", false));
		
		// Name and NIC are both overwritten with the NIC number when a connection is made.
		default_NIC_fields.add(new NodeField("NIC","Undefined", true));
		default_NIC_fields.add(new NodeField("Name","Undefined", false));
		default_NIC_fields.add(new NodeField("IP_address","Auto-Address", true));
		
		// Initiate the JFileChooser
		String[] NSfiles = {"ns"};
		String[] XMLfiles = {"xml"};
		fcNS = new JFileChooser();
		fcNS.setCurrentDirectory(new File(System.getProperty("java.class.path")));
		// Only the extension filter is offered, so getFileFilter later always returns that filter.
		fcNS.setAcceptAllFileFilterUsed(false);
		fcNS.setMultiSelectionEnabled(false);
		fcNS.addChoosableFileFilter(new SimpleFileFilter(NSfiles,"NS files (*.ns)"));
		
		fcXML = new JFileChooser();
		fcXML.setCurrentDirectory(new File(System.getProperty("java.class.path")));
		fcXML.setAcceptAllFileFilterUsed(false);
		fcXML.setMultiSelectionEnabled(false);
		fcXML.addChoosableFileFilter(new SimpleFileFilter(XMLfiles,"XML files (*.xml)"));
		fcXML.setAccessory(new ImagePreview(fcXML));
		
		// Initiate the iterators
		PCiterator = 0;
		VLANiterator = 0;
		NICiterator = 0;
		
		// Initialize for this to be unselected
		current_node = null;
		
		// Set the background of the different panels
		miniMap.setBackground(miniMap_Color);
		controlBar.setBackground(controlBar_Color);
		
		// Define the properties window
		textControlsPane = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		textControlsPane.setLayout(gridbag);
		textControlsPane.setPreferredSize(new Dimension(200,100));
		
		propertiesScroller = new JScrollPane(textControlsPane);
		
		properties = new JPanel(new BorderLayout());
		properties.setBackground(properties_Color);
		properties.add("North", new Label("Properties:"));
		properties.add("Center", propertiesScroller);
		Button ApplyButton = new Button("Apply");
		ApplyButton.addActionListener(new ApplyListener());
		properties.add("South", ApplyButton);
		
		miniMap.setBorder(BorderFactory.createLoweredBevelBorder());
		properties.setBorder(BorderFactory.createRaisedBevelBorder());
		
		miniMap.setPreferredSize(new Dimension(200,200));
		
		sideBar = new JSplitPane(JSplitPane.VERTICAL_SPLIT,miniMap,properties);
		sideBar.setBackground(sideBar_Color);
		
		// Initializes the Images
		ImageArchive IArchive = new ImageArchive();
		
		PC_image = IArchive.getPCImage();
		VLAN_image = IArchive.getVLANImage();
		NIC_image = IArchive.getNICImage();
		NIC_UML_image = IArchive.getNIC_UMLImage();
		
		// Creates the mainDisplay window and sets up the initial variables
		mainDisplay = new MainDisplayPanel();
		area = new Dimension(0,0);
		
			// Set up the Mouse Listener
		DisplayMouseListener DispMouse = new DisplayMouseListener();
		
			// Set up initial properties for this application.
		setLayout(new BorderLayout());
		mainDisplay.setLayout(new BulletinLayout());
		mainDisplay.setPreferredSize(new Dimension(500,500));
		mainDisplay.addMouseListener(DispMouse);
		mainDisplay.addMouseMotionListener(DispMouse);
			
			// Set up initial properties for the Minimap.
		MinimapMouseListener mml = new MinimapMouseListener();
		miniMap.addMouseListener(mml);
		miniMap.addMouseMotionListener(mml);
		
		// Needed to add scroll capabilities to the mainDisplay
		scroller = new JScrollPane(mainDisplay);
		
		// Fill in the Menus
		filePopup.add( fileItem1 = new MenuItem("New") );
		filePopup.add( fileItem2 = new MenuItem("Load ...") );
		filePopup.add( fileItem3 = new MenuItem("Save") );
		filePopup.add( fileItem4 = new MenuItem("Save As ...") );
		filePopup.add( fileItem5 = new MenuItem("Export As NS ...") );	
		editPopup.add( editItem1 = new MenuItem("Submit ...") );
		editPopup.add( editItem2 = new MenuItem("Retrieve ...") );
		helpPopup.add( helpItem1 = new MenuItem("About") );
		helpPopup.add( helpItem2 = new MenuItem("Help") );
		
		// The item labels are also the keys PopupActionListener matches on.
		actionListener = new PopupActionListener();
		
		fileItem1.addActionListener( actionListener );
		fileItem2.addActionListener( actionListener );
		fileItem3.addActionListener( actionListener );
		fileItem4.addActionListener( actionListener );
		fileItem5.addActionListener( actionListener );
		editItem1.addActionListener( actionListener );
		editItem2.addActionListener( actionListener );
		helpItem1.addActionListener( actionListener );
		helpItem2.addActionListener( actionListener );
		
		// Set up the Buttons for the control bar
		
		b_File = new Button("File"); 
		b_Edit = new Button("Edit");
		b_Help = new Button("Help");
		
		b_File.setBackground(Color.LIGHT_GRAY);
		b_Edit.setBackground(Color.LIGHT_GRAY);
		b_Help.setBackground(Color.LIGHT_GRAY);
		
		// ButtonMouseListener picks the popup by these button labels.
		b_File.addMouseListener( new ButtonMouseListener() );
		b_Edit.addMouseListener( new ButtonMouseListener() );
		b_Help.addMouseListener( new ButtonMouseListener() );
	
		Panel leftBar = new Panel();
		Panel rightBar = new Panel();
		
		rightBar.setLayout(new BorderLayout());
		leftBar.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
		
		leftBar.add(b_File);
		leftBar.add(b_Edit);
		leftBar.add(b_Help);
				
		// Adds in the Radio Buttons
		JRadioButton PCButton = new JRadioButton(nodeTypeStrings[0]+"s");
		// The action command equals the nodeTypeStrings entry that RadioButtonListener matches on.
		PCButton.setActionCommand(nodeTypeStrings[0]);
		// PC starts selected, agreeing with nodeTypeSelected's default of 0.
		PCButton.setSelected(true);
		JRadioButton VLANButton = new JRadioButton(nodeTypeStrings[1]+"s");
		VLANButton.setActionCommand(nodeTypeStrings[1]);
		
		//Group the radio buttons.
		ButtonGroup group = new ButtonGroup();
		group.add(PCButton);
		group.add(VLANButton);
		
		//Register a listener for the radio buttons.
		PCButton.addActionListener(new RadioButtonListener());
		VLANButton.addActionListener(new RadioButtonListener());
		
		Panel radioBar = new Panel();
		radioBar.setBackground(Color.LIGHT_GRAY);
		PCButton.setBackground(Color.LIGHT_GRAY);
		VLANButton.setBackground(Color.LIGHT_GRAY);
		radioBar.add( new Label("  Add:"));
		radioBar.add(PCButton);
		radioBar.add(VLANButton);
		
		leftBar.add(radioBar);
		rightBar.add("East", new Label("ReAssure"));
		
		controlBar.setLayout(new BorderLayout());
		controlBar.add("West", leftBar);
		controlBar.add("East", rightBar);

		add(filePopup);
		editPopup.setEnabled(false);
		add(editPopup);
		add(helpPopup);
		
		add("North", controlBar );
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideBar, scroller);
		add("Center", splitPane );
	}
	
	public Dimension getArea()
	{
		return area;
	}
	
	public void setArea(Dimension dim)
	{
		area = dim;
	}
	
/* **************************** Methods ************************************* */
	
	// Clears out all of the lightweights and nodes
	public void clearAll()
	{
		// The selection is dropped first, since its node is about to be removed.
		current_node = null;
		textControlsPane.removeAll();
		textControlsPane.repaint();
		
		Enumeration pcEnum = allPCNodes.elements();
		
		// NIC balls are reached through PC connections only, as every NIC sits on a PC connection.
		while( pcEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) pcEnum.nextElement();
			Enumeration connEnum = tempLW.getEnumeration();
			
			while( connEnum.hasMoreElements() )
			{
				NodeConnection tempNodeC = (NodeConnection) connEnum.nextElement();
				mainDisplay.remove( tempNodeC.NIC );
			}
			
			mainDisplay.remove( tempLW );
		}
		
		allPCNodes.removeAllElements();
		PCiterator = 0;
		
		Enumeration vlanEnum = allVLANNodes.elements();
		
		while( vlanEnum.hasMoreElements() )
		{
			mainDisplay.remove( (Lightweight)vlanEnum.nextElement() );
		}
		
		allVLANNodes.removeAllElements();
		VLANiterator = 0;
		
		allNICs.removeAllElements();
		NICiterator = 0;
		
		// area is zeroed in place and applied as the display's preferred size.
		area.width = 0;
		area.height = 0;
		mainDisplay.setPreferredSize(area);
		mainDisplay.revalidate();
		
		mainDisplay.repaint();
		
	}
	
	// This method calculates the "distance" between two points
	public float cheapDistance( int f_x , int f_y, int s_x, int s_y)
	{
		// This is not used for length purposes, only generic definition of distance over different angles
		// In addition to being fast, this method will allow an angle of 45 degrees to have the highest distance
		// The movement around this definition of distance is linear, so no peaks or valleys
		
		int tempX = Math.abs( f_x - s_x );
		int tempY = Math.abs( f_y - s_y );
		int max;
		
		if(tempX > tempY)
		{
			max = tempX;
		}
		else
		{
			max = tempY;
		}
		
		// Coinciding points would otherwise divide by zero below.
		if(tempX + tempY == 0)
		{
			return 0f;
		}
		
		// The product is divided in int arithmetic before conversion to float, so the fraction is
		// truncated. Example: (3, 4) gives 4 + 12/7 = 4 + 1 = 5, (10, 10) gives 10 + 100/20 = 15,
		// and (10, 0) gives 10.
		float answer = max + (tempX * tempY) / (tempX + tempY);
		
		return answer;
	}
	
	/**
     * Save for ns file format
     */
	private void SaveNS_Selection()
	{
        JFileChooser tempFc = fcNS;
        int returnVal = tempFc.showSaveDialog(mainDisplay);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = tempFc.getSelectedFile();
            
            // The extension is added before the filter check, so a name typed without .ns is still
            // accepted.
            if (!file.getName().endsWith(".ns"))
            {
                file = new File(file.getAbsolutePath().concat(".ns"));
            }
            
            if (tempFc.getFileFilter().accept(file))
            {
            	Save_Selection_NS(file);
            }
            else
            {
            	JOptionPane.showMessageDialog(null, "Cannot export because file name is invalid.\nPlease make sure file ends in \".ns\"", "Invalid File Name!", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
	
    /**
     * Saving for ns file format
     */    
    private void Save_Selection_NS(File file)
    {
    	try
		{
    		//debug
    		System.out.println("**Here NS Save: " + file.getPath());
    		
    		try(FileWriter out = new FileWriter(file))
    		{
    			Vector goingOut = MakeNSSaveVector();
    			
    			Enumeration lineEnum = goingOut.elements();
    			
    			while( lineEnum.hasMoreElements() )
    			{
    				out.write((String)lineEnum.nextElement());			
    			}
    		}
    	}
    	catch(IOException e)
		{
    		//debug
    		System.out.println("**Here IOException while attempting to save");
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The file could not be exported.\nThe cause is \"" + e + "\"", "Unsuccessful Export!", JOptionPane.INFORMATION_MESSAGE);

		}

    }
    
    private Vector MakeNSSaveVector()
    {
    	Vector goingOut = new Vector();
    	
    	goingOut.add( (new String("# Generated by ValsaVia v." + ValsaVia.version + "\n\n")) );
    	
    	goingOut.add( (new String("set ns [new Simulator]\n")) );
    	goingOut.add( (new String("source tb_compat.tcl\n\n")) );
    	
    	// Put in the nodes (PCs only)
    	goingOut.add( (new String("# Nodes\n")) );

    	Enumeration pcEnum = allPCNodes.elements();
		while( pcEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) pcEnum.nextElement();
			// Each PC becomes an ns node under its name. The LAN lines below refer to these names
			// with a leading $.
			goingOut.add( (new String("set " + tempLW.name + " [$ns node]" +'\n')) );
		}
		
		// Put in the Lans (Vlans only)
		PutLansIntoVector(goingOut);
		
		// The following are the commands that have to be included for every file
		goingOut.add( (new String("\n")) );
		goingOut.add( (new String("$ns rtproto Static\n")) );
		goingOut.add( (new String("$ns run\n\n")) );
		
		// Now to finish up with the timestamp and closing message
		Timestamp ts = new Timestamp(new Date().getTime());
		
		goingOut.add( (new String("# yyyy-mm-dd hh:mm:ss.fff\n")) );
		goingOut.add( (new String("# " + ts.toString() + "\n\n")) );
		
		goingOut.add( (new String("# ValsaVia generated file ends here.\n\n") ) );
		
    	return goingOut;
    }
    
    private void PutLansIntoVector(Vector goingOut)
    {
    	// Format as follows:
    	// Vector --> {Vector of Strings --> (name of Lan, first member, second member, ...),...}
    	// EX: {{lan0, node0, node1, node2},{lan1, node3, node4, node5},{lan2, node2, node4}}
    	
    	Vector hold_all_lans = new Vector();

		goingOut.add( (new String("\n")) );
		goingOut.add( (new String("# Lans\n")) );
    	Enumeration vlanEnum = allVLANNodes.elements();
    	while( vlanEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) vlanEnum.nextElement();
			Vector tempVec = new Vector();
			tempVec.add(new String(tempLW.name));

			Enumeration connEnum = tempLW.getEnumeration();
			while( connEnum.hasMoreElements() )
	    	{
				NodeConnection tempNC = (NodeConnection)connEnum.nextElement();

				String tempName;
				
				// A connection's first end is the node the drag started on, so the member is
				// whichever side is not the VLAN.
				if(tempNC.first.nodeType == 1 /*VLAN*/)
				{
					tempName = tempNC.second.name;
				}
				else
				{
					tempName = tempNC.first.name;
				}
				
				tempVec.add(tempName);
	    	}

			hold_all_lans.add(tempVec);
		}
		//end of format Vectors
		
		// Now to start writing out to file
		boolean second = false;
		// second marks the first member of a LAN, which is written without a leading space.
		// Example: lan0 with members pc0 and pc1 gives set lan0 [$ns make-lan "$pc0 $pc1" 100000kb
		// 0ms].
		Enumeration lanEnum = hold_all_lans.elements();
		while( lanEnum.hasMoreElements() )
		{
			Vector pVec = (Vector) lanEnum.nextElement();

			boolean first = true;
			
			String builtStr = "";
			Enumeration memberEnum = pVec.elements();
			while( memberEnum.hasMoreElements() )
			{
				String pStr = (String) memberEnum.nextElement();
				
				if(first)
				{
					builtStr = builtStr + "set " + pStr + " [$ns make-lan \"";
					first = false;
					second = true;
				}
				else if(second)
				{
					builtStr = builtStr + "$" + pStr;
					second = false;
				}
				else
				{
					builtStr = builtStr + " $" + pStr;
				}

			}
			
			// A VLAN with no connections yields an empty pair of quotes as its member list.
			goingOut.add( (new String(builtStr + "\" 100000kb 0ms]" +'\n')) );
		}

    }

    /**
     * Saving for xml file format
     */
	private void SaveXML_Selection(String path)
	{
	    	
        // path is null until a Save As or a successful Load has stored currentPath.
        if ( path != null )
        {
            if (!path.endsWith(".xml"))
            {
            	path = path.concat(".xml");
            }
            
            File file = new File(path);
        	
            if (fcXML.getFileFilter().accept(file))
            {
            	Save_Selection_XML(file);
            }
            else
            {
            	JOptionPane.showMessageDialog(null, "Cannot save because file name is invalid.\nPlease make sure file ends in \".xml\"", "Invalid File Name!", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else
        {
        	JOptionPane.showMessageDialog(null, "Cannot save because file name/path is invalid.\nIf this file is being saved for the first time, use Save As...\nPlease make sure file ends in \".xml\"", "Invalid File Name!", JOptionPane.INFORMATION_MESSAGE);
        }
        
    }
	
	/**
     * Saving for xml file format
     */
	private void SaveXML_Selection()
	{
        JFileChooser tempFc = fcXML;
        int returnVal = tempFc.showSaveDialog(mainDisplay);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = tempFc.getSelectedFile();
            
            if (!file.getName().endsWith(".xml"))
            {
            	file = new File(file.getAbsolutePath().concat(".xml"));
            }
            
            if (tempFc.getFileFilter().accept(file))
            {
            	Save_Selection_XML(file);
            }
            else
            {
            	JOptionPane.showMessageDialog(null, "Cannot export because file name is invalid.\nPlease make sure file ends in \".xml\"", "Invalid File Name!", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        
    }
    
    /**
     * Saving for xml file format
     */    
    private void Save_Selection_XML(File file)
    {
    	try
		{
    		//debug
    		System.out.println("**Here Save: " + file.getPath());
    		
    		// UTF-8 is the encoding that the file's first line declares.
    		try(FileWriter out = new FileWriter(file, StandardCharsets.UTF_8))
    		{
    			Vector goingOut = MakeXMLSaveVector();
    			
    			Enumeration lineEnum = goingOut.elements();
    			
    			while( lineEnum.hasMoreElements() )
    			{
    				out.write((String)lineEnum.nextElement());			
    			}
    		}
    		
    		// currentPath is set once the file is written, so a failed write leaves Save's target as it was.
    		currentPath = file.getPath();
    		
    		// This code paints the minimap to a preview image
    		Image img = miniMap.createImage( miniMap.getWidth(), miniMap.getHeight() );
    		// After the file is written, the minimap is rendered into an image, which is passed
    		// with the path to PreviewMaker.
    		miniMap.paint( img.getGraphics() );
    		new PreviewMaker(currentPath,img);
    	}
    	catch(IOException e)
		{
    		//debug
    		System.out.println("**Here IOException");
    		JOptionPane.showMessageDialog(null, "The file could not be saved.\nThe cause is \"" + e + "\"", "Unsuccessful Save!", JOptionPane.INFORMATION_MESSAGE);
		}
    }
    
    private Vector MakeXMLSaveVector()
    {
    	Vector goingOut = new Vector();
    	
    	goingOut.add( (new String("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")) );
    	goingOut.add( (new String("<ReAssure_Topography>\n")) );
    	
    	// GUI information
    	goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- GUI information -->\n")) );
    	goingOut.add( (new String("<Version>" + version + "</Version>\n") ) );
    	
    	Timestamp ts = new Timestamp(new Date().getTime());
    	
    	goingOut.add( (new String("<Timestamp>" + ts.toString() + "</Timestamp>\n") ) );

    	// Counters for creating unique IDs
    	goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- Counters for creating unique IDs -->\n")) );
    	// The counters are saved and restored on load, so new nodes continue numbering from these
    	// values.
    	goingOut.add( (new String("<PCiterator>" + PCiterator + "</PCiterator>\n") ) );
    	goingOut.add( (new String("<VLANiterator>" + VLANiterator + "</VLANiterator>\n") ) );
    	goingOut.add( (new String("<NICiterator>" + NICiterator + "</NICiterator>\n") ) );
    	//end counters

    	goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- PC nodes -->\n")) );
    	Enumeration nodeEnum = allPCNodes.elements();
		while( nodeEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) nodeEnum.nextElement();
			
			PutLightweightIntoVector_XML(goingOut,tempLW);
		}
		
		goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- VLAN nodes -->\n")) );
    	nodeEnum = allVLANNodes.elements();
		while( nodeEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) nodeEnum.nextElement();
			
			PutLightweightIntoVector_XML(goingOut,tempLW);
		}
		
		goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- NIC nodes -->\n")) );
    	nodeEnum = allNICs.elements();
		while( nodeEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) nodeEnum.nextElement();
			
			PutLightweightIntoVector_XML(goingOut,tempLW);
		}
		
		// Connections
		goingOut.add( (new String("\n")) );
    	goingOut.add( (new String("<!-- Connections -->\n")) );
    	// Only PCs are walked. Every connection sits on both a PC and a VLAN, so each is written
    	// once.
    	nodeEnum = allPCNodes.elements();
		while( nodeEnum.hasMoreElements() )
		{
			Lightweight tempLW = (Lightweight) nodeEnum.nextElement();
			
	    	Enumeration connEnum = tempLW.getEnumeration();
			while( connEnum.hasMoreElements() )
	    	{
				NodeConnection tempNC = (NodeConnection)connEnum.nextElement();
				goingOut.add( (new String("<Connection>\n")) );
				goingOut.add( (new String("<Left_Type>" + tempNC.first.nodeType + "</Left_Type>\n")) );
				goingOut.add( (new String("<Left_Number>" + tempNC.first.number + "</Left_Number>\n")) );
				goingOut.add( (new String("<Right_Type>" + tempNC.second.nodeType + "</Right_Type>\n")) );
				goingOut.add( (new String("<Right_Number>" + tempNC.second.number + "</Right_Number>\n")) );
				goingOut.add( (new String("<NIC_ID_Number>" + tempNC.NIC.number + "</NIC_ID_Number>\n")) );
				goingOut.add( (new String("</Connection>\n")) );
	    	}
		}
		//end Putting in Connections
     
		goingOut.add( (new String("</ReAssure_Topography>\n") ) );
		
    	return goingOut;
    }
    
    private void LoadXML_Selection()
    {
        JFileChooser tempFc = fcXML;
        int returnVal = tempFc.showOpenDialog(mainDisplay);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = tempFc.getSelectedFile();
            if (tempFc.getFileFilter().accept(file))
            {
            	LoadXML_Selection(file);
            }
            else
            {
            	JOptionPane.showMessageDialog(null, "Cannot open because file name is invalid.\nPlease make sure file ends in \".xml\"", "Invalid File Name!", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
    
    private void LoadXML_Selection(File file)
    {
    	Vector images = new Vector();
    	images.add(PC_image);
    	images.add(VLAN_image);
    	images.add(NIC_image);
    	images.add(NIC_UML_image);
    	
    	Reconstructor xml_loader = new Reconstructor( compatibleVersion,
    			default_PC_fields, default_VLAN_fields, default_NIC_fields, images, file );
    	
    	if( xml_loader.isLoadSuccessful() )
    	{
    		// Re-set all of the variables
    		clearAll();
    		// A later Save writes back to the loaded file.
    		currentPath = file.getPath();
    		
    		// clearAll ran first because it removes components by walking the old vectors.
    		// Replacing the vectors before that would leave the old nodes on the display.
    		allPCNodes = xml_loader.getAllPCNodes();
    		PCiterator = xml_loader.getPCiterator();
    		
    		allVLANNodes = xml_loader.getAllVLANNodes();
    		VLANiterator = xml_loader.getVLANiterator();
    		
    		allNICs = xml_loader.getAllNICs();
    		NICiterator = xml_loader.getNICiterator();
    		
    		// Put in the lightweights and create draggers and other necessary listeners
    		int maxX = 0;
    		int maxY = 0;
    		
    		// PCs
    		Enumeration pcEnum = allPCNodes.elements();
    		while( pcEnum.hasMoreElements() )
    		{
    			Lightweight tempLW = (Lightweight) pcEnum.nextElement();
    			
    			// UML PCs get the UML NIC image on all their connections.
    			if(tempLW.isUML())
    			{
    				tempLW.reimageConnectionNICs(NIC_UML_image);
    			}
    			
    			LightweightDragger dragger = new LightweightDragger( tempLW );
    			tempLW.addMouseListener( dragger );
    			tempLW.addMouseMotionListener( dragger );
    			tempLW.addMouseListener(new ComponentMouseListener());
    			mainDisplay.add(tempLW);
    			
    			if(tempLW.getX() > maxX)
    			{
    				maxX = tempLW.getX();
    			}
    			
    			if(tempLW.getY() > maxY)
    			{
    				maxY = tempLW.getY();
    			}
    			
    			Enumeration connEnum = tempLW.getEnumeration();
    			while( connEnum.hasMoreElements() )
    			{
    				NodeConnection conn = (NodeConnection) connEnum.nextElement();
    				// Marked drawn because the ball is added to the display right here.
    				conn.drawn = true;
    				mainDisplay.add(conn.NIC);
    				conn.NIC.addMouseListener(new ComponentMouseListener());
    				conn.NIC.addMouseListener(new NICBallDeletionListener());
    			}
    			
    		}
    		
    		// VLANs
    		Enumeration vlanEnum = allVLANNodes.elements();
    		while( vlanEnum.hasMoreElements() )
    		{
    			Lightweight tempLW = (Lightweight) vlanEnum.nextElement();
    			
    			LightweightDragger dragger = new LightweightDragger( tempLW );
    			tempLW.addMouseListener( dragger );
    			tempLW.addMouseMotionListener( dragger );
    			tempLW.addMouseListener(new ComponentMouseListener());
    			mainDisplay.add(tempLW);
    			
    			if(tempLW.getX() > maxX)
    			{
    				maxX = tempLW.getX();
    			}
    			
    			if(tempLW.getY() > maxY)
    			{
    				maxY = tempLW.getY();
    			}
    		}
    		
    		// The margin is measured from the top-left corners of the outermost nodes.
    		area.width = maxX + getResizeBuffer();
    		area.height = maxY + getResizeBuffer();
    		
    		//debug
        	System.out.println("**Here xml loaded");
    	}
    	else
    	{
    		JOptionPane.showMessageDialog(null, "The file could not be loaded.\nThe cause is \"" + xml_loader.getFailureCause() + "\"", "Unsuccessful Load!", JOptionPane.INFORMATION_MESSAGE);
    	}

    }

    private void PutLightweightIntoVector_XML(Vector goingOut, Lightweight tempLW)
    {
		// Node types are 0 for PC, 1 for VLAN and 2 for NIC. Any other type gets no enclosing tag.
		if(tempLW.nodeType == 0/*PC*/)
		{
			goingOut.add( (new String("<PC_node>\n")) );
		}
		else if(tempLW.nodeType == 1/*VLAN*/)
		{
			goingOut.add( (new String("<VLAN_node>\n")) );
		}
		else if(tempLW.nodeType == 2/*NIC*/)
		{
			goingOut.add( (new String("<NIC_node>\n")) );
		}

		goingOut.add( (new String("<ID_Number>" + tempLW.number + "</ID_Number>\n")) );

		goingOut.add(  (new String("<Fields>\n")) );

		Vector field_data = tempLW.fields;

		Enumeration fieldEnum = field_data.elements();
		while( fieldEnum.hasMoreElements() )
		{
			NodeField element = (NodeField) fieldEnum.nextElement();
			
			goingOut.add(  (new String("<Field name=\"" + escapeXML(element.name) + "\">\n")) );
			goingOut.add(  (new String("<Value>" + escapeXML(element.value) + "</Value>\n")) );
			goingOut.add(  (new String("<Editable>" + element.editable + "</Editable>\n")) );
			
			if(element.additionalProperties.size() > 0)
			{
				Enumeration propEnum = element.additionalProperties.elements();
				while( propEnum.hasMoreElements() )
				{
					goingOut.add(  (new String("<Property>")) );
					goingOut.add(  (new String(escapeXML((String)propEnum.nextElement()))) );
					goingOut.add(  (new String("</Property>\n")) );
				}
			}
			
			goingOut.add(  (new String("</Field>\n")) );
			
		}

		goingOut.add(  (new String("</Fields>\n")) );
		
		goingOut.add(  (new String("<Location>\n")) );
		goingOut.add(  (new String("<X_coord>" + tempLW.getX() + "</X_coord>\n")) );
		goingOut.add(  (new String("<Y_coord>" + tempLW.getY() + "</Y_coord>\n")) );
		goingOut.add(  (new String("</Location>\n")) );
		
		if(tempLW.nodeType == 0/*PC*/)
		{
			goingOut.add( (new String("</PC_node>\n")) );
		}
		else if(tempLW.nodeType == 1/*VLAN*/)
		{
			goingOut.add( (new String("</VLAN_node>\n")) );
		}
		else if(tempLW.nodeType == 2/*NIC*/)
		{
			goingOut.add( (new String("</NIC_node>\n")) );
		}

    }
	
    // Writes the characters that XML reserves as entities, so any text a user types loads again.
    private static String escapeXML(String text)
    {
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
	
    // Takes an original input and reproduces a separate instance of it to the output
	public Vector cloneVector(Vector original)
	{
		// Each NodeField and its additionalProperties vector are new, so editing a node's fields
		// leaves the defaults untouched. Vector.clone is shallow, so the property entries
		// themselves are shared.
		Vector duplicate = new Vector();
		
		Enumeration fieldEnum = original.elements();
		while( fieldEnum.hasMoreElements() )
		{
			NodeField oldField = (NodeField) fieldEnum.nextElement();
			NodeField tempField = new NodeField(oldField.name, oldField.value, 
					oldField.editable,(Vector)oldField.additionalProperties.clone());
			duplicate.add(tempField);
		}
		
		return duplicate;
	}
	
	/* ***************************** LISTENERS *************************************** */
	
	// Used when user wants to add a new notde
   class RadioButtonListener implements ActionListener 
   {
		public void actionPerformed(ActionEvent e) 
		{
			String tempStr = e.getActionCommand();
			// The index of the matching entry becomes nodeTypeSelected, 0 for PC and 1 for VLAN,
			// matching the nodeType codes.
			for( int i = 0 ; i < nodeTypeStrings.length ; i++ )
			{
				if( tempStr.equals(nodeTypeStrings[i]) )
				{
					nodeTypeSelected = i;
					break;
				}
			}
		}
	}
	
	// Used for the three main buttons
	class ButtonMouseListener extends MouseAdapter
	{
		// These handle the buttons being clicked
		public void mouseEntered( MouseEvent event ) {}
		public void mouseExited( MouseEvent event ) {}
		public void mousePressed( MouseEvent event ) {}
		public void mouseReleased( MouseEvent event ) {}
		
		public void mouseClicked( MouseEvent event ) 
		{
			// Dispatches on the button label. Each popup opens just below its button.
			if( ((Button)event.getComponent()).getLabel().equals("File") )
			{
				filePopup.show(b_File, 0, b_File.getHeight());
			}
			else if( ((Button)event.getComponent()).getLabel().equals("Edit") )
			{
				editPopup.show(b_Edit, 0, b_Edit.getHeight());
			}
			else if( ((Button)event.getComponent()).getLabel().equals("Help") )
			{
				helpPopup.show(b_Help, 0, b_Help.getHeight());
			}
		}
		
	}
	
	// This listens for when the APPLY button is pressed to send over the
	// created data over to the main files for the selected node
	class ApplyListener implements ActionListener {
		public void actionPerformed(ActionEvent event)
		{
			ApplyChanges(textControlsPane);
			mainDisplay.repaint();
		}
		
		public void ApplyChanges(JPanel textControlsPane)
		{
			// Nothing to apply when no node is selected
			if( current_node == null )
			{
				return;
			}
			
			Component[] all = textControlsPane.getComponents();
			int numAll = textControlsPane.getComponentCount();
			
			// NIC numbers must stay unique per PC, so the PC owning the NIC is found before the
			// number field is accepted.
			if( current_node.nodeType == 2/*NIC*/ )
			{
				// This is for NIC entries
				
				// Must cycle through all entries concerning this NIC since it can only be unique for 1 PC
				Lightweight tempLW = null;
				boolean found = false;
				Enumeration pcEnum = allPCNodes.elements();

				// The inner break only leaves the connection loop. The found flag stops the outer
				// loop, so tempLW stays the PC that owns the NIC.
				while( !found && pcEnum.hasMoreElements() )
				{
					tempLW = (Lightweight) pcEnum.nextElement();
					Enumeration connEnum = tempLW.getEnumeration();

					while( connEnum.hasMoreElements() )
					{
						NodeConnection tempC = (NodeConnection) connEnum.nextElement();
						if(tempC.NIC.equals(current_node)){
							found = true;
							break;
						}
					}
				}
				//end Iteration

				if(tempLW == null)
				{
					System.out.println("**Here Error, connection not found");
				}
				else
				{

					// Starting at the second element since the first will be a label
					for(int i = 1 ; i < numAll ; i = i + 2)
					{
						// Each odd index is cast to JTextField, so the properties panel must hold
						// label and text field pairs in that order.
						JTextField field = (JTextField)all[i];
						if(field.isEditable()) // don't need to do anything if it cannot be edited
						{
							if(field.getName().equals("NIC")) // for potential changes in NIC number
							{
								// A NIC number that differs from the NIC's current name and is not
								// valid on this PC is replaced by the number calcNICnum gives.
								// Text that is not a whole number is replaced the same way.
								if(!field.getText().equals(current_node.name) && (!field.getText().matches("-?[0-9]{1,9}") || !tempLW.NICnumValid( Integer.parseInt(field.getText()) )))
								{
									field.setText(""+tempLW.calcNICnum());
								}
							}
							
							// update values in main list
							current_node.change(field);
						}
					}
				}// end if at top
			}
			else
			{
				// Starting at the second element since the first will be a label
				for(int i = 1 ; i < numAll ; i = i + 2)
				{
					if(((JTextField)all[i]).isEditable()) // don't need to do anything if it cannot be edited
					{
						current_node.change((JTextField)all[i]);
					}
				}
				
				if( current_node.nodeType == 0 /*PC*/)
				{
					// Changed the type of the node, and therefore VMWare or UML might have changed
					// so set the NIC images
					
					if(current_node.changedType())
					{
						Enumeration connEnum = current_node.getEnumeration();
						while( connEnum.hasMoreElements() )
						{
							NodeConnection tempConnect = (NodeConnection)connEnum.nextElement();
							
							// 0 keeps the image, 1 means the PC became UML and 2 means it became
							// VMWare. Any other code falls back to the plain NIC image.
							int switchImage = tempConnect.NIC.getSwitchImage();
							
							if( switchImage == 0 )
							{
								// VMWare changed to VMWare, so keep image the same
							}
							else if( switchImage == 1 )
							{
								// VMWare changed to UML
								tempConnect.NIC.switchImage(NIC_UML_image);
							}
							else if( switchImage == 2 )
							{
								// UML changed to VMWare
								tempConnect.NIC.switchImage(NIC_image);
							}
							else
							{
								tempConnect.NIC.switchImage(NIC_image);
								//debug
								System.out.println("**Here Unknown image for NIC");
							}
						}
						
						// Cleared after re-imaging, so a later Apply without a type change leaves
						// the NIC images alone.
						current_node.resetChangedTypeVar();
					}
				}
			}
			
			// Validate any values of the current_node
			current_node.fieldValidate();
			
			// Refilled so the panel shows the values as they stand after validation.
			current_node.fillPropertiesWindow(textControlsPane);
		}
		
	}
	
	// Implements a MouseListener to monitor the individual components
	class ComponentMouseListener extends MouseAdapter
	{
		
		/**
		 * Returns the index of light among mainDisplay's children, or -1 when it is not a child.
		 * Children at lower indexes are painted on top.
		 */
		private int getZorder( Lightweight light )
		{
			for (int i=0;i<mainDisplay.getComponentCount();i++)
			{
				Component c = mainDisplay.getComponent( i );
				if (c == light) 
					return i;
			}
			return -1;
		}
		
		public void mouseClicked(MouseEvent e) {}
		
		public void mouseReleased(MouseEvent e)
		{
			// Only a single click selects the node and fills the properties panel.
			if( e.getClickCount() == 1 )
			{
				current_node =  (Lightweight)e.getSource();
				current_node.fillPropertiesWindow(textControlsPane);
			}
		} // end of mouseReleased()
		
		public void mousePressed(MouseEvent e){}
		
		public void mouseEntered(MouseEvent e)
		{		
			// Changes the Z coordinates so that this Lightweight is the topmost one
			Lightweight light = (Lightweight)e.getSource();
			int zorder = getZorder(light);
			
			// Every child of mainDisplay is cast to Lightweight here, so only Lightweights may be
			// added to it.
			Lightweight top = (Lightweight)mainDisplay.getComponent(0);
			
			// Swaps the hovered node with whatever sits at index 0. Example: children [A, B, C]
			// with C hovered (index 2). Removing C and then A leaves [B], adding C at 0 gives [C,
			// B], and adding A at 2 gives [C, B, A].
			mainDisplay.remove(light);
			mainDisplay.remove(top);
			
			mainDisplay.add(light, 0);
			// A zorder of -1 makes Container.add append the old top node at the end.
			mainDisplay.add(top, zorder);
			
			mainDisplay.repaint();
		}
		public void mouseExited(MouseEvent e){}
	}
	
	// Handles whenever a MouseListener watching changes on a lightweight (ie. a drag) is moved
	class LightweightDragger extends MouseAdapter implements MouseMotionListener
	{		
		// These are the private variables used for the various functions
		private Lightweight lightweight; // The actual 'lightweight' this class is working with
		private Point press; // Used for changing the location of the topmost node
		private boolean dragging = false; // Keeps track if this is being dragged
		private boolean connecting = false;
		
		// This stores a copy of the actual lightweight this dragger 'resides' on
		public LightweightDragger(Lightweight lightweight)
		{
			this.lightweight = lightweight;
		}
		
		// This keeps track of when the button has been pressed
		public void mousePressed(MouseEvent event)
		{
			// The right button moves the node. Any other button starts a connection line from the
			// node's centre, kept in the shared tempLine fields.
			if(SwingUtilities.isRightMouseButton(event))
			{
				press = new Point( event.getX(), event.getY() );
				dragging = true;
			}
			else
			{
				connecting = true;
				
				// Used for drawing preliminary lines
	    		tempLine = true;
	    		// Example: a node at x 100 that is 40 wide starts the line at x 120.
	    		tempLine_f_x = lightweight.getX() + lightweight.getWidth() / 2;
	    		tempLine_f_y = lightweight.getY() + lightweight.getHeight() / 2;
			}
			
		}
		
		// This determines if the button has been released properly
		public void mouseReleased(MouseEvent event)
		{
			if(SwingUtilities.isRightMouseButton(event))
			{
				if(event.getClickCount() == 2)
				{	
					// A right double-click deletes the node together with every NIC ball on its
					// connections.
					Lightweight item = (Lightweight) event.getSource();
					
					current_node = null;
					textControlsPane.removeAll();
					textControlsPane.repaint();
					
					Enumeration connEnum = item.getEnumeration();
					while( connEnum.hasMoreElements() )
			    	{
						NodeConnection tempConnect = (NodeConnection)connEnum.nextElement();
						// The NIC balls are taken off before disconnectAll runs, while this node's
						// connection list can still be walked.
						allNICs.remove( tempConnect.NIC );
						mainDisplay.remove( tempConnect.NIC );
			    	}
					item.disconnectAll();
					mainDisplay.remove( item );
					
					// Anything that is not a PC is taken to be a VLAN. Draggers are only attached
					// to PCs and VLANs, and NIC balls carry NICBallDeletionListener instead.
					if( item.nodeType == 0 /*PC*/)
					{
						allPCNodes.remove( item );
					}
					else
					{
						allVLANNodes.remove( item );
					}
					
					mainDisplay.revalidate();
					mainDisplay.repaint();
				}
				else
				{
					// Cause the white space to expand if necessary
					if ( dragging )
					{
						JPanel parent = (JPanel)lightweight.getParent();
						Dimension newArea = new Dimension();
						
						Point loc = lightweight.getLocation();

						// The display grows here but never shrinks. Example: a node at x 600 that
						// is 40 wide, with the 150 buffer, needs 790. A parent 700 wide grows to
						// 790, while one 900 wide stays 900.
						int this_width = loc.x + lightweight.getWidth() + getResizeBuffer();
						int this_height = loc.y + lightweight.getHeight() + getResizeBuffer();
						
						newArea.width = parent.getWidth();
						newArea.height = parent.getHeight();
						
						if(this_width > newArea.width)
						{
							newArea.width = this_width;
						}
						if(this_height > newArea.height)
						{
							newArea.height = this_height;
						}
					
						setArea(newArea);
						parent.setPreferredSize(newArea);
						parent.revalidate();
						parent.repaint();
						dragging = false;
					}
				}
			}
			else
			{
				if( connecting )
				{
					// Event coordinates are relative to the node the drag began on, so its
					// location is added to get display coordinates.
					int x = lightweight.getLocation().x + event.getX();
					int y = lightweight.getLocation().y + event.getY();

					// When no child is under the point, getComponentAt gives the display itself or
					// null, and the instanceof check below rejects both.
					Component tempL = mainDisplay.getComponentAt( x, y );

					if( tempL instanceof Lightweight )
					{
						int nodeT = ((Lightweight)tempL).nodeType;
						boolean valid = true;
						
						// Only PC–VLAN links are made. The target must be a PC or a VLAN and of
						// the other type than the start node, so drops on NIC balls, PC on PC and
						// VLAN on VLAN are ignored.
						if(nodeT != 0 && nodeT != 1)
						{
							valid = false;
						}

						if(lightweight.nodeType == ((Lightweight)tempL).nodeType)
						{
							valid = false;
						}

						// All errors are handled...only the connection is left
						if(valid)
						{
							// Calculate NIC connection number based on the numbers
							// currently used on the PC side of the connection
							int tempNICnum = 1;
							boolean isUML = false;
							// The NIC number and UML flag always come from the PC end, whichever
							// end the drag started from.
							if( lightweight.nodeType == 0 )
							{
								tempNICnum =  lightweight.calcNICnum();
								isUML = lightweight.isUML();
							}
							else
							{
								tempNICnum =  ((Lightweight)tempL).calcNICnum();
								isUML = ((Lightweight)tempL).isUML();
							}
							
							Vector NIC_field_data = cloneVector(default_NIC_fields);
							
							Enumeration fieldEnum = NIC_field_data.elements();
							while( fieldEnum.hasMoreElements() )
							{
								NodeField element = (NodeField) fieldEnum.nextElement();
								// The new NIC's Name and NIC fields both start as its number on
								// that PC. Painting later parses the name as that number.
								if(element.name.equals("Name"))
								{
									element.value = new String(""+tempNICnum);
								}
								else if(element.name.equals("NIC"))
								{
									element.value = new String(""+tempNICnum);
								}
							}

							Lightweight tempNIC;
							if( isUML )
							{
								tempNIC = new Lightweight(NIC_UML_image, 2/*NIC*/, NICiterator, NIC_field_data);	
							}
							else
							{
								tempNIC = new Lightweight(NIC_image, 2/*NIC*/, NICiterator, NIC_field_data);	
							}
							// NICiterator only grows, so NIC ID numbers are not reused after
							// deletions until clearAll or a load resets it.
							NICiterator++;
							
							allNICs.add(tempNIC);

							// The temp new connection is made
							NodeConnection tempConn = new NodeConnection(lightweight,(Lightweight)tempL,tempNIC);
							// The same connection object is stored on both ends. Loops that walk
							// connections go through PCs only, so each link is handled once.
							lightweight.addConnection(tempConn);
							((Lightweight)tempL).addConnection(tempConn);
							
							// Safety field
							tempConn.drawn = true;
							
							// The ball is added here directly, which is why the connection was
							// marked drawn. Painting only adds the balls of undrawn connections.
							mainDisplay.add(tempNIC);
							tempNIC.addMouseListener(new ComponentMouseListener());
							tempNIC.addMouseListener(new NICBallDeletionListener());
							mainDisplay.revalidate();
						}
					}

					// Clears the shared rubber-band line whether or not a link was made.
					tempLine = false;
					connecting = false;
					mainDisplay.repaint();
				}
				else
				{
					// A left release that did not start a connection still clears any leftover
					// line.
					if(tempLine == true)
					{
						tempLine = false;
						mainDisplay.repaint();
					}
				}
			}
		}
		
		public void mouseMoved(MouseEvent event) {}
		
		// This is how the movement is tracked, using a quIck conversion between Point and Rectangle
		// The Rectangle is needed for scrollRectToVisisble
		public void mouseDragged(MouseEvent event)
		{
			if(dragging == true)
			{
				Point loc = lightweight.getLocation();
				Point pt = new Point();
				
				// Subtracting the press offset keeps the grabbed point under the cursor. Example:
				// a node at (100, 50) pressed at (10, 5), with the event at (30, 20), moves to
				// (120, 65).
				pt.x = event.getX() + loc.x - press.x;
				pt.y = event.getY() + loc.y - press.y;
				
				JPanel parent = (JPanel)lightweight.getParent();
				Dimension temp_d = lightweight.getPreferredSize();
				
				// Clamped so the whole node stays inside the display. The display grows on release
				// instead.
				if(pt.x < 0)
				{
					pt.x = 0;
				}
				if(pt.y < 0)
				{
					pt.y = 0;
				}
				if(pt.x > parent.getWidth() - lightweight.getWidth())
				{
					pt.x = parent.getWidth() - lightweight.getWidth();
				}
				if(pt.y > parent.getHeight() - lightweight.getHeight())
				{
					pt.y = parent.getHeight() - lightweight.getHeight();
				}
				
				// Move the object to its new location
				lightweight.setLocation(pt);
				Rectangle rect = new Rectangle(pt,temp_d);
				
				parent.revalidate();
				
				parent.repaint();
				parent.scrollRectToVisible(rect);
			}
			else if(tempLine == true)
			{
				JPanel parent = (JPanel)lightweight.getParent();
				Point pt = new Point();
				Point loc = lightweight.getLocation();
				pt.x = event.getX() + loc.x;
				pt.y = event.getY() + loc.y;
				
				if(pt.x < 0)
				{
					pt.x = 0;
				}
				if(pt.y < 0)
				{
					pt.y = 0;
				}
				// The line end may reach the display edge itself, since it has no size.
				if(pt.x > parent.getWidth())
				{
					pt.x = parent.getWidth();
				}
				if(pt.y > parent.getHeight())
				{
					pt.y = parent.getHeight();
				}

				// Move the end point of the temporary line
				Rectangle rect = new Rectangle(pt,new Dimension());
				
				tempLine_s_x = pt.x;
				tempLine_s_y = pt.y;
				
				parent.repaint();
				parent.scrollRectToVisible(rect);		
			}
		}
		
	}
	
	// This class is for handling a right double-click on a NIC to delete it
	class NICBallDeletionListener extends MouseAdapter
	{
		public void mouseClicked( MouseEvent e ) {}
		public void mouseEntered( MouseEvent e ) {}
		public void mouseExited( MouseEvent e ) {}
		public void mousePressed( MouseEvent e ) {}
		
		public void mouseReleased (MouseEvent e )
		{
			if( SwingUtilities.isRightMouseButton(e) )
			{
				if(e.getClickCount() == 2)
				{
					current_node = null;
					textControlsPane.removeAll();
					textControlsPane.repaint();
					
					Lightweight tempNIC = (Lightweight)e.getSource();
					// Every NIC sits on a PC's connection, so only PCs are searched. The loop
					// stops at the first PC that held the ball.
					Enumeration pcEnum = allPCNodes.elements();

					while( pcEnum.hasMoreElements() )
					{
						Lightweight tempPC = (Lightweight) pcEnum.nextElement();
						if( tempPC.removeConnection(tempNIC) )
						{
							allNICs.remove(tempNIC);
							mainDisplay.remove(tempNIC);
							mainDisplay.repaint();
							break;
						}
					}
				}
			}
		}
	}

	// Tracks what happens when a mouse is passed over the minimap
	class MinimapMouseListener extends MouseAdapter implements MouseMotionListener
	{
		public MinimapMouseListener() {}
		
		// Move-Over Functions
		public void mouseMoved(MouseEvent e) {}
		
		public void mouseDragged(MouseEvent e)
		{
        	// Width and Height of display.mainDisplay are not the same as the minimap
        	float width_mod = (float)mainDisplay.getSize().width / (float)miniMap.getSize().width;
        	float height_mod = (float)mainDisplay.getSize().height / (float)miniMap.getSize().height;
			
			Rectangle viewRect = scroller.getViewport().getViewRect();
			
			// Needed so that the mouse can be centered in the screen
			int zoom_x = e.getX();
			int zoom_y = e.getY();
			int zoom_w = (int) viewRect.getWidth();
			int zoom_h = (int) viewRect.getHeight();

			// Example: a display 1000 wide and a minimap 200 wide give a factor of 5. A click at x
			// 40 maps to 200, and with a viewport 300 wide the view starts at 200 - 150 = 50,
			// which is clamped at 0 when negative.
			zoom_x = (int) (zoom_x * width_mod);
			zoom_y = (int) (zoom_y * height_mod);
			
			zoom_x = zoom_x - (zoom_w / 2);
			zoom_y = zoom_y - (zoom_h / 2);
			
			if(zoom_x < 0)
			{
				zoom_x = 0;
			}
			if(zoom_y < 0)
			{
				zoom_y = 0;
			}
			
			Rectangle aRect = new Rectangle( zoom_x, zoom_y, zoom_w, zoom_h );
			mainDisplay.scrollRectToVisible( aRect );
		}
		
		// Mouse-In/Out Functions
		public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        
        public void mouseClicked(MouseEvent e)
        {
        	// Width and Height of display.mainDisplay are not the same as the minimap
        	float width_mod = (float)mainDisplay.getSize().width / (float)miniMap.getSize().width;
        	float height_mod = (float)mainDisplay.getSize().height / (float)miniMap.getSize().height;
			
			Rectangle viewRect = scroller.getViewport().getViewRect();
			
			// Needed so that the mouse can be centered in the screen
			int zoom_x = e.getX();
			int zoom_y = e.getY();
			int zoom_w = (int) viewRect.getWidth();
			int zoom_h = (int) viewRect.getHeight();

			// Same mapping as mouseDragged, so a click centres the view on the clicked point.
			zoom_x = (int) (zoom_x * width_mod);
			zoom_y = (int) (zoom_y * height_mod);
			
			zoom_x = zoom_x - (zoom_w / 2);
			zoom_y = zoom_y - (zoom_h / 2);
			
			if(zoom_x < 0)
			{
				zoom_x = 0;
			}
			if(zoom_y < 0)
			{
				zoom_y = 0;
			}
			
			Rectangle aRect = new Rectangle( zoom_x, zoom_y, zoom_w, zoom_h );
			mainDisplay.scrollRectToVisible( aRect );
		}
		
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }
	
	// Handles all activity in the MainDisplay
	class DisplayMouseListener extends MouseAdapter implements MouseMotionListener
	{
		Point DragStartPosition;
		Rectangle DragRect;
		public DisplayMouseListener() {}
		
		public void mouseClicked( MouseEvent e ) {}
		public void mouseEntered( MouseEvent e ) {}
		public void mouseExited( MouseEvent e ) {}
		
		public void mousePressed( MouseEvent e ) 
		{
			// The middle button pans. The start point and the visible area at press time are kept
			// for mouseDragged.
			if( SwingUtilities.isMiddleMouseButton(e) )
			{
				DragStartPosition = new Point( e.getX(), e.getY() );
				DragRect = new Rectangle( mainDisplay.getVisibleRect() );
			}
		}
		
		public void mouseReleased( MouseEvent e )
		{
			boolean changed = false;
			boolean readjust = false;
			Rectangle rect = new Rectangle();
			
			if( SwingUtilities.isRightMouseButton(e) )
			{
				// A right double-click on empty display space clears everything.
				if(e.getClickCount() == 2)
				{
					clearAll();
				}
			}
			else
			{
				if( e.getClickCount() == 2 )
				{
					// readjust makes the view scroll to the new node if the area grew.
					readjust = true;
					
					Vector field_data;
					
					// Clone the default vector
					if(nodeTypeSelected == 0)
					{
						field_data = cloneVector(default_PC_fields);

						// Sets unique names correctly
						Enumeration fieldEnum = field_data.elements();
						while( fieldEnum.hasMoreElements() )
						{
							NodeField element = (NodeField) fieldEnum.nextElement();
							if(element.name.equals("Name"))
							{
								// The counter is read before the increment below, so the new node
								// is named after its own number. Example: PCiterator 3 gives Name
								// and ID PC3 and leaves the counter at 4.
								element.value = "PC"+ PCiterator;
							}
							if(element.name.equals("ID"))
							{
								element.value = "PC"+ PCiterator;
							}
						}
					}
					else
					{
						field_data = cloneVector(default_VLAN_fields);

						// Sets unique names correctly
						Enumeration fieldEnum = field_data.elements();
						while( fieldEnum.hasMoreElements() )
						{
							NodeField element = (NodeField) fieldEnum.nextElement();
							if(element.name.equals("Name"))
							{
								element.value = "VLAN"+ VLANiterator;
							}
							if(element.name.equals("ID"))
							{
								element.value = "VLAN"+ VLANiterator;
							}
						}
					}

					Lightweight temp;
					
					if(nodeTypeSelected == 0)
					{
						temp = new Lightweight(PC_image, 0, PCiterator, field_data);
						PCiterator++;
					}
					else if(nodeTypeSelected == 1)
					{
						temp = new Lightweight(VLAN_image, 1, VLANiterator, field_data);
						VLANiterator++;
					}
					else
					{
						temp = new Lightweight(PC_image, 0, PCiterator, field_data);
						PCiterator++;
					}

					LightweightDragger dragger = new LightweightDragger( temp );
					temp.addMouseListener( dragger );
					temp.addMouseMotionListener( dragger );
					
					Dimension temp_d = temp.getPreferredSize();
					// Centres the node on the click, clamped so it does not start above or left of
					// the origin. Example: a click at (10, 100) with a 40 by 40 node places it at
					// (0, 80).
					int x =  e.getX() - temp_d.width / 2;
					int y =  e.getY() - temp_d.height / 2;
					if(x < 0)
					{
						x = 0;
					}
					if(y < 0)
					{
						y = 0;
					}
					
					rect = new Rectangle(x,y,temp_d.width,temp_d.height);
					
					temp.addMouseListener(CompMouse);
					temp.setLocation(x,y);

					if(nodeTypeSelected == 0)
					{
						allPCNodes.add(temp);
					}
					else
					{
						allVLANNodes.add(temp);
					}
					
					mainDisplay.add( temp );
					current_node = temp;
					
					temp.fillPropertiesWindow(textControlsPane);
					
					// validate runs the layout before the node's size is read for the area check.
					mainDisplay.validate();
					
					// The area only grows. Example: x 400, width 40 and the 150 buffer need 590.
					int this_width = x + temp.getWidth() + getResizeBuffer();
					if(this_width > area.width)
					{
						area.width = this_width;
						changed = true;
					}
					
					int this_height = y + temp.getHeight() + getResizeBuffer();
					if(this_height > area.height)
					{
						area.height = this_height;
						changed = true;
					}
				}
			}
			
			if(changed)
			{
				mainDisplay.setPreferredSize(area);
				mainDisplay.revalidate();
				if(readjust)
				{
					mainDisplay.scrollRectToVisible(rect);
				}
			}
			
			mainDisplay.repaint();
		}
		
		public void mouseMoved(MouseEvent e) {}
		
		public void mouseDragged(MouseEvent e)
		{
			if( SwingUtilities.isMiddleMouseButton(e) )
			{
				double x_dif = e.getX() - DragStartPosition.x;
				double y_dif = e.getY() - DragStartPosition.y;
				
				// The view moves opposite to the mouse, as if dragging the canvas. Dragging 30
				// pixels right shifts the view 30 pixels left.
				DragRect.setLocation( (int)(DragRect.getX() - x_dif), (int)(DragRect.getY() - y_dif) );
				
				mainDisplay.scrollRectToVisible(DragRect);
			}
		}

	}
		
	class MainDisplayPanel extends JPanel
	{	
		public MainDisplayPanel() {}
		
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);	
			
			// Repainting the display also repaints the minimap, so the two stay in step.
			miniMap.repaint();
			
	    	// Connections are walked through PCs only. Each PC–VLAN link is held by both ends, so
	    	// this draws each line once.
	    	Enumeration nodeEnum = allPCNodes.elements();
			while( nodeEnum.hasMoreElements() )
			{
		    	Enumeration connEnum = ((Lightweight)nodeEnum.nextElement()).getEnumeration();
				while( connEnum.hasMoreElements() )
		    	{
					NodeConnection tempC = (NodeConnection)connEnum.nextElement();

					g.setColor(Color.BLACK);

					int f_x = tempC.first.getLocation().x + tempC.first.getWidth() / 2;
					int f_y = tempC.first.getLocation().y + tempC.first.getHeight() / 2;
					int s_x = tempC.second.getLocation().x + tempC.second.getWidth() / 2;
					int s_y = tempC.second.getLocation().y + tempC.second.getHeight() / 2;

					g.drawLine(f_x, f_y, s_x, s_y);

					
					// The extra if is needed because otherwise a NullPointerException will happen
					if(!(tempC.NIC == null))
					{
						double dist = cheapDistance(f_x , f_y, s_x, s_y);
						// The NIC's name must parse as an integer. It sets how many NIC widths
						// beyond the PC's edge the ball sits, and a non-numeric name throws
						// NumberFormatException out of painting.
						int tempParsed = Integer.parseInt(tempC.NIC.name);
						double NICx;
						double NICy;
					
						// The ball is always placed out from the PC end. That end may be first or
						// second, depending on which node the connecting drag started on.
						if(tempC.first.nodeType == 0/*PC*/)
						{
							int normX, normY;
							// Coinciding centres are treated as a distance of 1 for the clamp
							// below.
							if(dist == 0.0)
							{
								dist = 1;
							}
							normX = s_x - f_x;
							normY = s_y - f_y;
							// Math.atan only returns angles between -90 and 90 degrees, so the
							// direction is fixed by the sign flip below. A vertical line has normX
							// of 0, which in double arithmetic gives an infinite ratio and an
							// angle of plus or minus 90 degrees.
							double angle = Math.atan((double)normY / (double)normX);

							int targetDistance = tempC.first.getWidth() / 2;
							targetDistance += tempParsed * tempC.NIC.getWidth();
							// Keeps the ball from passing the far node's edge. Example: a PC 40
							// wide, a NIC 10 wide and NIC number 2 give 20 + 20 = 40. With a VLAN
							// 40 wide the ball needs 40 + 20 = 60, so at a distance of 50 the
							// target becomes 50 - 20 = 30.
							if(targetDistance + (tempC.second.getWidth() / 2) > dist)
							{
								targetDistance = (int)dist - (tempC.second.getWidth() / 2);
							}

							NICx = (targetDistance * Math.cos(angle) );
							NICy = (targetDistance * Math.sin(angle) );

							// atan folds lines that point left onto the right half-plane, so when
							// the far end lies to the left the offset is mirrored back.
							if(f_x > s_x)
							{
								NICx = NICx * -1;
								NICy = NICy * -1;
							}

							NICx = NICx + f_x;
							NICy = NICy + f_y;

						}
						else
						{
							int normX, normY;
							normX = f_x - s_x;
							normY = f_y - s_y;
							double angle = Math.atan((double)normY / (double)normX);

							int targetDistance = tempC.second.getWidth() / 2;
							targetDistance += tempParsed * tempC.NIC.getWidth();
							if(targetDistance + (tempC.first.getWidth() / 2) > dist)
							{
								targetDistance = (int)dist - (tempC.first.getWidth() / 2);
							}

							NICx = (targetDistance * Math.cos(angle) );
							NICy = (targetDistance * Math.sin(angle) );

							if(s_x > f_x)
							{
								NICx = NICx * -1;
								NICy = NICy * -1;
							}

							NICx = NICx + s_x;
							NICy = NICy + s_y;
						}

						// This is NECESSARY else the NICball will be offset in respect to the line
						NICx += -(tempC.NIC.getWidth()/2);
						NICy += -(tempC.NIC.getHeight()/2);

						// A connection not yet marked drawn has its NIC ball added to the display
						// here, during painting. After that, each repaint only moves the ball.
						if( !tempC.drawn )
						{
							mainDisplay.add( tempC.NIC );
							tempC.NIC.setLocation((int)NICx, (int)NICy);
						}
						else
						{
							tempC.NIC.setLocation((int)NICx, (int)NICy);
						}
					}

		    	}
			}

			if(tempLine == true)
			{
				g.drawLine(tempLine_f_x,tempLine_f_y,tempLine_s_x,tempLine_s_y);
			}

		}  // end of paintComponent()
	}

	class MiniMapPanel extends JPanel
	{
		
		public MiniMapPanel() {}
		
		public void paint(Graphics g)
		{
			super.paint(g);	
			
			// The inverse of the minimap listener's factors. A display 1000 wide and a minimap 200
			// wide give 0.2, so a node at x 500 is drawn at 100.
			float width_mod = (float)miniMap.getSize().width / (float)mainDisplay.getSize().width;
			float height_mod = (float)miniMap.getSize().height / (float)mainDisplay.getSize().height;
			
			// Paint Connections First
	    	Enumeration nodeEnum = allPCNodes.elements();
			while( nodeEnum.hasMoreElements() )
			{
		    	Enumeration connEnum = ((Lightweight)nodeEnum.nextElement()).getEnumeration();
				while( connEnum.hasMoreElements() )
		    	{
					NodeConnection tempC = (NodeConnection)connEnum.nextElement();

					g.setColor(Color.BLACK);

					int f_x = tempC.first.getLocation().x + tempC.first.getWidth() / 2;
					f_x = (int)(f_x * width_mod);
					int f_y = tempC.first.getLocation().y + tempC.first.getHeight() / 2;
					f_y = (int)(f_y * height_mod);
					int s_x = tempC.second.getLocation().x + tempC.second.getWidth() / 2;
					s_x = (int)(s_x * width_mod);
					int s_y = tempC.second.getLocation().y + tempC.second.getHeight() / 2;
					s_y = (int)(s_y * height_mod);
					g.drawLine(f_x, f_y, s_x, s_y);
		    	}
			}
			// End code for painting Connections
			
			// Paint Nodes
	    	Enumeration pcEnum = allPCNodes.elements();
			while( pcEnum.hasMoreElements() )
			{
				Lightweight tempN = (Lightweight) pcEnum.nextElement();
				g.setColor(Color.BLUE);

				int f_x = tempN.getLocation().x;
				f_x = (int)(f_x * width_mod);
				
				int f_y = tempN.getLocation().y;
				f_y = (int)(f_y * height_mod);
				
				int wide = tempN.getWidth();
				wide = (int)(wide * width_mod);
				
				int high = tempN.getHeight();
				high = (int)(high * height_mod);
				
				g.fillOval(f_x, f_y, wide, high);
			}
			
	    	Enumeration vlanEnum = allVLANNodes.elements();
			while( vlanEnum.hasMoreElements() )
			{
				Lightweight tempN = (Lightweight) vlanEnum.nextElement();
				g.setColor(Color.RED);

				int f_x = tempN.getLocation().x;
				f_x = (int)(f_x * width_mod);
				
				int f_y = tempN.getLocation().y;
				f_y = (int)(f_y * height_mod);
				
				int wide = tempN.getWidth();
				wide = (int)(wide * width_mod);
				
				int high = tempN.getHeight();
				high = (int)(high * height_mod);
				
				g.fillRect(f_x, f_y, wide, high);
			}
			//End Minimap Nodes
			
			if(tempLine == true)
			{
				g.setColor(Color.BLACK);
				g.drawLine((int)(tempLine_f_x * width_mod),(int)(tempLine_f_y * height_mod)
						,(int)(tempLine_s_x * width_mod),(int)(tempLine_s_y * height_mod));
			}

			// The cyan rectangle shows which part of the display is currently in view.
			Rectangle viewRect = scroller.getViewport().getViewRect();
			
			// Prints current MainDisplay area
            int MD_x = viewRect.x;
            int MD_y = viewRect.y;
            int MD_w = (int) viewRect.getWidth();
            int MD_h = (int) viewRect.getHeight();
            
            MD_x = (int)(MD_x * width_mod);
            MD_y = (int)(MD_y * height_mod);
            MD_w = (int)(MD_w * width_mod);
            MD_h = (int)(MD_h * height_mod);
            
            g.setColor(Color.CYAN);
			g.drawRect(MD_x, MD_y, MD_w, MD_h);
		}  // end of paint()
	}
	
	// This listens to see which one of the elements that the popup is talking about
	class PopupActionListener implements ActionListener 
	{
		// Whenever such an item is clicked, the program will use the following method
		// to handle which MenuItem was clicked.
		public void actionPerformed( ActionEvent event ) 
		{
			MenuItem mi = (MenuItem) event.getSource();
			
			// Dispatch compares labels, ignoring case, with the texts given in the constructor.
			// Changing an item's text requires the same change here.
			if ( mi.getLabel().equalsIgnoreCase("New") ) {
				clearAll();
			}
			else if( mi.getLabel().equalsIgnoreCase("Load ...") )
			{
				LoadXML_Selection();
			}
			else if( mi.getLabel().equalsIgnoreCase("Save") )
			{
				// Save writes to the path stored by the last Save or Save As, which is null at
				// first.
				SaveXML_Selection(currentPath);
			}
			else if( mi.getLabel().equalsIgnoreCase("Save As ...") ) {
				SaveXML_Selection();
			}
			else if( mi.getLabel().equalsIgnoreCase("Export As NS ...") ) {
				SaveNS_Selection();
			}
			else if( mi.getLabel().equalsIgnoreCase("Submit ...") || mi.getLabel().equalsIgnoreCase("Retrieve ...") )
			{
				// Submit and Retrieve do nothing
			}
			else if( mi.getLabel().equalsIgnoreCase("About") )
			{
				JOptionPane.showMessageDialog(null, "ReAssure Client version " + ValsaVia.version + "\n"
						+'\u00A9'+ " Sample Institute 2005\n" + "Alex Doe     Sam Roe\n\n"
						+ "For more information please visit: \n" + "www.topology-client.example", 
						"About the ReAssure GUI...", JOptionPane.INFORMATION_MESSAGE);
			}
			else if( mi.getLabel().equalsIgnoreCase("Help") )
			{
				FileArchive fArchive = new FileArchive();
				fArchive.makeReadme();
				JOptionPane.showMessageDialog(null, "A Readme.txt file has been extracted to the same" +
						" directory as the .jar file.\nPlease read it or visit www.topology-client." +
						"example for help.", "GUI Help ...", JOptionPane.PLAIN_MESSAGE); 
			}
		}
	}
	
/* ***************************************************************************************** */
	
}  // end of ValsaVia
