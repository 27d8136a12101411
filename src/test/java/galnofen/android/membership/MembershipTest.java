/*
 * Tests Membership against the test backend. It covers creating members, finding them by id or
 * identity, linking and unlinking identities, and findOrCreate. It also covers a current member
 * kept across a game restart until its session expires, and checks that nothing is done without
 * the membership plugin. Each callback is recorded as a row, and next() waits for the row after
 * the current count.
 */
package galnofen.android.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends SdkTestBase {
    /** Each callback as [name, member, identities, cargo, exception]. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    private final MembershipCallback app = new MembershipCallback() {
        public void onMemberCreate(Member m, ArrayList<Identity> ids, JSONObject cargo, MembershipException e) {
            calls.add(new Object[] { "create", m, ids, cargo, e });
        }

        public void onMemberFind(Member m, ArrayList<Identity> ids, JSONObject cargo, MembershipException e) {
            calls.add(new Object[] { "find", m, ids, cargo, e });
        }

        public void onMemberLink(Member m, ArrayList<Identity> ids, JSONObject cargo, MembershipException e) {
            calls.add(new Object[] { "link", m, ids, cargo, e });
        }

        public void onMemberUnlink(Member m, ArrayList<Identity> ids, JSONObject cargo, MembershipException e) {
            calls.add(new Object[] { "unlink", m, ids, cargo, e });
        }

        public void onMemberExpire(Member m) {
            calls.add(new Object[] { "expire", m, null, null, null });
        }
    };

    /**
     * Counts first and then waits for a later row, so a row recorded before the call is never
     * returned.
     */
    private Object[] next() throws InterruptedException {
        int n = calls.size();
        await(() -> calls.size() > n);
        return calls.get(n);
    }

    private static String memberId(Object[] call) {
        return ((Member) call[1]).getId();
    }

    @Test
    public void membersAreCreatedFoundLinkedAndUnlinked() throws Exception {
        start();
        Galnofen.setCallback(app);
        // The cargo passed to create comes back as the fourth element of the created row.
        Membership.create(new JSONObject("{\"level\":3}"));
        Object[] created = next();
        assertEquals("create", created[0]);
        assertEquals(3, ((JSONObject) created[3]).getInt("level"));
        Member member = (Member) created[1];

        Membership.find(member.getId(), null);
        assertEquals(member.getId(), memberId(next()));
        Identity google = new Identity("g-1", Identity.Provider.GooglePlus);
        Membership.link(member, google, null);
        Membership.link(member, new Identity("f-1", Identity.Provider.Facebook), null);
        // The first link's result is skipped; the second reports both linked identities.
        next();
        Object[] linked = next();
        assertEquals(2, ((List<?>) linked[2]).size());
        // An identity built from the provider string "facebook" finds the same member as the
        // Facebook identity linked above.
        Membership.find(new Identity("f-1", "facebook"), null);
        assertEquals(member.getId(), memberId(next()));

        // After google is unlinked, only the facebook identity remains, and finding by google then
        // reports MEMBER_NOT_FOUND.
        Membership.unlink((Member) linked[1], google, null);
        Object[] unlinked = next();
        assertEquals("unlink", unlinked[0]);
        assertEquals("facebook", ((Identity) ((List<?>) unlinked[2]).get(0)).getProvider());
        Membership.find(google, null);
        assertTrue(((MembershipException) next()[4]).getMessage().contains("MEMBER_NOT_FOUND"));

        Identity tiny = new Identity("t-1", Identity.Provider.TinyId);
        // The first findOrCreate for a new identity creates a member, and the second finds that
        // same member.
        Membership.findOrCreate(tiny, null);
        Object[] fresh = next();
        assertEquals("create", fresh[0]);
        Membership.findOrCreate(tiny, null);
        Object[] again = next();
        assertEquals("find", again[0]);
        assertEquals(memberId(fresh), memberId(again));

        // An unknown id yields a find row with a null member, the given cargo {"ask":1} and a
        // MembershipException.
        Membership.find("no-such-member", new JSONObject("{\"ask\":1}"));
        Object[] unknown = next();
        assertNull(unknown[1]);
        assertEquals(1, ((JSONObject) unknown[3]).getInt("ask"));
        assertTrue(unknown[4] instanceof MembershipException);
    }

    @Test
    public void currentMemberSurvivesARestartUntilItsSessionExpires() throws Exception {
        // The membership plugin's sessionExpiry is set to 2, and the test expects the session to
        // expire after the restart.
        String bundle = "{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{\"membership\":{\"sessionExpiry\":2}}}";
        backend("galnofen-dev-key");
        startGame(bundle);
        Galnofen.setCallback(app);
        Membership.create(null);
        Member member = (Member) next()[1];
        assertTrue(Membership.setCurrentMember(member));
        // The current member must be registered on the backend before the game is torn down.
        await(() -> backend.currentMembers.containsValue(member.getId()));

        // Only the activity is torn down and the backend keeps running, so it still holds the
        // current member when the game starts again with the same bundle.
        game.pause().stop().destroy();
        startGame(bundle);
        assertEquals(member.getId(), Membership.getCurrentMember().getId());
        // The callback is set again after the restart, and the expiry row must name the member set
        // earlier.
        Galnofen.setCallback(app);
        Object[] expired = next();
        assertEquals("expire", expired[0]);
        assertEquals(member.getId(), memberId(expired));
        // The session task unsets the member just after it reports the expiry.
        await(() -> Membership.getCurrentMember() == null);
        await(() -> backend.currentMembers.isEmpty());
    }

    @Test
    public void withoutTheMembershipPluginNothingIsDone() throws Exception {
        backend("galnofen-dev-key");
        startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{}}");
        Galnofen.setCallback(app);
        // Without the plugin, setCurrentMember returns false and leaves no current member.
        assertFalse(Membership.setCurrentMember(new Member(new JSONObject("{\"id\":\"m\"}"))));
        assertNull(Membership.getCurrentMember());
    }
}
