/*
 * A focusable popup whose content is a ListView of navigation menu entries; ArrayAdapter shows
 * each entry through its toString in a single-line row.
 */
package com.galdaria.webapp.views;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdaria.webapp.modes.NavMenuConfig;

import java.util.List;

public class ActionMenuPopuWindow extends PopupWindow {
    private final ListView listView;

    public ActionMenuPopuWindow(Context context, List<NavMenuConfig.NavigtionMenu> menus) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, menus));
        setContentView(listView);
        setFocusable(true);
    }

    /**
     * Rows ignore clicks until a listener is set here; the position it receives is the entry's
     * index in the menus list.
     */
    public void onEventCallback(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
