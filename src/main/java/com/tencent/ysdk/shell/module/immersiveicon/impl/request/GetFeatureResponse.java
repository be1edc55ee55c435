/*
 * Parses the game-menu reply into a list of FeatureItem objects. parseJson reads the common fields
 * through the base class and walks data.menu_list only when ret is 0. Each array entry becomes one
 * FeatureItem holding its description, jump URL and red-point details. Parse errors are caught at
 * the list level, so a bad entry stops the walk but the items already added are kept.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeatureResponse extends HttpResponse {

    private static final String PARAM_DATA = "data";
    private static final String PARAM_MENU_LIST = "menu_list";
    private static final String PARAM_MENU_TAG = "desc";
    private static final String PARAM_MENU_URL = "jmp_url";
    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";

    /**
     * Starts empty and grows only through parseMenuList, so it is never null and stays empty for a
     * non-zero ret or a reply without menu_list.
     */
    public List<FeatureItem> featureItems;

    public GetFeatureResponse() {
        featureItems = new ArrayList<>();
    }

    private void parseGetMenuResponseJson(SafeJSONObject response) {
        try {
            if (response.has(PARAM_DATA)) {

                SafeJSONObject data = new SafeJSONObject(response.getJSONObject(PARAM_DATA));

                if (data.has(PARAM_MENU_LIST)) {
                    // The list is read as a string and then parsed again into a JSONArray.
                    JSONArray menuArray = new JSONArray(data.getString(PARAM_MENU_LIST));
                    for (int i = 0; i < menuArray.length(); i++) {
                        JSONObject item;
                        item = menuArray.getJSONObject(i);
                        if (item != null) {
                            parseMenuList(item);
                        }
                    }
                }
            } else {
                Logger.w("YSDK IMMERSIVE ICON", response.toString());
            }
        } catch (Exception e) {
            // A JSONException from any entry ends the loop here, after the earlier entries were
            // already added.
            e.printStackTrace();
        }
    }

    /**
     * An entry with none of the known keys still adds a FeatureItem with default fields. Example:
     * {"desc":"Gift","red_point":{"has_red":1,"id":"7","last_ts":""}} sets red with icon id "7"
     * and no ts, because empty strings are skipped.
     */
    private void parseMenuList(JSONObject item) throws JSONException {
        FeatureItem featureItem = new FeatureItem();
        if (item.has(PARAM_MENU_TAG)) {
            featureItem.setDesc(item.getString(PARAM_MENU_TAG));
        }
        if (item.has(PARAM_MENU_URL)) {
            featureItem.setJmpUrl(item.getString(PARAM_MENU_URL));
        }
        if (item.has(PARAM_RED_TAG)) {
            JSONObject red = item.getJSONObject(PARAM_RED_TAG);
            if (red.has(PARAM_RED_HAS_RED)) {
                featureItem.setRed(red.getInt(PARAM_RED_HAS_RED) > 0);
            }
            // The id and timestamp are kept only when the item is red after has_red is applied,
            // and only a has_red above 0 sets it.
            if (featureItem.isRed()) {
                if (red.has(PARAM_RED_ID)) {
                    String id = red.getString(PARAM_RED_ID);
                    if (!TextUtils.isEmpty(id)) {
                        featureItem.setIconID(id);
                    }
                }
                if (red.has(PARAM_RED_TS)) {
                    String ts = red.getString(PARAM_RED_TS);
                    if (!TextUtils.isEmpty(ts)) {
                        featureItem.setTs(ts);
                    }
                }
            }
        }
        featureItems.add(featureItem);
    }

    @Override
    public void parseJson(SafeJSONObject response) {
        super.parseBaseJson(response);
        if (ret == 0) {
            parseGetMenuResponseJson(response);
        } else {
            Logger.w("YSDK ICON", response.toString());
        }
    }

}
