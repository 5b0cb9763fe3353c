/*
 * Keeps saved places and routes in one ordered list, capped at MAX_HISTORY_SIZE entries, where the
 * add methods put a HOME place at index 0 and a WORK place right after it. Each add can first drop
 * a matching entry, found through SavedItem.isSameItem rather than equals. It then inserts at the
 * chosen slot and moves any displaced home or work place to the end with type NONE. Finally it
 * trims the entry at index MAX_HISTORY_SIZE.
 */
package com.drarenor.traveller.main.saved;

import java.util.ArrayList;

public class SavedObjectList extends ArrayList<SavedItem> {
  /**
   * Length cap; every add path removes the element at this index after inserting.
   */
  private int MAX_HISTORY_SIZE = 32;

  private boolean isPlaceOfType(SavedItem item, PlaceType filter) {
    SavedPlace place = item.getPlace();
    return place != null && place.getPlaceType() == filter;
  }

  private boolean containsItem(SavedItem item) {
    for(int i = 0; i<size(); i++) {
      if (SavedItem.isSameItem(this.get(i), item)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Removes only the first entry that matches, then stops.
   */
  private int removeExisting(SavedItem item) {
    int removed_count = 0;
    for (int i=0; i<this.size(); i++) {
      if (SavedItem.isSameItem(this.get(i), item)) {
        this.removeAt(i);
        return removed_count;
      }
    }
    return removed_count;
  }

  public SavedObjectList addFirstItem(SavedItem item, boolean primaryLocationSelected) {
    if (!primaryLocationSelected) {
      removeExisting(item);
    }

    // A home already at the head is demoted and sent to the end, so the new item alone holds index
    // 0; e.g. [HomeA, X] plus HomeB gives [HomeB, X, A].
    if (size() > 0 && isPlaceOfType(this.get(0), PlaceType.HOME)) {
      this.get(0).getPlace().setPlaceType(PlaceType.NONE);
      this.add(this.remove(0));
    }
    this.add(0, item);

    // One insert adds at most one element, so dropping index 32 brings a list of 33 back to 32.
    if (this.size() > MAX_HISTORY_SIZE) {
      this.removeAt(MAX_HISTORY_SIZE);
    }

    return this;
  }
  
  public void addAfterHomeAndWork(SavedItem item) {
    if (containsItem(item)) {
      return;
    }
    int removed_count = removeExisting(item);
    int max_index = 0;
    
    // Counts HOME or WORK places among the first two entries, giving an insert index of 0, 1 or 2;
    // e.g. [Home, Work, X] puts the item at index 2.
    for (int i=0; i<=1; i++) {
      if (this.size() > i && this.get(i).getObjectType() == 0) {
        if ((this.get(i).getPlace().getPlaceType() == PlaceType.HOME) || (this.get(i).getPlace().getPlaceType() == PlaceType.WORK)) {
          max_index++;  
        }
      }
      
    }
    this.add(max_index+removed_count, item);
    if (this.size() > MAX_HISTORY_SIZE) {
      this.removeAt(MAX_HISTORY_SIZE);
    }
  }

  public SavedObjectList addSecondItem(SavedItem item, boolean primaryLocationSelected) {
    if (!primaryLocationSelected) {
      removeExisting(item);
    }
    // With home first, the item goes second and an existing work place is moved to history.
    if (this.size() > 1 && isPlaceOfType(this.get(0), PlaceType.HOME)) {
      if (this.get(1) != null && isPlaceOfType(this.get(1), PlaceType.WORK)) {
        this.get(1).getPlace().setPlaceType(PlaceType.NONE);
        this.add(this.remove(1));
      }
      this.add(1, item);
      // Home is the only item, so the item goes right after it.
    } else if (this.size() > 0 && isPlaceOfType(this.get(0), PlaceType.HOME)) {
      this.add(1, item);
      // A work place in first position is moved to history and the item takes its place.
    } else if (this.size() > 0 && isPlaceOfType(this.get(0), PlaceType.WORK)) {
      this.get(0).getPlace().setPlaceType(PlaceType.NONE);
      this.add(this.remove(0));
      this.add(0, item);
    } else {
      this.add(0, item);
    }

    if (this.size() > MAX_HISTORY_SIZE) {
      this.removeAt(MAX_HISTORY_SIZE);
    }

    return this;
  }

  /**
   * Indexes at or past the end are ignored instead of reaching ArrayList.remove.
   */
  public void removeAt(int index) {
    if (index < this.size()) {
      this.remove(index);
    }
  }
}
