package org.quasara.debug;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.util.Log;
import org.quasara.util.Password;
import org.quasara.util.Stat;

/**
 * Shows an lserver's filesystem in a JTree. A folder is listed (ls, then stat for each entry) when
 * it is first expanded or when Refresh is chosen in its popup menu. main puts the tree in a window.
 * Usage: XML2TreeTest HOST PORT
 */
public class XML2TreeTest {

	private static final String LOGIN = "lstore_root";
	JTree tree;
	private DefaultTreeModel model;
	private LstoreApi conn;

	public XML2TreeTest(LstoreApi conn) {
		this.conn = conn;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new TreeNodeData("/", true), true);
		// Folders not yet listed have no children, but must still show as expandable.
		model = new DefaultTreeModel(root, true);
		tree = new JTree(model);
		tree.setCellRenderer(new CustomTreeNodeRenderer());
		tree.addMouseListener(new TreeMouseListener(this));
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
				if (!((TreeNodeData) node.getUserObject()).areChildrenRetrieved) {
					refresh(node);
				}
			}
			public void treeWillCollapse(TreeExpansionEvent event) {}
		});
		refresh(root);
	}

	/**
	 * Lists the folder of this node again and replaces its children. A file node is left as it is.
	 */
	void refresh(DefaultMutableTreeNode node) {
		TreeNodeData data = (TreeNodeData) node.getUserObject();
		if (!data.isDir()) {
			return;
		}
		String path = filePath(node);
		node.removeAllChildren();
		Vector<String> files = conn.ls(path, LOGIN);
		if (files != null) {
			for (String f : files) {
				if (f.equals(".") || f.equals("..")) {
					continue;
				}
				Stat stat = conn.stat(path, f, LOGIN);
				boolean isDir = stat != null && stat.get_mode().isdir();
				node.add(new DefaultMutableTreeNode(new TreeNodeData(f, isDir), isDir));
			}
		} else {
			Log.error("ls " + path + " failed");
		}
		data.areChildrenRetrieved = true;
		model.nodeStructureChanged(node);
	}

	/**
	 * The root's label "/" is not part of the path: [root, "home", "a.txt"] gives "/home/a.txt".
	 */
	private String filePath(DefaultMutableTreeNode node) {
		Object[] names = node.getUserObjectPath();
		String path = "";
		for (int i = 1; i < names.length; i++) {
			path += "/" + ((TreeNodeData) names[i]).getFilename();
		}
		return path.equals("") ? "/" : path;
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: XML2TreeTest HOST PORT");
			System.exit(1);
		}
		final LstoreApi conn = new LstoreApiImplementation(args[0], Integer.parseInt(args[1]));
		if (!conn.initialLogin(null, LOGIN, Password.getMD5hashPassword("changeme"), "127.0.0.1", null, null)) {
			Log.error("login failed");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("L-Store");
				frame.getContentPane().add(new JScrollPane(new XML2TreeTest(conn).tree));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(400, 600);
				frame.setVisible(true);
			}
		});
	}
}
