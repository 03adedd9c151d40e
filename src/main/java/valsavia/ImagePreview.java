package valsavia;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: The accessory of the .xml file chooser.  It follows the<br>
 * chooser's selected file, and reads it again each time the chooser is shown,<br>
 * and shows the preview that PreviewMaker wrote beside it, scaled to fit,<br>
 * or nothing when the file has none.</p>
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private BufferedImage preview;

    public ImagePreview(JFileChooser fc){
        setPreferredSize(new Dimension(100, 100));
        fc.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e){
        String p = e.getPropertyName();
        if(!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(p) && !"ancestor".equals(p)) return;
        preview = null;
        File f = ((JFileChooser)e.getSource()).getSelectedFile();
        File png = (f == null) ? null : new File(f.getPath() + ".png");
        if(png != null && png.isFile()){
            try{
                preview = ImageIO.read(png);
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
        repaint();
    }

    protected void paintComponent(Graphics g){
        if(preview == null) return;
        double scale = Math.min((double)getWidth() / preview.getWidth(),
                (double)getHeight() / preview.getHeight());
        g.drawImage(preview, 0, 0, (int)(preview.getWidth() * scale),
                (int)(preview.getHeight() * scale), this);
    }
}
