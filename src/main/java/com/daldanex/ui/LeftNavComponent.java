/*
 * Hooks the left tab pane of MainWindow so that switching tabs reloads the photograph list in
 * ModelLocator: tab 0 loads every photograph of the first catalog DBHelper returns, and tab 1
 * those of the first imported folder. initialize() reads mainWindow.leftTabPane, so it must be
 * called once that pane exists; each call adds another listener.
 */
package com.daldanex.ui;

import com.daldanex.db.DBHelper;
import com.daldanex.model.Catalog;
import com.daldanex.model.Folder;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;

import java.util.List;

import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneSelectionListener;

public class LeftNavComponent {

	private MainWindow mainWindow;
	
	public LeftNavComponent(MainWindow mainWindow){
		this.mainWindow = mainWindow;
	}
	
	public void initialize(){
        mainWindow.leftTabPane.getTabPaneSelectionListeners().add(new TabPaneSelectionListener(){

			// Every tab change is approved by this listener.
			public Vote previewSelectedIndexChange(TabPane tabPane, int selectedIndex) {
				return Vote.APPROVE;
			}

			public void selectedIndexChangeVetoed(TabPane tabPane, Vote reason) {
				
				
			}

			/**
			 * Load according to where the user clicked in the tab pane.
			 * 
			 */
			public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex) {
				int i = tabPane.getSelectedIndex();
				
				switch(i){
					case 0: {
						List<Catalog> allCatalogs = DBHelper.getInstance().getAllCatalogs();
						// With no catalogs, or in case 1 no folders, the current list stays as it
						// was; other tab indices do nothing.
						if(!allCatalogs.isEmpty()){
							Long catalogId = allCatalogs.get(0).getCatalogId();
							List<Photograph> allPhotographs = DBHelper.getInstance().getAllPhotographsOfCatalog(catalogId);
							ModelLocator.getInstance().setAllPhotographsOfFolder(allPhotographs);
						}
						break;
					}
					case 1: {
						List<Folder> folderList = DBHelper.getInstance().getallImportedFolders();
						if(!folderList.isEmpty()){
							Folder child = folderList.get(0);
							List<Photograph> allPhotographs = DBHelper.getInstance().getAllPhotographsOfFolder(child.getFolderId());
							ModelLocator.getInstance().setAllPhotographsOfFolder(allPhotographs);
						}
						break;
					}
				
				}
			}
        });
	}
}
