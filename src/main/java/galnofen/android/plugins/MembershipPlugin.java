/*
 * Keeps one current member in memory, backed by a serialized copy stored under "cMember", and
 * forwards member create, find, link and unlink requests to the API manager as named calls with
 * JSON arguments. setCurrentMember is the single path that makes a member current: it stamps an
 * expiry, sends memberSetCurrent, resumes the expiry task and saves the member; getCurrentMember
 * and init restore a stored member through it. The sessionExpiry envar drives three separate
 * decisions: the expiry time, whether the task checks expiry, and whether the member is stored.
 * The expiry task and unsetCurrentMember stop the countdown and clear both the memory and stored
 * copies.
 */
package galnofen.android.plugins;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.task.RecurringCountdown;
import galnofen.android.core.task.Task;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.MembershipException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.2")
public class MembershipPlugin extends BaseSystemPlugin implements
        galnofen.android.core.plugin.interfaces.Plugin, SystemPlugin,
        EnvarsLifecycleCallback {

    private static Logger log = Logger.getLogger(MembershipPlugin.class, "membership");

    /**
     * Null means no current member; only setCurrentMember assigns it and only unsetCurrentMember
     * clears it.
     */
    private Member currentMember = null;

    /**
     * The countdown is paused in init, resumed by setCurrentMember and paused again by
     * unsetCurrentMember, so the check only runs while an expiring member is current.
     */
    private Task sessionTask = new Task(new RecurringCountdown(2)) { /*  check the current member for expiry */

        @Override
        protected void execute() {
            if (currentMember != null) {
                if (currentMember.isExpired()) {
                    try {
                        log.d("current member expired");
                        // The MembershipCallback is looked up across both the default and the
                        // system channel, and it is told of the expiry before the member is
                        // cleared.
                        ChannelManager cm = getCallbackCenter().getChannelManager();
                        getCallbackCenter().getCallback(MembershipCallback.class, cm.getDefaultChannel(), cm.getSystemChannel())
                                .onMemberExpire(currentMember);
                        unsetCurrentMember();
                    } catch (Throwable e) {
                        log.e(e);
                    }

                }
            }
        }

        @Override
        public String getName() {
            return "MembershipSessionExpiry";
        }
    };

    /** get the session expiry, returns a max value long if sessionExpiry envar not specified* */
    private long getEnvarsSessionExpiry() {
        // Example: sessionExpiry 3600 gives now + 3,600,000 ms; 0, a negative value or an absent
        // key (read as -1) gives Long.MAX_VALUE, a time no clock reaches.
        long sessionExpiry = getEnvars().optLong("sessionExpiry", -1);
        return (sessionExpiry <= 0 ? Long.MAX_VALUE : System.currentTimeMillis()
                + (sessionExpiry * 1000));
    }

    /** should we check for session expiry **/
    private boolean shouldCheckExpiry() {
        long sessionExpiry = getEnvars().optLong("sessionExpiry", -1);
        // An absent key reads as -1, so expiry checking stays off unless a positive number of
        // seconds is set.
        return sessionExpiry > 0;
    }

    /* should persist and load member from storage */
    private boolean shouldPersistMember() {
        long persistSession = getEnvars().optLong("sessionExpiry", -1);
        // Only an explicit 0 disables storage; an absent key (-1) still persists, so 0 turns off
        // both checking and storage, while a positive value turns on both.
        return persistSession != 0;
    }

    public void create(JSONObject cargo) throws JSONException, MembershipException,
            ApiException {
        // The arguments stay an empty object when no cargo is given.
        JSONObject args = new JSONObject();
        if (cargo != null)
            args.put("cargo", cargo);
        getGalnofenServices().getApiManager().execute("memberCreate", args);
    }

    public void find(String id, JSONObject cargo) throws JSONException, MembershipException,
            ApiException {
        // A null id is rejected before any API call is made.
        if (id == null) {
            throw new MembershipException("Invalid argument, id null");
        }
        JSONObject args = new JSONObject();
        args.put("id", id);
        if (cargo != null) {
            args.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberFind", args);
    }

    public void find(Identity identity, JSONObject cargo) throws JSONException,
            MembershipException, ApiException {

        JSONObject args = new JSONObject();

        args.put("identity", identity.toJson());
        if (cargo != null) {
            args.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberFind", args);
    }

    public void findOrCreate(Identity identity, JSONObject cargo) throws JSONException,
            MembershipException, ApiException {
        if (identity == null) {
            throw new MembershipException("Identity null");
        }
        JSONObject args = new JSONObject();
        args.put("identity", identity.toJson());
        if (cargo != null) {
            args.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberFindOrCreate", args);
    }

    /** get the current member of the application or null if no current member is set* */
    public Member getCurrentMember() {
        try {
            Member tmpMember;
            // The stored copy is consulted only while nothing is in memory, so later calls return
            // the in-memory member directly.
            if (currentMember != null) {
                tmpMember = currentMember;
            } else {
                String serialMember = ((String) get("cMember"));
                if (serialMember != null) {
                    // Restoring goes through setCurrentMember, so the member gets a fresh expiry,
                    // memberSetCurrent is sent again and the member is re-saved.
                    setCurrentMember(new Member(new JSONObject(serialMember)));
                }
                tmpMember = currentMember;
            }
            return tmpMember;
        } catch (Exception e) {
            log.e("Failed to load current User", e);
            return null;
        }
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    @Override
    public void init() {

        /* run the session task paused; it resumes once a member with an expiry is set */
        sessionTask.getCountdown().pause();
        runTask(sessionTask);

        // Restores any stored member at start-up, which also resumes the paused countdown when
        // expiry checking is on.
        getCurrentMember();
    }

    public void link(Member user, Identity identity, JSONObject cargo) throws JSONException,
            ApiException, MembershipException {
        if ((identity == null) || (user == null)) {
            throw new MembershipException("Invalid Argument");
        }
        // The arguments start from the member's own JSON, so any member field named identity or
        // cargo is overwritten.
        JSONObject args = user.toJson();
        args.put("identity", identity.toJson());
        if (cargo != null) {
            args.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberLink", args);
    }

    @Override
    public void onEnvarsLoaded() {
        // Loading is handled exactly like an update, so the persistence rule applies from the
        // first load.
        onEnvarsUpdate();
    }

    @Override
    public void onEnvarsUpdate() {
        /* when envars update, clear the stored member if it should not persist */
        if (!shouldPersistMember()) {
            remove("cMember");
        }
    }

    public void saveCurrentMember(Member member) {
        try {
            // Stores the member's JSON as a string under the key getCurrentMember reads back;
            // failures are only logged at debug level.
            save("cMember", member.toJson().toString());
        } catch (Exception e) {
            log.d(e);
        }
    }

    /** change the current User */
    public synchronized void setCurrentMember(Member newUser) throws MembershipException {
        try {
            // The expiry is stamped before the API call so that the memberSetCurrent payload
            // carries it.
            newUser.setExpiry(getEnvarsSessionExpiry());
            getGalnofenServices().getApiManager().execute("memberSetCurrent", newUser.toJson());
            // Assigned only after memberSetCurrent returns, so a throwing call leaves the previous
            // member current.
            currentMember = newUser;

            log.e("set expiry %d", getEnvarsSessionExpiry());
            if (shouldCheckExpiry()) {
                sessionTask.getCountdown().resume();
            }

            /* save member if needed */
            if (shouldPersistMember()) {
                log.d("saving current member: %s", newUser.getId());
                saveCurrentMember(newUser);
            }
        } catch (Exception e) {
            log.e("Failed to save current User", e);
            // Any failure, including a null member, is rethrown as a MembershipException; a member
            // whose memberSetCurrent call fails does not become current.
            throw new MembershipException("Internal Error", e);
        }

    }

    public void unlink(Member user, Identity identity, JSONObject cargo) throws JSONException,
            ApiException, MembershipException {
        if ((identity == null) || (user == null)) {
            throw new MembershipException("Invalid Argument");
        }
        // Built like the arguments for link, but sent as memberUnlink.
        JSONObject args = user.toJson();
        args.put("identity", identity.toJson());
        if (cargo != null) {
            args.put("cargo", cargo);
        }
        getGalnofenServices().getApiManager().execute("memberUnlink", args);
    }

    /**
     * Synchronized with setCurrentMember, so a member being set and the expiry task unsetting
     * cannot interleave.
     */
    public synchronized void unsetCurrentMember() {
        try {
            // Pausing first stops the expiry task from firing again for a member that is being
            // cleared.
            sessionTask.getCountdown().pause();
            Member lastMember = currentMember;
            currentMember = null;
            // The stored member goes first, so a null current member, which makes the call below
            // throw, or a failed call cannot leave it to be revived.
            remove("cMember");
            getGalnofenServices().getApiManager().execute("memberUnsetCurrent", lastMember.toJson());
        } catch (Exception e) {
            log.d("Failed to unset current User", e);
        }
    }
}
