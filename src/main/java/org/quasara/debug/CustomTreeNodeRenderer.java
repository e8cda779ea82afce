/*
 * Renders tree nodes whose user object is a TreeNodeData with one shared label, falling back to
 * the default tree renderer for every other node. The label is restyled on each call: bold with
 * selection colours when selected, and plain otherwise. Its icon shows whether the node's children
 * have been fetched and, for directories, whether the node is expanded.
 */
package org.quasara.debug;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CustomTreeNodeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -6157177761492039117L;
	
	/**
	 * The single label returned for every TreeNodeData cell; each call resets opacity, colours,
	 * font, icon and text, so nothing set for one row carries over to the next.
	 */
	protected JLabel renderComponent = new JLabel();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object obj,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// we only handle the rendering of nodes for which the user datastructure is of the class TreeNodeData
		if (obj instanceof DefaultMutableTreeNode) {
			// Only a DefaultMutableTreeNode can carry the TreeNodeData user object; any other node
			// type goes to the superclass renderer.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
			Object userObj = node.getUserObject();
			if (userObj instanceof TreeNodeData) {				
				TreeNodeData nodeData = (TreeNodeData) userObj;
				
				prepareRenderComponent(nodeData, isSelected, expanded);
				return renderComponent;					
			}
		}
		return super.getTreeCellRendererComponent(tree, obj, isSelected,
				expanded, leaf, row, hasFocus);
	}

	private void prepareRenderComponent (TreeNodeData nodeData, boolean isSelected, boolean expanded) {
		// A JLabel is not opaque by default, so without this the background colours set below
		// would never be painted.
		renderComponent.setOpaque(true);
		if (isSelected) {
			renderComponent.setForeground(getTextSelectionColor());
			renderComponent.setBackground(getBackgroundSelectionColor());
			// The new font keeps the label's current name and size and only switches the style.
			Font f = renderComponent.getFont();
			renderComponent.setFont(new Font(f.getName(),
					Font.BOLD,
					f.getSize()));
		} else		{
			renderComponent.setForeground(getTextNonSelectionColor());
			renderComponent.setBackground(getBackgroundNonSelectionColor());
			Font f = renderComponent.getFont();
			renderComponent.setFont(new Font(f.getName(),
					Font.PLAIN,
					f.getSize()));
		}
		// draw the icon
		if (!nodeData.areChildrenRetrieved) {
			// A node whose children are not yet retrieved gets the question icon even if it is a
			// directory, so this check must stay ahead of isDir.
			renderComponent.setIcon(UIManager.getIcon("OptionPane.questionIcon"));			
		} else if (nodeData.isDir()) {
			if (expanded) {
				renderComponent.setIcon(UIManager.getIcon("Tree.openIcon"));								
			} else {
				renderComponent.setIcon(UIManager.getIcon("Tree.closedIcon"));								
			}
		} else {
			renderComponent.setIcon(UIManager.getIcon("Tree.leafIcon"));				
		}
		renderComponent.setText(nodeData.toString());

	}
}
