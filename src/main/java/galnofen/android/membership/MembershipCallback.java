/*
 * Receives the results of member create, find, link and unlink; each result carries the member,
 * its identities, the caller's cargo and a MembershipException.
 */
package galnofen.android.membership;

import java.util.ArrayList;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

public interface MembershipCallback extends GalnofenCallback {
    void onMemberCreate(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException e);

    void onMemberFind(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException e);

    void onMemberLink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException e);

    void onMemberUnlink(Member member, ArrayList<Identity> identities, JSONObject cargo, MembershipException e);

    /**
     * Unlike the four results above, this passes only the Member, with no identities, cargo or
     * exception.
     */
    void onMemberExpire(Member member);
}
