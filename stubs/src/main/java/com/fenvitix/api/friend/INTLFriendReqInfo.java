// Stand-in for the INTL SDK host's share / message request handed to a friend plug-in.
package com.fenvitix.api.friend;

public class INTLFriendReqInfo {
    public int type_;
    public String description_;
    public String link_;
    public String image_path_;
    public String media_path_;
    public String extra_json_;

    @Override
    public String toString() {
        return "INTLFriendReqInfo{type_=" + type_ + ", description_='" + description_ + "', link_='" + link_
                + "', image_path_='" + image_path_ + "', media_path_='" + media_path_ + "', extra_json_='" + extra_json_ + "'}";
    }
}
