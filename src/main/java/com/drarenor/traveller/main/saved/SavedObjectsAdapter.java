/*
 * Feeds a SavedObjectList to an Android list view, inflating one row per entry. A route row shows
 * its alias or its start and end names. A place row shows a home, work or plain icon with its
 * title and subtitle. Each row's edit button opens a dialog for that position: the place dialog
 * deletes the place or sets it to home, work, custom name or no label, while the route dialog
 * renames or deletes the route. After a change the dialogs save the whole list through AppStorage
 * and call notifyDataSetChanged so the rows are rebuilt with fresh positions.
 */
package com.drarenor.traveller.main.saved;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.Analytics;
import com.drarenor.traveller.main.R;
import com.drarenor.traveller.main.RoutePlannerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedObjectsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference, so the dialogs' removals, reorders and renames change
     * that same list.
     */
    private SavedObjectList savedObjects;

    public SavedObjectsAdapter(Context context, SavedObjectList listObjects) {
        mContext = context;
        savedObjects = listObjects;
    }

    /**
     * The index is fixed when the row is built; rows are rebuilt after each change, so new
     * listeners get the new positions.
     */
    private View.OnClickListener editPlaceListener(final int index) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPlaceDialog(index);
            }
        };
    }

    private View.OnClickListener editRouteListener(final int index) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRouteDialog(index);
            }
        };
    }

    /**
     * The entry at index must hold a place. The radio group starts on the place's current type,
     * and the name box can be edited only while the custom option is chosen.
     */
    private void showPlaceDialog(final int index) {
        View edit_place_dialog = View.inflate(mContext, R.layout.edit_place_dialog, null);
        final EditText customNameText = (EditText) edit_place_dialog.findViewById(R.id.customNameText);
        ImageView closeButton = (ImageView) edit_place_dialog.findViewById(R.id.closeButton);
        Button deleteButton = (Button) edit_place_dialog.findViewById(R.id.deleteButton);
        deleteButton.setBackgroundResource(R.drawable.red_button_background);
        Button doneButton = (Button) edit_place_dialog.findViewById(R.id.doneButton);
        doneButton.setBackgroundResource(R.drawable.blue_button_background);
        final RadioGroup radioGroup_placeNameOptions = (RadioGroup) edit_place_dialog.findViewById(R.id.placeNameOptions);
        // Edits go to this SavedPlace object itself, so the list entry that holds it changes
        // without being replaced.
        final SavedPlace savedPlace = savedObjects.get(index).getPlace();
        String defaultName = savedPlace.getName();

        // Only a custom place starts with its alias in the box; every other type starts with its
        // name.
        if (savedPlace.getPlaceType() == PlaceType.CUSTOM) {
            customNameText.setEnabled(true);
            radioGroup_placeNameOptions.check(R.id.setCustomNameOption);
            defaultName = savedPlace.getTitle(mContext);
        } else if (savedPlace.getPlaceType() == PlaceType.HOME) {
            radioGroup_placeNameOptions.check(R.id.setAsHomeOption);
            customNameText.setEnabled(false);
        } else if (savedPlace.getPlaceType() == PlaceType.WORK) {
            radioGroup_placeNameOptions.check(R.id.setAsWorkOption);
            customNameText.setEnabled(false);
        } else if (savedPlace.getPlaceType() == PlaceType.NONE) {
            radioGroup_placeNameOptions.check(R.id.setNoneOption);
            customNameText.setEnabled(false);
        }

        customNameText.setText(defaultName);

        // When anywhere in the radiogroup is changed, determine which one is selected and deal with it.
        radioGroup_placeNameOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switching options re-enables the box only for custom, and refills an empty box
                // with the place name.
                customNameText.setEnabled(checkedId == R.id.setCustomNameOption);
                if (customNameText.getText().length() == 0) {
                    customNameText.setText(savedPlace.getName());
                }
            }
        });


        // The dialog is built without a title bar; the layout's own close button cancels it
        // without saving.
        final Dialog alert_dialog = new Dialog(mContext);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(edit_place_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.cancel();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by position, so the index must still point at the entry this dialog was
                // opened for; the list is saved before the rows are refreshed.
                savedObjects.remove(index);
                AppStorage.saveSavedObjects(mContext, savedObjects);
                alert_dialog.dismiss();
                notifyDataSetChanged();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioGroup_placeNameOptions.getCheckedRadioButtonId() == R.id.setCustomNameOption) {
                    if (savedPlace.getPlaceType() == PlaceType.HOME) {
                        // A home place that gets a custom name is first moved to the end so that
                        // it gives up index 0.
                        savedObjects.add(savedObjects.remove(index));
                    }
                    // Deal with the case in which the customNameText field is blank.
                    if (customNameText.getText().toString().trim().length() <= 0) {
                        savedPlace.setPlaceType(PlaceType.NONE);
                    } else {
                        savedPlace.setAlias(customNameText.getText().toString().trim());
                        savedPlace.setPlaceType(PlaceType.CUSTOM);
                    }
                } else if (radioGroup_placeNameOptions.getCheckedRadioButtonId() == R.id.setAsHomeOption) {
                    // The same place object is wrapped in a new SavedItem. Passing false makes
                    // addFirstItem remove the old entry and insert it at index 0. For example,
                    // with [X, P, Y], choosing home for P gives [P, X, Y].
                    savedPlace.setAlias(mContext.getString(R.string.home));
                    savedPlace.setPlaceType(PlaceType.HOME);
                    savedObjects.addFirstItem(SavedItem.ofPlace(savedPlace), false);
                } else if (radioGroup_placeNameOptions.getCheckedRadioButtonId() == R.id.setAsWorkOption) {
                    savedPlace.setAlias(mContext.getString(R.string.work));
                    savedPlace.setPlaceType(PlaceType.WORK);
                    // addSecondItem removes the old entry and puts it after a home head, or at
                    // index 0 if there is none, demoting any work place it displaces.
                    savedObjects.addSecondItem(SavedItem.ofPlace(savedPlace), false);
                } else if (radioGroup_placeNameOptions.getCheckedRadioButtonId() == R.id.setNoneOption) {
                    if (savedPlace.getPlaceType() == PlaceType.HOME) {
                        // A former home goes to the end before losing its label, as addFirstItem
                        // does with a replaced home; a work place set to none stays where it is.
                        savedObjects.add(savedObjects.remove(index));
                    }
                    savedPlace.setAlias("");
                    savedPlace.setPlaceType(PlaceType.NONE);
                }
                final JSONObject properties = new JSONObject();
                // Any JSONException is ignored here.
                try {
                    properties.put("PlaceType", savedPlace.getPlaceType());
                } catch (JSONException e) {
                }
                RoutePlannerActivity.updateLocationFields();
                try {
                    // Failures from analytics are swallowed so they cannot stop the dialog from
                    // closing and the list from being saved.
                    Analytics.trackEditPlaceNameCompleted();
                } catch (Exception e) {}
                alert_dialog.dismiss();
                notifyDataSetChanged();
                AppStorage.saveSavedObjects(mContext, savedObjects);
            }
        });

        ImageView clearCustomTextButton = (ImageView) edit_place_dialog.findViewById(R.id.clearCustomTextButton);
        clearCustomTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting custom first lets the change listener run before the box is cleared,
                // so the box ends up empty rather than refilled with the name.
                radioGroup_placeNameOptions.check(R.id.setCustomNameOption);
                customNameText.setText("");
            }
        });
        alert_dialog.show();
    }

    /**
     * The entry at index must hold a route; the box starts with the route's current alias.
     */
    private void showRouteDialog(final int index) {
        String route_alias = savedObjects.get(index).getRoute().getAlias();
        View edit_route_dialog = View.inflate(mContext, R.layout.edit_route_dialog, null);

        final Dialog alert_dialog = new Dialog(mContext);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(edit_route_dialog);

        final EditText customName = (EditText) edit_route_dialog.findViewById(R.id.customNameText);
        customName.setText(route_alias);
        ImageView closeButton = (ImageView) edit_route_dialog.findViewById(R.id.closeButton);
        ImageView clearButton = (ImageView) edit_route_dialog.findViewById(R.id.clearCustomTextButton);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customName.setText("");

            }
        });
        Button deleteButton = (Button) edit_route_dialog.findViewById(R.id.deleteButton);
        deleteButton.setBackgroundResource(R.drawable.red_button_background);
        Button doneButton = (Button) edit_route_dialog.findViewById(R.id.doneButton);
        doneButton.setBackgroundResource(R.drawable.blue_button_background);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SavedObjectList saved_obj_list = savedObjects;
                // The trimmed text is stored even when empty, and an empty alias makes the row
                // fall back to the start and end place names.
                saved_obj_list.get(index).getRoute().setAlias(customName.getText().toString().trim());
                try {
                    Analytics.trackEditRouteNameCompleted();
                } catch (Exception e) {}
                alert_dialog.dismiss();
                notifyDataSetChanged();
                AppStorage.saveSavedObjects(mContext, saved_obj_list);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes by position and saves at once, like the place dialog's delete.
                savedObjects.remove(index);
                AppStorage.saveSavedObjects(mContext, savedObjects);
                alert_dialog.dismiss();
                notifyDataSetChanged();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert_dialog.cancel();

            }
        });
        alert_dialog.show();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return savedObjects != null ? savedObjects.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return savedObjects.get(index);
    }

    @Override
    public long getItemId(int index) {

        // Every row reports id 0, so nothing can tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        // The recycled view argument is never reused; each call inflates a new row, so its edit
        // listener always holds the current index.
        SavedItem savedObject = savedObjects.get(index);
        View item;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // An entry without a place is treated as a route, so its route and both route places must
        // be set.
        if (savedObject.getPlace() == null) {
            SavedRoute route = savedObject.getRoute();
            item = inflater.inflate(R.layout.saved_route_list_item, null);
            item.findViewById(R.id.edit_saved_item).setOnClickListener(
                    editRouteListener(index));
            TextView firstLine = (TextView) item.findViewById(R.id.startPlaceName);
            TextView toText = (TextView) item.findViewById(R.id.toText);
            TextView secondLine = (TextView) item.findViewById(R.id.endPlaceName);
            // A null or empty alias shows both place names joined by the "to" text; otherwise only
            // the alias is shown and the "to" text is hidden.
            if (route.getAlias() == null || route.getAlias().isEmpty()) {
                firstLine.setText(route.getStartPlace().getName());
                secondLine.setText(route.getEndPlace().getName());
                toText.setVisibility(View.VISIBLE);

            } else {
                firstLine.setText(route.getAlias());
                toText.setVisibility(View.GONE);
            }
        } else {
            SavedPlace place = savedObject.getPlace();
            item = inflater.inflate(R.layout.saved_place_list_item, null);
            ImageView itemIcon = (ImageView) item.findViewById(R.id.savedItemIcon);
            // Home and work places get their own icons; custom and unlabelled places share the
            // plain place icon.
            if (place.getPlaceType() == PlaceType.HOME) {
                itemIcon.setImageResource(R.drawable.home_icon_orange);
            } else if (place.getPlaceType() == PlaceType.WORK) {
                itemIcon.setImageResource(R.drawable.work_icon_orange);
            } else {
                itemIcon.setImageResource(R.drawable.place_icon);
            }
            item.findViewById(R.id.edit_saved_item).setOnClickListener(
                    editPlaceListener(index));
            TextView title = (TextView) item.findViewById(R.id.title);
            TextView subtitle = (TextView) item.findViewById(R.id.subTitle);

            // Title and subtitle both depend on the place type; see SavedPlace.getTitle and
            // getSubtitle.
            title.setText(place.getTitle(mContext));
            subtitle.setText(place.getSubtitle());
        }
        return item;
    }

    /**
     * Lets callers rebuild the rows after they change the shared list themselves.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
