/*
 * Reacts to a rating filter button. It takes the rating stored in the button's user data, updates
 * the FilterPanel to that rating, then replaces the photograph list held by ModelLocator with
 * DBHelper's results for that rating. In folder navigation mode the query runs on the selected
 * folder, otherwise on the selected catalog, and a rating of 0 or -1 loads every photograph with
 * no filter. Each button keeps its own last applied rating under PREVIOUS_RATING_VALUE, so
 * pressing it again clears the filter.
 */
package com.daldanex.ui;

import com.daldanex.db.DBHelper;
import com.daldanex.model.ModelLocator;
import com.daldanex.model.Photograph;
import com.daldanex.ui.component.FilterPanel;

import java.net.URL;
import java.util.List;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;

public class FilterButtonListener implements ButtonPressListener{
	URL resource = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/green_star.png");
	URL unselected = MainWindow.class.getClassLoader().getResource("com/daldanex/ui/white_star.png");

	private FilterPanel buttonPanel;
	
	public FilterButtonListener(FilterPanel ratingPanel){
		buttonPanel = ratingPanel;
	}
	public void buttonPressed(Button button) {

		try {
       		Integer buttonUserData = (Integer)button.getUserData().get("RATING_VALUE");
       		
       		Integer previousRating = (Integer)button.getUserData().get("PREVIOUS_RATING_VALUE");
       		// Toggle trace for a button with RATING_VALUE 3: the first press stores 3 and filters
       		// on 3; the second press finds 3, stores 0 and shows all; the third press finds 0,
       		// stores 3 and filters on 3 again.
       		if(previousRating == null){
       			button.getUserData().put("PREVIOUS_RATING_VALUE", buttonUserData);
       		}else if(previousRating == buttonUserData){
       			button.getUserData().put("PREVIOUS_RATING_VALUE", 0);
       			buttonUserData = 0;
       		}else{
       			button.getUserData().put("PREVIOUS_RATING_VALUE", buttonUserData);
       		}
       		
               buttonPanel.changeRating(buttonUserData);
               
                getRatedImagesOnly(buttonUserData);
        }catch(Exception e){
                e.printStackTrace();
        }

		
	}
	/**
	 * Get all the images based on the rating selected
	 * @param buttonUserData
	 */
	private void getRatedImagesOnly(Integer buttonUserData){
        if(ModelLocator.getInstance().getNavigationMode().equals(ModelLocator.ModeFlag.NavigationMode.FOLDER)){
        		getRatedImagesForFolder(buttonUserData);
        }
        else {
        	// 0 and -1 both mean no rating filter.
        	if(buttonUserData == 0 || buttonUserData == -1){
        		List<Photograph> allPhotographs = DBHelper.getInstance().getAllPhotographsOfCatalog(ModelLocator.getInstance().getCurrentlySelectedCatalog().getCatalogId());
        		ModelLocator.getInstance().setAllPhotographsOfFolder(allPhotographs);
        	}else{
		        List<Photograph> ratedPhotographs = DBHelper.getInstance().selectAllImagesForCatalogWithRating(ModelLocator.getInstance().getCurrentlySelectedCatalog().getCatalogId(), buttonUserData);
		        ModelLocator.getInstance().setAllPhotographsOfFolder(ratedPhotographs);
        	}
        }
	}
	/**
	 * Get the images of the currently selected folder based on the rating selected.
	 * @param buttonUserData
	 */
	public static void getRatedImagesForFolder(Integer buttonUserData){
		if(buttonUserData == 0 || buttonUserData == -1){
			List<Photograph> allPhotographs = DBHelper.getInstance().getAllPhotographsOfFolder(ModelLocator.getInstance().getCurrentlySelectedFolder().getFolderId());
			ModelLocator.getInstance().setAllPhotographsOfFolder(allPhotographs);
		}else{
			List<Photograph> ratedPhotographs = DBHelper.getInstance().selectAllImagesForFolderWithRating(ModelLocator.getInstance().getCurrentlySelectedFolder().getFolderId(), buttonUserData);
			ModelLocator.getInstance().setAllPhotographsOfFolder(ratedPhotographs);
		}
	}

}
