package valsavia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: The layout of the main display, like notes pinned on a<br>
 * bulletin board: each node stays at the location the code gives it and<br>
 * is sized to its preferred size.  The display's own size is set by the<br>
 * code, so this layout asks for none.</p>
 */
public class BulletinLayout implements LayoutManager {

    public void addLayoutComponent(String name, Component comp){}

    public void removeLayoutComponent(Component comp){}

    public Dimension preferredLayoutSize(Container parent){
        return new Dimension(0, 0);
    }

    public Dimension minimumLayoutSize(Container parent){
        return new Dimension(0, 0);
    }

    public void layoutContainer(Container parent){
        Component[] all = parent.getComponents();
        for(int i = 0; i < all.length; i++){
            all[i].setSize(all[i].getPreferredSize());
        }
    }
}
