package com.meltarix.portal.android.lib.requestflow;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.os.Bundle;

import com.meltarix.portal.android.lib.string.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AccessTokenProvider {

    public static final String ACCESS_TOKEN_PREFIX = "Bearer ";

    private final AccountManager accountManager;

    private final Account androidAccount;

    /**
     * Maps scope to the raw token, stored without the "Bearer " prefix.
     */
    private final Map<String, String> scopeTokenCache = new HashMap<>();

    /**
     * Keyed by raw token, not by scope, and filled only when the expiry is positive.
     */
    private final Map<String, Long> tokenExpiryCache = new HashMap<>();

    public AccessTokenProvider(AccountManager accountManager, Account androidAccount) {
        this.accountManager = accountManager;
        this.androidAccount = androidAccount;
    }

    /**
     * Provides the access token of the given scope for the current user.
     * If no token is cached for the scope, it is retrieved from the {@link AccountManager}.
     *
     * @return an access token with a prefixed type, e.g. Bearer XuZ2gqjH500KLGElXPmJj
     * @throws AuthenticatorException   authentication error, e.g. account was removed or expired
     * @throws OperationCanceledException the access token has been canceled.
     * @throws IOException              unexpected error while getting token
     */
    public String provideAccessToken(String scope) throws AuthenticatorException, OperationCanceledException, IOException {
        AccessToken accessToken = provideAccessTokenDetails(scope);
        return accessToken != null ? accessToken.getToken() : null;
    }

    /**
     * Provides the access token of the given scope for the current user.
     * If no token is cached for the scope, it is retrieved from the {@link AccountManager}.
     *
     * @return an access token with a prefixed type, e.g. Bearer XuZ2gqjH500KLGElXPmJj
     * @throws AuthenticatorException   authentication error, e.g. account was removed or expired
     * @throws OperationCanceledException the access token has been canceled.
     * @throws IOException              unexpected error while getting token
     */
    public AccessToken provideAccessTokenDetails(String scope) throws AuthenticatorException, OperationCanceledException, IOException {
        if (scope == null) {
            return null;
        }

        // Once cached, a scope's token is returned until invalidated. The expiry is reported but
        // not checked here.
        boolean isScopeTokenCached = scopeTokenCache.containsKey(scope);
        if (!isScopeTokenCached) {
            // retrieveAccessToken either returns a token or throws, so cacheAccessToken never
            // receives null.
            AccessToken newAccessToken = retrieveAccessToken(scope);
            cacheAccessToken(scope, newAccessToken);
        }

        return buildAccessTokenDetailsFromCache(scope);
    }

    private AccessToken buildAccessTokenDetailsFromCache(String scope) {

        String cachedToken = scopeTokenCache.get(scope);
        if (cachedToken != null) {
            // 0 means no expiry is known.
            long expiryTime = getCachedExpiryTime(cachedToken);
            // The prefix is added on every read, so the cache keeps only raw tokens.
            return new AccessToken(ACCESS_TOKEN_PREFIX + cachedToken, expiryTime);
        }
        return null;
    }

    private long getCachedExpiryTime(String cachedToken) {
        long expiryTime = 0;
        Long timeInFuture = tokenExpiryCache.get(cachedToken);
        if (timeInFuture != null) {
            expiryTime = timeInFuture;
        }
        return expiryTime;
    }

    private void cacheAccessToken(String scope, AccessToken newAccessToken) {
        scopeTokenCache.put(scope, newAccessToken.getToken());
        if (newAccessToken.getExpiryTime() > 0) {
            tokenExpiryCache.put(newAccessToken.getToken(), newAccessToken.getExpiryTime());
        }
    }

    /**
     * Removes the cached token of the given scope and invalidates it in the {@link AccountManager}.
     */
    public void invalidateTokenOfScope(String scope) {
        // For an uncached scope the token is null and is passed on as null.
        String token = scopeTokenCache.remove(scope);
        tokenExpiryCache.remove(token);
        accountManager.invalidateAuthToken(androidAccount.type, token);
    }

    @SuppressLint("InlinedApi")
    AccessToken retrieveAccessToken(String scope) throws OperationCanceledException, IOException, AuthenticatorException {
        Bundle result = getAuthTokenBlocking(scope);
        if (result != null) {
            String accessToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (!StringUtils.isEmpty(accessToken)) {
                // Read by its literal key name. It is 0 when the authenticator supplies no expiry.
                long expiryTime = result.getLong("android.accounts.expiry", 0);
                return new AccessToken(accessToken, expiryTime);
            }

            // Missing codes default to -1. Codes of 0 or below fall through to the IOException
            // below.
            int errorCode = result.getInt(AccountManager.KEY_ERROR_CODE, -1);
            if (errorCode > 0) {
                throwExceptionFromError(errorCode, result.getString(AccountManager.KEY_ERROR_MESSAGE));
            }
        }
        // Reached when the bundle is null, or when it holds no token and no positive error code.
        throw new IOException("unknown behavior, bundle is missing or doesn't have required values " + result);
    }

    Bundle getAuthTokenBlocking(String scope) throws AuthenticatorException, OperationCanceledException, IOException {
        // getResult blocks, so this must not run on the main thread.
        return accountManager.getAuthToken(androidAccount, scope, null, true, null, null).getResult();
    }

    /**
     * Remove all access tokens from the {@link AccountManager}.
     */
    public void invalidateAllAccessTokens() {
        // Tokens are invalidated in AccountManager before the local caches are cleared, since the
        // loop reads them from the cache.
        for (String token : scopeTokenCache.values()) {
            accountManager.invalidateAuthToken(androidAccount.type, token);
        }

        scopeTokenCache.clear();
        tokenExpiryCache.clear();
    }

    /**
     * Always throws. Unsupported-operation and bad-argument codes become unchecked exceptions, and
     * unknown codes become AuthenticatorException.
     */
    void throwExceptionFromError(int errorCode, String errorMessage) throws IOException, AuthenticatorException {
        //noinspection IfCanBeSwitch
        if (errorCode == AccountManager.ERROR_CODE_NETWORK_ERROR) {
            throw new IOException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_INVALID_RESPONSE) {
            throw new AuthenticatorException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION) {
            throw new UnsupportedOperationException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_BAD_ARGUMENTS) {
            throw new IllegalArgumentException(errorMessage);
        } else {
            throw new AuthenticatorException(errorMessage);
        }
    }

}
