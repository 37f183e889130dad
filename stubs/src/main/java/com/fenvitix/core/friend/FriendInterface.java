// Stand-in for the INTL SDK host's friend plug-in interface.
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

public interface FriendInterface {
    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams params, int pageIdx, int pageSize, boolean showFriendStatus);

    boolean isBackendSupported(INTLBaseParams params, int thirdPartyId);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);
}
