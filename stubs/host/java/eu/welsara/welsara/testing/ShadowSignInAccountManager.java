/*
 * Stand-in for the sign-in app behind the "lr-auth" accounts (a sign-in service, not rebuilt): a
 * Robolectric shadow of AccountManager that answers getAuthTokenByFeatures from the accounts a run
 * added, handing out the account's token, or a new one made on this machine when the cached token
 * was invalidated - as the sign-in app does.
 */
package eu.welsara.welsara.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowSignInAccountManager extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Account[] accounts = getAccountsByType(accountType);
        Bundle result = null;
        // With several accounts of the type this takes the first, and with none it returns a
        // future whose getResult throws AuthenticatorException; AccountManager itself, given an
        // activity, lets the user choose an account or starts adding one.
        if (accounts.length > 0) {
            Account account = accounts[0];
            String token = peekAuthToken(account, authTokenType);
            if (token == null) {
                token = UUID.randomUUID().toString();
                setAuthToken(account, authTokenType, token);
            }
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        }
        Future future = new Future(result);
        if (callback != null) {
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> callback.run(future));
        }
        return future;
    }

    private static final class Future implements AccountManagerFuture<Bundle> {
        private final Bundle result;

        Future(Bundle result) {
            this.result = result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bundle getResult() throws AuthenticatorException {
            if (result == null) throw new AuthenticatorException("no account");
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
            return getResult();
        }
    }
}
