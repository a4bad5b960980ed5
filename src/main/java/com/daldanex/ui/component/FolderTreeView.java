/*
 * Lists the model's folders as one flat level of tree nodes, each labelled with the folder's path
 * and carrying the Folder as user data. Choosing a node makes its folder the model's current one.
 * populateFolders runs only when an ALL_FOLDER_CHANGED event arrives, so the tree stays empty
 * until the first one, and initialize must have run to register for it.
 */
package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.ui.MainWindow;
import com.daldanex.ui.OPMKeyHandler;
import com.daldanex.ui.UIComponent;

import java.net.URL;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.Map;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewSelectionListener;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

/**
 * A component which shows the list of all imported folders.
 */
public class FolderTreeView extends TreeView implements UIComponent {
	/**
	 * Resolved once; the image itself is loaded again for each node.
	 */
	final URL nodeResource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/folder.png");

	public void initialize(Map<String, Object> namespace, URL location, Resources resources, MainWindow mainWindow) {
		// updates the currently selected folder on tree selection
		getTreeViewSelectionListeners().add(new TreeViewSelectionListener.Adapter() {
			public void selectedPathsChanged(TreeView treeView, Sequence<Sequence.Tree.Path> previousSelectedPaths) {
				// the selection is empty when the tree data is replaced
				TreeNode selectedNode = (TreeNode) treeView.getSelectedNode();
				// With no node chosen, the model keeps its current folder.
				if (selectedNode != null) {
					ModelLocator.getInstance().setCurrentlySelectedFolder((Folder) selectedNode.getUserData());
				}
			}
		});
		getComponentKeyListeners().add(new OPMKeyHandler());

		// the folder list is loaded and changed by background tasks too
		EventManager.getInstance().listenToEventType(EventType.ALL_FOLDER_CHANGED, new EventHandler() {
			public void handle(ApplicationEvent event) {
				// The rebuild runs later on the UI thread, after the publisher's call has
				// returned.
				ApplicationContext.queueCallback(new Runnable() {
					public void run() {
						populateFolders();
					}
				});
			}
		});
	}

	private void populateFolders() {
		ArrayList<TreeNode> treeData = new ArrayList<TreeNode>();
		for (Folder folder : ModelLocator.getInstance().getAllFolders()) {
			// A folder whose node cannot be made is left out, with its stack trace printed; the
			// other folders still appear.
			try {
				TreeNode node = new TreeNode(Image.load(nodeResource), folder.getLocalPath());
				node.setUserData(folder);
				treeData.add(node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setTreeData(treeData);
	}
}
