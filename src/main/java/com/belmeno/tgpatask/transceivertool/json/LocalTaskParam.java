package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A local task as the game hands it: its command, name, type and string parameters.
 */
public class LocalTaskParam {
    public String cmd;
    public String name;
    public String type;
    public HashMap<String, String> param = new HashMap<>();

    /** The task's parameters as a JSON object text, "{}" when there are none. */
    public static String generateJsonStr(LocalTaskParam rawData) {
        if (rawData == null || rawData.param == null) {
            return "{}";
        }
        return new JSONObject(rawData.param).toString();
    }
}
