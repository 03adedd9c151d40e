package valsavia;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: Writes the preview of a saved topology, the minimap <br>
 * painted into an image, as a PNG beside the saved file: net.xml gives <br>
 * net.xml.png.  ImagePreview shows it in the file chooser.</p>
 */
public class PreviewMaker {

    public PreviewMaker(String path, Image img){
        BufferedImage preview = new BufferedImage(img.getWidth(null), img.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
        preview.getGraphics().drawImage(img, 0, 0, null);
        try{
            ImageIO.write(preview, "png", new File(path + ".png"));
        }catch(IOException e){
            System.out.println("**Here IOException while writing the preview");
            e.printStackTrace();
        }
    }
}
