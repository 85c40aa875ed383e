/*
 * Builds a friend invitation for companyUid. The constructor starts Friends empty, and each
 * addFriend call appends one name and phone pair in call order, keeping duplicates.
 */
package cn.fenvotor.zhantu.models;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsRequest {
    public int companyUid;

    public List<FriendsRequest> Friends;

    class FriendsRequest {
        public String name;
        public String phoneNumber;
    }

    public InviteFriendsRequest() {
        Friends = new ArrayList<>();
    }

    public void addFriend(String name, String phoneNumber) {
        FriendsRequest _friend = new FriendsRequest();
        _friend.phoneNumber = phoneNumber;
        _friend.name = name;
        Friends.add(_friend);
    }
}
