/*
 * Fetches the show name, hall and start time for one show id from the getshowinfo endpoint. It
 * returns them as a four-slot array, or null when the reply cannot be read as JSON.
 */
package com.obvitec.mjuyantickets.custom;

import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.kit.HttpMethod;
import com.obvitec.mjuyantickets.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFilmInfoDao {

    private String showid;

    public GetFilmInfoDao(String showid) {
        this.showid = showid;
    }

    public String[] getShowInfo() throws JyException {

        String url = ConfigProvider.getConfigUrl("getshowinfo");

        Map<String, String> map = new HashMap<String, String>();
        map.put("showid", showid);

        String jsonData = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, url, map);
        if (jsonData != null && jsonData.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);

                // Slot 0 holds the code. With code "1", slots 1 to 3 take showname, venuehallname
                // and starttime from data. Otherwise slot 1 repeats the code and slots 2 and 3
                // stay null.
                String[] infos = new String[4];
                infos[0] = jsonObject.optString("code");
                if (jsonObject.optString("code").equals("1")) {
                    // data is read as a string and parsed again, which works whether the server
                    // nests an object or sends JSON text. A missing data field gives "", which
                    // throws JSONException, so the method then returns null.
                    JSONObject result = new JSONObject(jsonObject.optString("data"));
                    infos[1] = result.optString("showname");
                    infos[2] = result.optString("venuehallname");
                    infos[3] = result.optString("starttime");
                } else {
                    infos[1] = jsonObject.optString("code");
                }
                return infos;
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return null;
    }


}
