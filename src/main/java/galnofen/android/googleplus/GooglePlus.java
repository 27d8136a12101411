package galnofen.android.googleplus;

import com.google.android.gms.plus.PlusClient;

import galnofen.android.Galnofen;
import galnofen.android.extensions.GooglePlusModule;
import galnofen.android.util.Logger;

/**
 * This class is the main interface with Galnofen Google Plus Module.
 * <br/><br/>
 * <pre><code>
 * public class SampleActivity extends Activity{
 *    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 *        super.onActivityResult(requestCode, resultCode, intent);
 *        if (GooglePlus.isLoggedIn()){
 *            //do something
 *        }    
 *    }
 * 
 *    protected void onCreate(Bundle savedInstanceState) {
 *        super.onCreate(savedInstanceState);
 *        setContentView(R.layout.activity_main);		
 *        
 *        Button button = (Button)findViewById(R.id.button);
 *        button.setOnClickListener(new OnClickListener() {
 *            @Override
 *            public void onClick(View v) {
 *                GooglePlus.login();
 *            }
 *        });
 *     }
 * }
 * </code></pre>
 * <br/><br/>
 * Please visit https://developers.google.com/+/plugins/android/ for more information on Google Plus for Android. 
 *
 */
public class GooglePlus  {

    private static Logger log = new Logger(GooglePlus.class);

    /**
     * Return the PlusClient of the Google Plus module.
     * 
     * @return PlusClient or null when following occurs: 
     * <li> Galnofen is not ready
     * <li> Application is not authorized
     * <li> Exception Occurred
     * 
     */
    public static PlusClient getPlusClient(){
        // Every facade method checks Galnofen readiness and app authorization before touching the
        // module, so GooglePlusModule.getModule() is never reached when either fails.
        try {
            if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
                GooglePlusModule googlePlusModule = GooglePlusModule.getModule();
                return googlePlusModule.getPlusClient();
            }
            else{
                log.e("Application is not Authorized or Galnofen is not ready.");
            }	
        }
        catch(Exception e){
            // Exceptions are logged at debug level only and swallowed; the caller sees just the
            // null return.
            log.d(e);
        }
        return null;
    }	

    /**
     * Check if Google Plus Client is connected
     * @return true if connected, otherwise false
     */
    public static boolean isLoggedIn(){
        // Defaults to false so a failed readiness check or a thrown exception both report "not
        // logged in".
        boolean isLoggedIn = false;
        try {
            // Unlike the other methods, a failed readiness or authorization check here is not
            // logged, because polling this is expected.
            if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){
                GooglePlusModule googlePlusModule = GooglePlusModule.getModule();
                isLoggedIn = googlePlusModule.isLoggedIn();
            }
        }
        catch(Exception e){
            log.d(e);
        }
        return isLoggedIn;
    }

    /**
     * Load PlusOneButton
     * @param url String url
     */
    public static void loadPlusOneButton(String url){
        try {
            // Failures are logged and swallowed; nothing is reported back to the caller.
            if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){			
                GooglePlusModule googlePlusModule = GooglePlusModule.getModule();
                googlePlusModule.loadPlusOneButton(url);
            }
            else{
                log.e("Application is not Authorized or Galnofen is not ready.");
            }
        }
        catch(Exception e){
            log.d(e);
        }
    }



    /**
     * Initiates the login process
     */
    public static void login(){
        try {
            // Only starts the login; callers check isLoggedIn later, for example in
            // onActivityResult as the class example shows.
            if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){			
                GooglePlusModule googlePlusModule = GooglePlusModule.getModule();
                googlePlusModule.login();
            }
            else{
                log.e("Application is not Authorized or Galnofen is not ready.");
            }
        }
        catch(Exception e){
            log.d(e);
        }
    }

    /**
     * Disconnect from Google Plus and clear login states
     */

    public static void logout(){
        // Defaults to keeping account data.
        logout(false);
    }

    /**
     * Disconnect from Google Plus and clear login states
     * @param cleanAccountData clean account data
     */
    public static void logout(boolean cleanAccountData){
        try {
            if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()){			
                GooglePlusModule googlePlusModule = GooglePlusModule.getModule();
                // The flag is passed through unchanged; what "clean" removes is decided by the
                // module.
                googlePlusModule.logout(cleanAccountData);
            }
            else{
                log.e("Application is not Authorized or Galnofen is not ready.");
            }
        }
        catch(Exception e){
            log.d(e);
        }
    }

}
