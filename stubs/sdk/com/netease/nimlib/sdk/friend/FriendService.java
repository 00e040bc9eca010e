// Stand-in for the NetEase IM SDK interface FriendService (friends of the logged-in account): the real SDK needs NetEase's IM cloud and its native Android libraries, which can't run here.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;
import java.util.Map;

public interface FriendService {

    /** DIRECT_ADD makes both friends; VERIFY_REQUEST leaves a request with the other account (NimCloud.friendRequests) and an AddFriend system message. */
    InvocationFuture<Void> addFriend(AddFriendData data);

    /** The receiver answers a pending request of account: agree makes both friends; either way the request is gone. */
    InvocationFuture<Void> ackAddFriendRequest(String account, boolean agree);

    InvocationFuture<Void> deleteFriend(String account);

    InvocationFuture<Void> updateFriendFields(String friendAccount, Map<FriendFieldEnum, Object> fields);

    boolean isMyFriend(String account);

    List<String> getFriendAccounts();

    List<Friend> getFriends();

    /** null when account is not a friend */
    Friend getFriendByAccount(String account);
}
