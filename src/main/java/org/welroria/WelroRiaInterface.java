package org.welroria;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bean stored in a table through its generated *TableWelroRia class.
 */
public interface WelroRiaInterface {
	Object getId();

	void setId(Object id);

	void persist();

	void refresh();

	void update(WelroRiaUpdateBuilder builder);

	JSONObject getJSONObject(WelroRiaDateInferface dateInterface) throws JSONException;

	JSONArray getPushableRow(WelroRiaDateInferface dateInterface) throws JSONException;
}
