/*
 * Wraps a PlusClient that boot creates from the app context, and offers sign-in state, sign-in,
 * sign-out and +1 through it. boot must run before any other instance method. getPlusClient
 * returns null until boot has run, and the other instance methods call straight into the client
 * that boot creates.
 */
package galnofen.android.extensions;

import com.google.android.gms.plus.PlusClient;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.googleplus.GooglePlusClientNotConnectedException;
import galnofen.android.googleplus.GooglePlusException;

/** Google+ sign-in and +1 through the PlusClient. */
public class GooglePlusModule implements galnofen.android.core.module.Module {
    private PlusClient plusClient;

    /**
     * If the module registered under this class is of another type, the failed cast is reported as
     * ModuleNotFoundException.
     */
    public static GooglePlusModule getModule() throws ModuleNotFoundException {
        try {
            return (GooglePlusModule) Galnofen.getInstance().getModule(GooglePlusModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }

    @Override
    public void boot(Galnofen galnofen) {
        plusClient = new PlusClient(galnofen.getGalnofenContext().getContext());
    }

    public PlusClient getPlusClient() {
        return plusClient;
    }

    public boolean isLoggedIn() {
        return plusClient.isConnected();
    }

    public void login() throws GooglePlusException {
        plusClient.connect();
        // The state is read as soon as connect returns, so login succeeds only if the client
        // reports connected at that moment.
        if (!plusClient.isConnected()) {
            throw new GooglePlusException("Google+ sign-in failed");
        }
    }

    /** Signs out; with cleanAccountData the account is forgotten too, so the next login asks again. */
    public void logout(boolean cleanAccountData) {
        if (cleanAccountData) {
            // The default account is cleared before disconnect, while the client is still
            // connected.
            plusClient.clearDefaultAccount();
        }
        plusClient.disconnect();
    }

    public void loadPlusOneButton(String url) throws GooglePlusClientNotConnectedException {
        // +1 is refused with an exception unless the client is connected.
        if (!plusClient.isConnected()) {
            throw new GooglePlusClientNotConnectedException("Google+ is not connected");
        }
        plusClient.plusOne(url);
    }
}
