/*
 * Holds one saved location: name, address, optional place id, coordinates, a PlaceType label and a
 * user alias. The type decides the displayed text. getTitle and getLabel give the localized home
 * or work string, the alias for custom places, or the name. getSubtitle puts the name before the
 * address for any labelled place. isSamePlace matches by place id when both places have one, and
 * isComplete requires a name or address plus coordinates or a place id.
 */
package com.drarenor.traveller.main.saved;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.drarenor.traveller.main.R;

import java.util.Objects;

public class SavedPlace {
    private PlaceType savedPlaceType;
    private String name, address, placeId, alias;
    private LatLng geoCoordinate;

    /**
     * New places start with an empty name, alias and address and type NONE; placeId and
     * geoCoordinate stay null.
     */
    public SavedPlace() {
        super();
        name = "";
        alias = "";
        address = "";
        savedPlaceType = PlaceType.NONE;
    }

    public static SavedPlace createSavedPlace(String pName, String pAddress, String pPlaceId, LatLng pCoordinate) {
        SavedPlace newSavedPlace = new SavedPlace();
        newSavedPlace.setName(pName);
        newSavedPlace.setAddress(pAddress);
        newSavedPlace.setPlaceId(pPlaceId);
        newSavedPlace.setGeoCoordinate(pCoordinate);
        return newSavedPlace;
    }

    /**
     * The fallback compares subtitles, which depend on type: a place named "Cafe" at "Main St"
     * gives "Main St" as NONE but "Cafe, Main St" as HOME, so these two don't match. Both places
     * must be non-null.
     */
    public static boolean isSamePlace(SavedPlace placeA, SavedPlace placeB) {
        if ((placeA.getPlaceId() != null) && (!placeA.getPlaceId().isEmpty()) &&
                (placeB.getPlaceId() != null) && (!placeB.getPlaceId().isEmpty())) {
            return (placeA.getPlaceId().equals(placeB.getPlaceId()));
        } else {
            return (placeA.getName().equals(placeB.getName()) && Objects.equals(placeA.getSubtitle(), placeB.getSubtitle()));
        }
    }

    /**
     * A place with only a name and coordinates is complete; a place with only a name and no
     * coordinates or place id is not.
     */
    public static boolean isComplete(SavedPlace place) {
        if (place == null) {
            return false;
        }
        if ((place.name == null || place.name.isEmpty()) && (place.address == null || place.address.isEmpty())) {
            return false;
        }
        if (place.geoCoordinate != null) {
            return true;
        }
        return (place.placeId != null && !place.placeId.isEmpty());
    }

    public String getSubtitle() {
        String result;
        if (savedPlaceType == PlaceType.NONE) {
            result = address;
        } else {
            // A null address is replaced by an empty string in the field itself, so this getter
            // can change the place.
            if (address == null) address = "";
            result = getName() + ", " + address;
        }
        return result;
    }

    public String getTitle(Context context) {
        String result = "";
        if (savedPlaceType == PlaceType.HOME) {
            result = context.getString(R.string.home);
        } else if (savedPlaceType == PlaceType.WORK) {
            result = context.getString(R.string.work);
        } else if (savedPlaceType == PlaceType.CUSTOM) {
            result = alias;
        } else {
            result = getName();
        }
        return result;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getGeoCoordinate() {
        return geoCoordinate;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public PlaceType getPlaceType() {
        return savedPlaceType;
    }

    /**
     * Same as getTitle except that an unlabelled place shows its name and address joined by a
     * comma.
     */
    public String getLabel(Context context) {
        String result = "";
        if (savedPlaceType == PlaceType.HOME) {
            result = context.getString(R.string.home);
        } else if (savedPlaceType == PlaceType.WORK) {
            result = context.getString(R.string.work);
        } else if (savedPlaceType == PlaceType.CUSTOM) {
            result = alias;
        } else {
            result = getName() + ", " + address;
        }
        return result;
    }

    public void setAddress(String pAddress) {
        address = pAddress;
    }

    public void setAlias(String pAlias) {
        alias = pAlias;
    }

    public void setGeoCoordinate(LatLng pCoordinate) {
        geoCoordinate = pCoordinate;
    }

    public void setName(String pName) {
        name = pName;
    }

    public void setPlaceId(String pPlaceId) {
        placeId = pPlaceId;
    }

    public void setPlaceType(PlaceType pSavedPlaceType) {
        savedPlaceType = pSavedPlaceType;
    }

    @Override
    public String toString() {
        return String.format("SavedPlace [Name=%s, Type=%s, Alias=%s, Address=%s, Place Id=%s]", name, savedPlaceType, alias, address, placeId);
    }

}
