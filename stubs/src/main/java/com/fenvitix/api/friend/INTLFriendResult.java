// Stand-in for the INTL SDK host's friend-query result.
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

public class INTLFriendResult extends INTLResult {
}
