package com.daldanex.ui.component;

import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.Catalog;
import com.daldanex.model.ModelLocator;
import com.daldanex.ui.MainWindow;
import com.daldanex.ui.NamespaceHelper;
import com.daldanex.ui.OPMKeyHandler;
import com.daldanex.ui.UIComponent;

import java.net.URL;
import java.util.HashMap;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Map;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Resources;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneSelectionListener;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewSelectionListener;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

/**
 * A component which shows the list of all imported catalogs.
 */
public class CatalogTreeView extends TreeView implements UIComponent {
	final URL nodeResource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/folder.png");
	final URL resource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/page_white.png");
	/**
	 * Static, so every instance shares it. Keys are the raw year as a string for year branches and
	 * "year_month" for month branches, with the raw values rather than the displayed ones.
	 */
	private static HashMap<String, TreeBranch> branches = new HashMap<String, TreeBranch>();
	/**
	 * Static flag set once the INITIALIZATION_COMPLETE handler has filled the tree. Until then,
	 * catalog change and import events are ignored, so the tree is never built twice during
	 * startup.
	 */
	private static boolean initializationComplete = false;

	@BXML
	TabPane leftTabPane;

	/**
	 * Initializes the component by adding the event handlers and event listeners.
	 */
	public void initialize() {
		// updates the currently selected catalog on tree selection
		getTreeViewSelectionListeners().add(new CatalogSelectionListener());
		// add a global component handler
		getComponentKeyListeners().add(new OPMKeyHandler());

		// the catalogs are populated only when the application is fully loaded
		EventManager.getInstance().listenToEventType(EventType.INITIALIZATION_COMPLETE, new EventHandler() {
			public void handle(ApplicationEvent event) {
				List<Object> treeData = (List<Object>) getTreeData();
				// add each catalog to the list
				populateCatalogs(treeData, nodeResource, resource);
				initializationComplete = true;
			}

		});

		// the tree is rebuilt when the import completes or the catalog list is updated
		EventManager.getInstance().listenToEventType(new EventHandler() {
			public void handle(ApplicationEvent event) {
				// this listener is called in case of the import complete, catalog changed events
				// it only acts once the application is fully loaded
				if (initializationComplete) {
					List<Object> treeData = (List<Object>) getTreeData();
					// clean up the tree data
					treeData.clear();
					// The branch map is cleared together with the tree data. Otherwise lookups
					// would return branches from the old tree, and new catalogs would be attached
					// to nodes no longer shown.
					branches.clear();
					// add each catalog to the list
					populateCatalogs(treeData, nodeResource, resource);
					// set the data
					setTreeData(treeData);
					// log the new length
					System.out.println("new catalog length" + getTreeData().getLength() + treeData.getLength());
				}
			}
		}, EventType.ALL_CATALOG_CHANGED, EventType.IMPORT_COMPLETE);

	}

	/**
	 * Populates all the catalogs provided by the model.
	 */
	void populateCatalogs(List<Object> treeData, URL nodeResource, URL resource) {
		java.util.List<Catalog> allCatalogs = ModelLocator.getInstance().getAllCatalogs();
		System.out.println("Model catalog " + allCatalogs.size());
		// A catalog whose icon fails to load is skipped with a stack trace; the remaining catalogs
		// are still added.
		for (Catalog catalog : allCatalogs) {
			try {
				addCatalog(treeData, nodeResource, resource, catalog);
			} catch (TaskExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a new catalog to the TreeView. A hash map is used to keep track of each year and month branch to optimize the lookup time. The tree is built with catalog year as parent node, catalog month as second node and individual catalog date as third level
	 * node.
	 */
	private void addCatalog(List<Object> treeData, URL nodeResource, URL resource, Catalog catalog) throws TaskExecutionException {

		// if the catalog year does not exists add a new node
		if (branches.get("" + catalog.getCatalogYear()) == null) {
			// The year is stored as an offset from 1900, so a value of 124 is displayed as "2024".
			// The map key keeps "124".
			int year = 1900 + catalog.getCatalogYear().intValue();
			TreeBranch branch = new TreeBranch(Image.load(nodeResource), "" + (year));
			treeData.add(branch);
			System.out.println("Adding a new catalog year " + (year));
			branches.put("" + catalog.getCatalogYear(), branch);
		}

		// if the catalog month does not exists add a new node
		if (branches.get(catalog.getCatalogYear() + "_" + catalog.getCatalogMonth()) == null) {
			// Months are zero based: 0 is JAN and 11 is DEC.
			int month = catalog.getCatalogMonth();
			TreeBranch branch = null;
			switch (month) {
			case 0:
				branch = new TreeBranch(Image.load(nodeResource), "JAN");
				break;
			case 1:
				branch = new TreeBranch(Image.load(nodeResource), "FEB");
				break;
			case 2:
				branch = new TreeBranch(Image.load(nodeResource), "MAR");
				break;
			case 3:
				branch = new TreeBranch(Image.load(nodeResource), "APR");
				break;
			case 4:
				branch = new TreeBranch(Image.load(nodeResource), "MAY");
				break;
			case 5:
				branch = new TreeBranch(Image.load(nodeResource), "JUN");
				break;
			case 6:
				branch = new TreeBranch(Image.load(nodeResource), "JUL");
				break;
			case 7:
				branch = new TreeBranch(Image.load(nodeResource), "AUG");
				break;
			case 8:
				branch = new TreeBranch(Image.load(nodeResource), "SEP");
				break;
			case 9:
				branch = new TreeBranch(Image.load(nodeResource), "OCT");
				break;
			case 10:
				branch = new TreeBranch(Image.load(nodeResource), "NOV");
				break;
			case 11:
				branch = new TreeBranch(Image.load(nodeResource), "DEC");
				break;
			}

			// The year branch is always present here, because the block above creates it first.
			branches.get("" + catalog.getCatalogYear()).add(branch);
			branches.put(catalog.getCatalogYear() + "_" + catalog.getCatalogMonth(), branch);
		}

		// now add catalog to last node
		if (resource != null) {
			TreeBranch branch = branches.get(catalog.getCatalogYear() + "_" + catalog.getCatalogMonth());
			TreeNode node = new TreeNode(Image.load(resource), "" + catalog.getCatalogDate());
			// The Catalog is kept on the leaf node so the selection listener can read it back.
			node.setUserData(catalog);
			branch.add(node);
		} else {
			TreeBranch branch = branches.get(catalog.getCatalogYear() + "_" + catalog.getCatalogMonth());
			System.out.println("adding " + catalog.getCatalogDate());
			TreeNode node = new TreeNode("" + catalog.getCatalogDate());
			node.setUserData(catalog);
			branch.add(node);
		}

	}

	public void initialize(Map<String, Object> namespace, URL location, Resources resources, MainWindow mainWindow) {
		// The namespace must be bound first, so leftTabPane is set before a listener is added to
		// it.
		NamespaceHelper.initialize(namespace, this);
		initialize();
		leftTabPane.getTabPaneSelectionListeners().add(new TabPaneSelectionListener() {

			@Override
			public Vote previewSelectedIndexChange(TabPane tabPane, int selectedIndex) {
				return Vote.APPROVE;
			}

			@Override
			public void selectedIndexChangeVetoed(TabPane tabPane, Vote reason) {

			}

			@Override
			public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex) {
				// Tab 0 holds this tree. Switching to it opens the first year and its first month
				// and selects the first catalog date. The guard keeps these index paths from
				// pointing into an empty tree.
				if (tabPane.getSelectedIndex() == 0) {
					if (!ModelLocator.getInstance().getAllCatalogs().isEmpty() && getTreeData().getLength() != 0) {
						expandBranch(new Sequence.Tree.Path(new Integer[] { 0 }));
						expandBranch(new Sequence.Tree.Path(new Integer[] { 0, 0 }));
						setSelectedPath(new Sequence.Tree.Path(new Integer[] { 0, 0, 0 }));
					}
				}
			}

		});
	}

	/**
	 * Listener to listen to the tree item selection changes.
	 */
	private final class CatalogSelectionListener implements TreeViewSelectionListener {

		public void selectedNodeChanged(TreeView treeView, Object previousSelectedNode) {
		}

		public void selectedPathAdded(TreeView treeView, Sequence.Tree.Path path) {
			// path being added to the tree selection
		}

		public void selectedPathRemoved(TreeView treeView, Sequence.Tree.Path path) {
			// path being removed from the tree selection
		}

		public void selectedPathsChanged(TreeView treeView, Sequence<Sequence.Tree.Path> previousSelectedPaths) {
			// TreeBranch is a TreeNode, so selecting a year or month also gets here. Those nodes
			// carry no user data and are skipped below.
			TreeNode selectedNode = (TreeNode) treeView.getSelectedNode();
			// the selection is empty when the tree data is cleared
			if (selectedNode == null) {
				return;
			}
			Object userData = selectedNode.getUserData();
			// Only leaf date nodes carry a Catalog.
			if (userData != null) {
				Catalog selectedCatalog = (Catalog) userData;
				ModelLocator.getInstance().setCurrentlySelectedCatalog(selectedCatalog);
			}
		}
	}

}
