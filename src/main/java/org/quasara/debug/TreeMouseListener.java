package org.quasara.debug;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

import org.quasara.util.Log;

/**
 * The tree reference is copied from the app at construction, so a later replacement of app.tree is
 * not seen here.
 */
public class TreeMouseListener extends MouseAdapter {
	JTree tree;
	XML2TreeTest app = null;
	
	public TreeMouseListener(XML2TreeTest theApp)  {
		super();
		this.app=theApp;
		this.tree=app.tree;
	}

	@Override
	public void mousePressed(MouseEvent event){
		Log.info("tree item mouse event");
		//Only perform menu operations on a right click over a tree item
		if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			// A null path means the click landed outside every node, so no menu opens.
			if (tree.getPathForLocation(event.getX(), event.getY()) != null) {
				// Call popup menu with the appropriate information for the selected node
				new TreePopupMenu(event, tree, app);
			}
		}
	}
	

}
