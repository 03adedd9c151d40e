/*
 * Loads node icons from GIF resources on the classpath and turns them into AWT images for
 * labelling diagram nodes. All four getters repeat one pattern: copy the resource byte by byte
 * into an in-memory buffer, then pass the whole byte array to the applet's toolkit to build an
 * Image. They share no state, so they can be called in any order, and each call reads its resource
 * again.
 */
package valsavia;

import java.applet.Applet;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: The ImageArchive class, as the name suggests,<br>
 * simply contains methods for retrieving icons from within <br>
 * the jar, primarily for labeling nodes.</p>
 */

public class ImageArchive extends Applet{

    public Image getPCImage(){
        Image img = null;
        InputStream is = this.getClass().getResourceAsStream("/Images/Node.gif");
        if(is == null) System.out.println("**Here No resource found");
        int c;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try(is) {
          while ((c = is.read()) >= 0) baos.write(c);
            // The image is built only after the whole stream is buffered, but Toolkit.createImage
            // may still decode it lazily, so a caller can wait for it with a MediaTracker, as
            // Lightweight.waitForImage does.
            img = getToolkit().createImage(baos.toByteArray());
        }
        catch(IOException e){
            e.printStackTrace();
        }
        // Null when a read fails, since the exception is printed rather than rethrown.
        return img;
    }

    public Image getVLANImage(){
        Image img = null;
        InputStream is = this.getClass().getResourceAsStream("/Images/VLAN.gif");
        if(is == null) System.out.println("**Here No resource found");
        int c;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try(is) {
          while ((c = is.read()) >= 0) baos.write(c);
          img = getToolkit().createImage(baos.toByteArray());
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return img;
    }

    public Image getNICImage(){
        Image img = null;
        InputStream is = this.getClass().getResourceAsStream("/Images/NIC.gif");
        if(is == null) System.out.println("**Here No resource found");
        int c;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try(is) {
          while ((c = is.read()) >= 0) baos.write(c);
          img = getToolkit().createImage(baos.toByteArray());
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Same pattern as the other getters, for the NIC_UML icon.
     */
    public Image getNIC_UMLImage(){
        Image img = null;
        InputStream is = this.getClass().getResourceAsStream("/Images/NIC_UML.gif");
        if(is == null) System.out.println("**Here No resource found");
        int c;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try(is) {
          while ((c = is.read()) >= 0) baos.write(c);
          img = getToolkit().createImage(baos.toByteArray());
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return img;
    }


}
