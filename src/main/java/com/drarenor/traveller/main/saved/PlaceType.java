package com.drarenor.traveller.main.saved;

// Defines the supported place types associated with the SavedPlace object.
public enum PlaceType {
  /**
   * New places start as none.
   */
  NONE,
  HOME,
  WORK,
  CUSTOM
}
