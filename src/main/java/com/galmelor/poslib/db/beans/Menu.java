/*
 * Represents a row of the menus table and provides static lookups that pick active, non-template
 * menus by language. getMenuByLanguage returns one menu for a locale and falls back to a menu with
 * no language. getMenusByIds filters on the app's e-menu language plus an optional list of ids,
 * and getMenuIds reduces that result to id strings. Every lookup orders by available_from
 * ascending. Instance persistence is handed to the generated MenuTableWelroRia helper, with SQL
 * errors logged.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.MenuTableWelroRia;

@SuppressWarnings("unused")
@WelroRiaTable(superClass = "AbstractBean", tableName = "menus")
public class Menu extends AbstractBean implements WelroRiaInterface {

    public String name;

    public String defaultForLanguage;

    /**
     * Returned by isDefault; unlike publicMenu this is a primitive and cannot be null.
     */
    public boolean defaultMenu;

    public String availableFrom;

    public boolean template;

    public Boolean publicMenu;

    public static Menu getMenuByLanguage(Locale locale){
        // The doubled percent signs act as LIKE wildcards, so a menu matches when its
        // default_for_language contains the language code anywhere, such as en within a list of
        // several codes. Among matches, the earliest available_from wins.
        Menu menu = MenuTableWelroRia.getFirst("template = 0 AND active = 1 AND default_for_language LIKE '%%" + locale.getLanguage() + "%%'", "available_from ASC");
        if(menu != null){
            return menu;
        } else {
            // With no language match, it falls back to the earliest active menu that has no
            // language set. The result is null when no such menu exists either.
            return MenuTableWelroRia.getFirst("template = 0 AND active = 1 AND default_for_language IS NULL", "available_from ASC");
        }
    }

    public static List<String> getMenuIds(List<String> menuIds, POSlibApp app){
        // Only ids of menus that pass getMenusByIds's filters are kept, so the result can be
        // shorter than the input. A null or empty input yields every active, language-matching
        // menu.
        List<String> ids = new ArrayList<>();
        for(Menu menu: getMenusByIds(menuIds, app)){
            ids.add(menu.getId().toString());
        }
        return ids;
    }


    public static List<Menu> getMenusByIds(List<String> menuIds, POSlibApp app){
        StringBuilder sb = new StringBuilder();
        sb.append("template = 0 AND active = 1");
        // Menus with no language always pass; the others must contain the e-menu language chosen
        // for the app's locale.
        sb.append(" AND (").append("default_for_language").append(" IS NULL OR ").append("default_for_language").append(" LIKE '%%").append(PBLPreferencesUtils.getEmenuLanguage(PBLUtils.getLocaleString(app))).append("%%')");
        // With a null or empty list no id clause is added, so the query is not narrowed by id.
        if(menuIds != null && !menuIds.isEmpty()) {
            sb.append(" AND (");
            Iterator<String> itr = menuIds.iterator();
            // Ids are joined with OR inside one bracket, so the list [a, b] adds AND (id='a' OR
            // id='b').
            while (itr.hasNext()) {
                String menuId = itr.next();
                // quotes are doubled so an id cannot break out of the SQL literal
                sb.append("id").append("='").append(menuId == null ? null : menuId.replace("'", "''")).append("'");
                if (itr.hasNext()) {
                    sb.append(" OR ");
                }
            }
            sb.append(")");
        }
        return MenuTableWelroRia.getFull(sb.toString(), "available_from ASC", 0, 0);
    }

    public String getAvailableFrom() {
        return availableFrom;
    }

    public String getDefaultForLanguage() {
        return defaultForLanguage;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MenuTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MenuTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public boolean isDefault() {
        return defaultMenu;
    }

    public boolean isPublicMenu() {
        // A null flag counts as not public.
        return publicMenu == null ? false : publicMenu;
    }

    public boolean isTemplate() {
        return template;
    }

    @Override
    public void persist() {
        try {
            MenuTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(Menu.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        MenuTableWelroRia.refresh(this);
    }

    public void setAvailableFrom(String availableFrom) {
        this.availableFrom = availableFrom;
    }

    public void setDefault(boolean defaultMenu) {
        this.defaultMenu = defaultMenu;
    }

    public void setDefaultForLanguage(String defaultForLanguage) {
        this.defaultForLanguage = defaultForLanguage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublicMenu(Boolean publicMenu) {
        this.publicMenu = publicMenu;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            MenuTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException ex) {
            Log.e(Menu.class.getSimpleName(), ex.toString(), ex);
        }
    }

    public Menu(UUID id) {
        this.id = id;
    }

    public Menu() {
    }
}
