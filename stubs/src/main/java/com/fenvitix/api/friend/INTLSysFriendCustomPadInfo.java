// Stand-in for the INTL SDK host's share-sheet filter, read from a request's extra_json_:
// {"rule": 1 (hide matches) | 2 (show only matches), "match": [package names], "contains": [activity-name parts]}.
package com.fenvitix.api.friend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class INTLSysFriendCustomPadInfo {
    public int rule_;
    public List<String> match_;
    public List<String> contains_;

    public INTLSysFriendCustomPadInfo(JSONObject json) {
        rule_ = json.optInt("rule");
        match_ = toList(json.optJSONArray("match"));
        contains_ = toList(json.optJSONArray("contains"));
    }

    private static List<String> toList(JSONArray array) {
        if (array == null) return null;
        List<String> list = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }
}
