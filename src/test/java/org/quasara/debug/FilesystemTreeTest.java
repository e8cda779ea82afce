/*
 * Builds /d holding a subfolder and an exnode on a fresh lserver, then checks the XML2TreeTest
 * tree. The root level lists d, but d's node stays empty until refresh(node) reads its children
 * from the server. A later refresh also picks up an entry made after the tree was built.
 */
package org.quasara.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;
import org.quasara.lserver.LserverFixture;

/**
 * The XML2TreeTest tree, without a window: folders listed on the first refresh and again after
 * an entry was added.
 */
public class FilesystemTreeTest {
	/**
	 * Gives one name per child, with a slash after folders. The names are sorted, so the
	 * assertions do not depend on the order the tree holds its children in.
	 */
	private static List<String> children(DefaultMutableTreeNode node) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNodeData data = (TreeNodeData) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
			names.add(data.getFilename() + (data.isDir() ? "/" : ""));
		}
		names.sort(null);
		return names;
	}

	@Test
	public void listsFoldersAndRefreshes() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String root = LserverFixture.ROOT;
		assertTrue(f.api.mkDir("/", "d", root));
		assertTrue(f.api.mkDir("/d", "sub", root));
		assertTrue(f.api.putExnode("/d", "x", "<exnode/>", root));

		XML2TreeTest app = new XML2TreeTest(f.api);
		DefaultMutableTreeNode top = (DefaultMutableTreeNode) app.tree.getModel().getRoot();
		assertEquals(List.of("d/"), children(top));
		DefaultMutableTreeNode d = (DefaultMutableTreeNode) top.getChildAt(0);
		// d is not filled when the tree is built; only the refresh below lists sub and x.
		assertEquals(List.of(), children(d));
		app.refresh(d);
		assertEquals(List.of("sub/", "x"), children(d));

		// new is made on the server after sub was last listed, so only a second refresh of sub can
		// show it.
		assertTrue(f.api.mkDir("/d/sub", "new", root));
		DefaultMutableTreeNode sub = (DefaultMutableTreeNode) d.getChildAt(0);
		// The test assumes nothing about child order in the tree, so it picks the sub node by its
		// name.
		if (!sub.toString().equals("sub"))
			sub = (DefaultMutableTreeNode) d.getChildAt(1);
		app.refresh(sub);
		assertEquals(List.of("new/"), children(sub));
	}
}
