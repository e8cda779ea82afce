/*
 * Builds and immediately shows a right-click menu for a file tree. The menu has two groups:
 * actions on the node under the pointer, and starred actions on every selected node. The
 * constructor records the tree path under the mouse and adds disabled heading items. It enables or
 * disables entries from the clicked node's directory flag and from the selection count, then
 * displays itself at the click point. Every active item shares one listener type that, on click,
 * rebuilds slash-separated paths for the clicked node and the current selection, then dispatches
 * by the item's text. Refresh requests go to the owning XML2TreeTest; the other actions show
 * message or file-chooser dialogs.
 */
package org.quasara.debug;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreePopupMenu extends JPopupMenu { 

	private static final long serialVersionUID = -2654176790516011627L;
	/**
	 * Tree the menu acts on; its selection is read again each time an item fires, not when the
	 * menu is built.
	 */
	protected JTree tree;
	/**
	 * Owner that performs node refreshes; set once in the constructor.
	 */
	XML2TreeTest app = null;
	/**
	 * Path under the pointer at construction time; every single-node action uses it even if the
	 * selection changes later.
	 */
	TreePath clickedElement;

	public TreePopupMenu(MouseEvent event, JTree treeAffected, XML2TreeTest theApp) {
		app = theApp;
		tree = treeAffected;

		// the tree path under the mouse pointer, independent of the current selection
		clickedElement = tree.getPathForLocation(event.getX(), event.getY());
		
		// The listener's three callbacks are all empty, so showing or hiding the menu triggers no
		// extra work.
		addPopupMenuListener(new TreePopupListener());
		JMenuItem item;
        
		// Disabled, non-focusable heading, centered and redrawn in bold italic at size 15 in the
		// same font family.
		item = new JMenuItem("This file:");
		item.setEnabled(false);
		item.setFocusable(false);
		item.setAlignmentX(0.5f);
		Font font = item.getFont();
		item.setFont(new Font(font.getFontName(), Font.BOLD | Font.ITALIC, 15));
		add(item);
		addSeparator();
		
        item = new JMenuItem("Info");
        // A fresh listener per item; the item's text, which is also its default action command,
        // selects the branch in actionPerformed, so renaming an item here needs the same change
        // there.
        item.addActionListener(new TreeMenuActionListener());
        add(item);
        
        item = new JMenuItem("Refresh");
        item.addActionListener(new TreeMenuActionListener());
        add(item);
        
        item = new JMenuItem("Rename");
        item.addActionListener(new TreeMenuActionListener());
        add(item);
        
        item = new JMenuItem("Delete");
        item.addActionListener(new TreeMenuActionListener());
        add(item);
        
        item = new JMenuItem("Download");
        item.addActionListener(new TreeMenuActionListener());
        add(item);
        
        item = new JMenuItem("Upload");
        item.addActionListener(new TreeMenuActionListener());
        // The clicked node's user object must be a TreeNodeData; its directory flag decides
        // whether Upload is offered.
        TreeNodeData data = (TreeNodeData) ((DefaultMutableTreeNode)clickedElement.getLastPathComponent()).getUserObject();        
		if(!data.isDir()){ // uploading can only be done into a directory
			item.setEnabled(false);
		}
		add(item);
		
		// Decides whether the starred entries below are enabled; they act on the selection, not on
		// the clicked node.
		boolean areItemsSel = (tree.getSelectionCount() > 0);

		item = new JMenuItem(" "); // empty item for cosmetic separation
		item.setEnabled(false);
		item.setFocusable(false);
		add(item);
		
		item = new JMenuItem("All selected files:");
		item.setEnabled(false);
		item.setFocusable(false);
		item.setAlignmentX(0.5f);
		font = item.getFont();
		item.setFont(new Font(font.getFontName(), Font.BOLD | Font.ITALIC, 15));
		add(item);
		
		// Placeholder shown only when nothing is selected, telling the user why the starred
		// entries are greyed out.
		if(!areItemsSel){
			item = new JMenuItem("(no files selected)");
			item.setEnabled(false);
			item.setFocusable(false);
			item.setAlignmentX(0.5f);
			add(item);
		}
		
		addSeparator();
		
		item = new JMenuItem("Info *");
		item.addActionListener(new TreeMenuActionListener());
		item.setEnabled(areItemsSel);
		add(item);
		
		item = new JMenuItem("Refresh *");
		item.addActionListener(new TreeMenuActionListener());
		item.setEnabled(areItemsSel);
		add(item);
		
		item = new JMenuItem("Delete *");
		item.addActionListener(new TreeMenuActionListener());
        item.setEnabled(false);
        item.setEnabled(areItemsSel);
		add(item);
		
		item = new JMenuItem("Download *");
		item.addActionListener(new TreeMenuActionListener());
		item.setEnabled(areItemsSel);
		add(item);
		
        // Positions the menu relative to the component that raised the event, so it appears as
        // soon as it is constructed.
        show(event.getComponent(), event.getX(), event.getY());
    }

    private class TreePopupListener implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent event) {}
        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}
    }


    /**
     * Holds no state of its own; it reads tree, clickedElement and app from the enclosing menu.
     */
    private class TreeMenuActionListener implements ActionListener {

    	
    	/**
    	 * Extracts only real filenames from TreePath and forms one file path
    	 * @param path the tree path to convert
    	 * @return the slash-separated file path
    	 */
    	public String treePath2filePath(TreePath path){
    		String pathStr = "/"; // root will not be included on l-store
    		// omit 0, because its a root (/ is shown in label for info purposes)
			for(int j=1; j<path.getPathCount(); j++){
				// The first child is appended without a leading slash because pathStr already ends
				// in one; e.g. root > docs > a.txt yields /docs/a.txt, and a root-only path yields
				// /.
				if(j==1){ // first element - root's child
					pathStr += ((TreeNodeData)((DefaultMutableTreeNode)path.getPathComponent(j)).getUserObject()).getFilename();
				} else {
					pathStr += "/"+((TreeNodeData)((DefaultMutableTreeNode)path.getPathComponent(j)).getUserObject()).getFilename();
				}
			}
			return pathStr;
		}
    	
    	
		public void actionPerformed(ActionEvent e) {
			// full file path list
			TreePath[] selectedPaths = tree.getSelectionPaths();
			// Both arrays stay null when getSelectionPaths returns null for an empty selection;
			// the starred items that use them are disabled in that case.
			String[] selectedFilePaths = null;
			DefaultMutableTreeNode[] selectedNodes = null;
			
			if (selectedPaths != null) {
				selectedFilePaths = new String[selectedPaths.length];				
				selectedNodes = new DefaultMutableTreeNode[selectedPaths.length];
				
				for (int i = 0; i < selectedPaths.length; i++) {
					// Index i in both arrays refers to the same selected path, so path strings and
					// nodes stay aligned.
					selectedFilePaths[i] = treePath2filePath(selectedPaths[i]); 
					selectedNodes[i] = ((DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent());
				}
				
			}
			
			// the node under the mouse pointer
			DefaultMutableTreeNode clickedNode = ((DefaultMutableTreeNode)clickedElement.getLastPathComponent());
			// Computed on every click, even for starred commands that ignore it.
			String clickedFilePath = treePath2filePath(clickedElement);
			
			// Matches on the item's text; a command with no branch does nothing.
			if(e.getActionCommand() == "Info") {
				info(clickedFilePath);
			} else if(e.getActionCommand() == "Refresh") {
				refresh(clickedNode);
			} else if(e.getActionCommand() == "Rename") {
				rename(clickedFilePath);
			} else if(e.getActionCommand() == "Delete") {
				delete(clickedFilePath);
			} else if(e.getActionCommand() == "Upload") {
				upload(clickedFilePath);
			} else if(e.getActionCommand() == "Download") {
				download(clickedFilePath);
			} else if(e.getActionCommand() == "Info *") {
				info(selectedFilePaths);
			} else if(e.getActionCommand() == "Refresh *") {
				refresh(selectedNodes);
			} else if(e.getActionCommand() == "Delete *") {
				delete(selectedFilePaths);
			} else if(e.getActionCommand() == "Download *") {
				download(selectedFilePaths);
			} 
		}

		/**
		 * @param filepath the full path of the file
		 */
		public void info(String filepath){ 
			JOptionPane.showMessageDialog(tree, "Debug: Clicked node is: "+filepath);
		}
		
		/**
		 * Lists each path on its own line in one dialog.
		 */
		public void info(String[] filepaths){
			String str = ""; 
			for(int i=0; i<filepaths.length; i++){
				str += filepaths[i]+"\n";
			}
			JOptionPane.showMessageDialog(tree, "Debug: Selected nodes are: \n"+str );
		}
		
		public void refresh(DefaultMutableTreeNode node){			
			app.refresh(node);
		}
		
		/**
		 * Refreshes nodes one at a time, in selection order, through the owner.
		 */
		public void refresh(DefaultMutableTreeNode[] nodes){
			for(int i=0; i<nodes.length; i++){
				app.refresh(nodes[i]);
			}
		}
		
		public void rename(String filepath){
			JOptionPane.showMessageDialog(tree, "TODO, Dry run only: \nStub: rename \""+ filepath+"\"");
		}
		
		public void delete(String filepath){
			JOptionPane.showMessageDialog(tree, "TODO, Dry run only: \nStub: delete \""+ filepath+"\"");
		}

		/**
		 * Builds one dialog listing every path quoted on its own line.
		 */
		public void delete(String[] filepaths){
			String str = "TODO, Dry run only: \nStub: delete files:\"";
			for(int i=0; i<filepaths.length; i++){
				str += "\""+filepaths[i]+"\"\n";
			}
			JOptionPane.showMessageDialog(tree, str);
		}
		
		/**
		 * Opens a save dialog; only when the user approves does it report the source path and the
		 * chosen local file, otherwise nothing is shown.
		 */
		public void download(String filepath){
			JFileChooser fc = new JFileChooser();
			int retVal = fc.showSaveDialog(tree);
			if(retVal == JFileChooser.APPROVE_OPTION){
				File f = fc.getSelectedFile();
				JOptionPane.showMessageDialog(tree, "TODO, Dry run only: \n" +
						"Stub: copy \""+ filepath+"\" " +
						"from l-store to \""+ f.getAbsolutePath() +"\" on your local machine");	
			}

		}
		
		public void download(String[] filepaths){
			// A single path gets a save-file dialog naming one target file; any other count gets a
			// directory-only chooser, because several files need a folder rather than one name.
			Boolean singleFile = false;
			if(filepaths.length == 1){
				singleFile = true;
			}
			
			if(singleFile){
				JFileChooser fc = new JFileChooser();
				int retVal = fc.showSaveDialog(tree);
				if(retVal == JFileChooser.APPROVE_OPTION){
					File f = fc.getSelectedFile();
					JOptionPane.showMessageDialog(tree, "TODO, Dry run only: \n" +
							"Stub: copy \""+ filepaths[0] +"\" " +
							"from l-store to \""+ f.getAbsolutePath() +"\" " +
							"on your local machine");	
				}
			} else {
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int retVal= fc.showDialog(tree, "Save files to folder");
				if(retVal == JFileChooser.APPROVE_OPTION){
					File f = fc.getSelectedFile();
					String str = "TODO, Dry run only: \nStub: copy:\n";
					for(int i=0; i<filepaths.length; i++){
						str += "\""+filepaths[i]+"\"\n";
					}
					str += "...from l-store" +
					" to \""+ f.getAbsolutePath() +"\" on your local machine";
					JOptionPane.showMessageDialog(tree, str);	
					return;
				}
			}
		}
		
		/**
		 * Opens an open dialog to pick a local file and reports it with the clicked directory as
		 * target; cancelling shows nothing.
		 */
		public void upload(String filepath){
			JFileChooser fc = new JFileChooser();
			int retVal = fc.showOpenDialog(tree);
			if(retVal == JFileChooser.APPROVE_OPTION){
				File f = fc.getSelectedFile();
				JOptionPane.showMessageDialog(tree, "TODO, Dry run only: \n" +
						"Stub: upload \""+ f.getAbsolutePath() +"\" " +
						"on your local machine to \""+ filepath +"\" on l-store");	
			}
		}

	}

}
