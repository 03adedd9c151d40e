package valsavia;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: A file chooser filter that shows directories and the<br>
 * files whose names end in one of the given extensions.  The file need<br>
 * not exist yet, so names typed for Save As and Export are judged too.</p>
 */
public class SimpleFileFilter extends FileFilter {

    private String[] extensions;
    private String description;

    public SimpleFileFilter(String[] extensions, String description){
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f){
        if(f.isDirectory()) return true;
        for(int i = 0; i < extensions.length; i++){
            if(f.getName().endsWith("." + extensions[i])) return true;
        }
        return false;
    }

    public String getDescription(){
        return description;
    }
}
