package com.galdaria.webapp.modes;

import java.util.List;

/**
 * Parsed from the nav_menu_config string resource; each entry's id picks the action in
 * WebFragment.onItemClick.
 */
public class NavMenuConfig {
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        /**
         * Returns the title, so adapters that display entries through toString show the title.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
