/*
 * Holds the per-network app ids from the config request, together with the result code and an md5
 * of the config. parseIfOk reads a server response and fills items only when code is 0.
 * toJsonString writes the cache form with the comd5, code and data keys, which parse reads back,
 * so a config keeps its fields through the cache. getBytedanceAppId picks out the app id that the
 * SDK start needs.
 */
package api.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appid数据类
 */
public class AppIdConfig {
    /**
     * 请求结果的code，0为请求成功
     */
    public int code = -1;
    /**
     * 广告配置文件的md5
     */
    public String configMd5;
    /**
     * 各媒介的appid集合
     */
    @NonNull
    public List<AppIdItem> items = new ArrayList<>();

    /**
     * 转换为缓存的Json数据文件
     */
    @NonNull
    public String toJsonString() {
        // A failed put is logged and the partly filled object is still converted, so the call
        // always returns a JSON string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comd5", configMd5);
            jsonObject.put("code", code);
            jsonObject.put("data", toJsonArray());
        } catch (JSONException e) {
            MLog.e("AppIdConfig", "Failed to convert to cached file", e);
        }
        return jsonObject.toString();
    }

    /**
     * 转换为请求对应的JsonArray
     *
     * @return json的data字段内容
     */
    public final JSONArray toJsonArray() {
        // Writes items in list order, each as name and appid. An empty list gives an empty array,
        // and an item that fails to convert is skipped.
        JSONArray jsonArray = new JSONArray();
        if (!items.isEmpty()) {
            for (AppIdItem item : items) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("name", item.name);
                    object.put("appid", item.appId);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonArray;
    }


    /**
     * 将data字段内容转换为Item并添加入items中
     */
    public final void addItemsFromArray(JSONArray jsonArray) {
        // A null array adds nothing, and an element that is not an object is skipped while the
        // rest are still read. Missing keys give empty strings through optString.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AppIdItem item = new AppIdItem();
                    item.name = jsonObject.optString("name");
                    item.appId = jsonObject.optString("appid");
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignores null entries, such as those optJSONObject returns for elements that are not objects.
     */
    public final void addItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            AppIdItem item = new AppIdItem();
            item.name = jsonObject.optString("name", "");
            item.appId = jsonObject.optString("appid", "");
            items.add(item);
        }
    }

    /**
     * Returns the app id of the first item named exactly bytedance, or null when there is none.
     * Later duplicates are never reached.
     */
    public String getBytedanceAppId() {
        for (AppIdItem item : items) {
            if (TextUtils.equals(item.name, "bytedance")) {
                return item.appId;
            }
        }
        return null;
    }

    /**
     * 通过缓存文件解析Config
     */
    @NonNull
    public static AppIdConfig parse(String jsonString) {
        // Returns null only for null input. Text that fails to parse still gives a config with
        // default fields, such as code -1 and no items. A readable object without a code key gets
        // code 0.
        AppIdConfig config = null;
        if (jsonString != null) {
            try {
                config = new AppIdConfig();
                JSONObject jsonObject = new JSONObject(jsonString);
                config.code = jsonObject.optInt("code");
                config.configMd5 = jsonObject.optString("comd5");
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                config.addItemsFromArray(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return config;
    }

    /**
     * 解析请求返回的数据，code为0时才读取各媒介的appid
     */
    @Nullable
    public static AppIdConfig parseIfOk(String response) {
        if (response == null) {
            return null;
        }
        // A response whose code is not 0 still yields a config with that code and no items. Only
        // null input or unparsable JSON gives null.
        try {
            JSONObject baseJson = new JSONObject(response);
            AppIdConfig config = new AppIdConfig();
            config.code = baseJson.optInt("code");
            if (config.code == 0) {
                config.configMd5 = baseJson.optString("comd5");
                JSONArray jsonArray = baseJson.optJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0;i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        config.addItem(jsonObject);
                    }
                }
            }
            return config;
        } catch (JSONException e) {
            MLog.e("AppIdConfig","Failed to convert from response", e);
            return null;
        }
    }

    /**
     * An entry parsed from cached data or a response gets empty strings, not null, for a missing
     * name or appid.
     */
    public static class AppIdItem {
        /**
         * 媒介平台名称
         */
        public String name;
        /**
         * 媒介平台应用id
         */
        public String appId;
    }

}
