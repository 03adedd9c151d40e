package valsavia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: This class contains methods for retrieving files <br>
 * stored within the applet jar file.  When a user opens a re-assure <br>
 * output file in the MainFrame, a schema needs to be loaded in order to <br>
 * validate the .xml file.  In addition, a pre-made user readme file must <br>
 * be written for practical purposes.</p>
 */
public class FileArchive {

  public void makeReadme(){
      createFile("Readme.txt", "/ResourceFiles/Readme.txt");
  }

  public File getSchemaFile(){
      File f = null;
      try{
          // The schema goes to a new temporary file, so the working directory need not be writable.
          f = createFile(File.createTempFile("schema", ".xsd").getPath(),"/ResourceFiles/ReAssureSchema.xsd");
      }catch(IOException e){
          e.printStackTrace();
      }
      // The schema copy is deleted when the JVM exits; the readme copy is left in place.
      if(f != null) f.deleteOnExit();
      return f;
  }

  /**
   * Copies a classpath resource byte by byte into a file of the given name, a path or a name in
   * the working directory, overwriting any existing file. It returns null only when the output file
   * cannot be opened.
   */
  private File createFile(String newName,String original){

    File outputFile = null;
    FileOutputStream outWriter;

    try{
        outputFile = new File(newName);
        outWriter = new FileOutputStream(outputFile);
    }catch(Throwable t){
        t.printStackTrace();
        return null;
    }

    InputStream is = getClass().getResourceAsStream(original);
    if(is == null) System.out.println("**Here No resource found ("+original+")");

    int c;
    try(is; outWriter){
        // read() returns -1 at the end of the stream, which ends the copy.
        while ((c = is.read()) >= 0) {
            outWriter.write(c);
        }
    }catch(IOException e){
        e.printStackTrace();
    }
    return outputFile;
  }
}
