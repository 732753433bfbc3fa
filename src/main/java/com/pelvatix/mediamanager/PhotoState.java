/*
 * Keeps the albums and photo items being browsed plus one cursor into the item list, and moves
 * that cursor circularly: stepping past the last item returns to index 0, and stepping before the
 * first goes to the last. The index field is public and shared, so nextItem, prevItem, currItem
 * and getQueableIndex all work from the same position.
 */
package com.pelvatix.mediamanager;

import com.pelvatix.mediamanager.data.PhotoAlbum;
import com.pelvatix.mediamanager.data.PhotoItem;

import java.util.ArrayList;

public class PhotoState {

  public final ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();

  public final ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
  
  public int index = 0;
  
  public PhotoState(){
  }

  public PhotoItem nextItem(){
    return items.get(nextItemIndex());
  }
  
  public int nextItemIndex(){
    index++;
    if(index == items.size()) index = 0;
    return index;
  }
  
  public PhotoItem prevItem(){
    return items.get(prevItemIndex());
  }
  
  public int prevItemIndex(){
    index--;
    if(index == -1) index = items.size() - 1;
    return index;    
  }
  
  public PhotoItem currItem(){
    return items.get(index);
  }
  
  public int getCurrentIndex(){
    return index;
  }
  
  public PhotoItem getItem(int itemIndex){
    return (itemIndex < items.size() && itemIndex >= 0) ? items.get(itemIndex) : null;
  }
  
  /**
   * A shift that overshoots either end snaps to the first or last item rather than wrapping by the
   * overshoot: with 5 items and index 3, a shift of 4 gives 0, not 2.
   */
  public int getQueableIndex(int shift){
    int fixedIndex = index + shift;
    if(fixedIndex >= items.size()){
      fixedIndex = 0;
    }else if(fixedIndex < 0){
      fixedIndex = items.size() - 1;
    }
    return fixedIndex;
  }

  /**
   * Example with 10 items, index 1 and itemIndex 8: the direct distance is 7 and the wrapped
   * distance is 3, so 3 is returned.
   */
  public int getCircularDistance(int itemIndex){
    int distFirst = Math.abs(index - itemIndex);
    // distance when going around the end of the list
    int distSecond = Math.abs(items.size() - distFirst);
    return (distFirst < distSecond) ? distFirst : distSecond;
  }
    
  public void resetViewQueueFlags(){
    for(PhotoItem item : items){
      item.inViewQueue = false;
      item.cacheComplete = false;
    }
  }
}
