package galnofen.android.membership;

import galnofen.android.Galnofen;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class Membership {

	private static Logger log = Logger.getLogger(Membership.class);

	/**
	 * create a new Member with cargo.
	 * <br/><br/>
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberCreate callback. 
	 */
	public static void create(JSONObject cargo){
		try{
			// Calls made before Galnofen is ready or while the app is unauthorized are silently
			// dropped, with no log and no callback.
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				membershipModule.create(cargo);
			}
		}catch(Throwable throwable){
			// Catches Throwable, not just Exception, so even errors from the module are logged and
			// swallowed here.
			log.e(throwable);
		}
	}

	/**
	 * find a member by memberId and cargo.
	 * <br/><br/>
	 * @param memberId 
	 * unique member identifier
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberFind callback. 
	 */
	public static void find(String memberId, JSONObject cargo){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				// Results arrive asynchronously through the onMemberFind callback with the same
				// cargo, not as a return value.
				membershipModule.find(memberId, cargo);
			}
		}catch(Throwable throwable){
			log.e(throwable);
		}
	}


	/**
	 * find a member by identity and cargo.
	 * <br/><br/>
	 * @param identity 
	 * identity linked to the member
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberFind callback. 
	 */	
	public static void find(Identity identity, JSONObject cargo){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				membershipModule.find(identity, cargo);
			}
		}catch(Throwable throwable){
			log.e(throwable);
		}
	}


	/**
	 * Find or create a member by identity and cargo.
	 * <br/><br/>
	 * @param identity 
	 * identity linked to the member
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberFind or onMemberCreate callback. 
	 */
	public static void findOrCreate(Identity identity, JSONObject cargo){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				// Depending on the server result this ends in either onMemberCreate or
				// onMemberFind.
				membershipModule.findOrCreate(identity, cargo);
			}
		}catch(Throwable throwable){
			log.e(throwable);				
		}
	}


	/**
	 * Returns the current member set to this device unit.
	 * @return The current member, or null if Galnofen is not ready, the application is not authorized or an error occurred.
	 */	
	public static Member getCurrentMember(){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				// Returns null when not ready, not authorized or on any error, so null alone does
				// not mean "no current member".
				return membershipModule.getCurrentMember();
			}
		}catch(Throwable throwable){
			log.e(throwable);
		}
		return null;
	}	

	/**
	 * Link a member by identity and cargo (optional data to be attached with the request).
	 * <br/><br/>
	 * @param member 
	 * Member which the identity will be linked to
	 * @param identity
	 * Identity to be linked
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberLink callback.  
	 */
	public static void link(Member member, Identity identity, JSONObject cargo){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				membershipModule.link(member, identity, cargo);
			}
		}catch(Throwable throwable){
			log.e(throwable);				
		}
	}	

	/**
	 * Designate the member as the current Member of the device unit.
	 * @param member
	 * Member to be set as current member
	 * @return Returns true if the designation process succeeded, false otherwise.
	 */
	public static boolean setCurrentMember(Member member){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				// Returns false in the same three cases, so false cannot be told apart from a
				// refused designation.
				return membershipModule.setCurrentMember(member);
			}
		}catch(Throwable throwable){
			log.e(throwable);
		}
		return false;
	}	

	/**
	 * Unlink an identity from a member with cargo. 
	 * <br/><br/>
	 * @param member 
	 * Member which the identity will be unlinked from
	 * @param identity
	 * Identity to be unlinked
	 * @param cargo 
	 * Data to associate with the methodcall. The same data would be included in the onMemberUnlink callback.  
	 */
	public static void unlink(Member member, Identity identity, JSONObject cargo){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				membershipModule.unlink(member, identity, cargo);
			}
		}catch(Throwable throwable){
			log.e(throwable);				
		}
	}
	
	/**
	 * unset the current member of the device unit.
	 */
	public static void unsetCurrentMember(){
		try{
			if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
				MembershipModule membershipModule= MembershipModule.getModule();
				membershipModule.unsetCurrentMember();
			}
		}catch(Throwable throwable){
			log.e(throwable);
		}
	}
}
