package com.meltarix.portal.android.lib.ott;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.lib.network.FormBodyWithUtf8;
import com.meltarix.portal.android.lib.rest.RequestsInterceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * <p>
 * Retrieves one-time tokens (OTT) for an account.
 * </p>
 * <p>
 * An instance of this class can be created by calling {@link OneTimeTokenProvider#OneTimeTokenProvider(Context, Account, String, String, String)}.
 * </p>
 * <p>
 * The instance should then retrieve the OTT by calling {@link OneTimeTokenProvider#createOneTimeToken()}.
 * Also the one-time token may be the parameter of url requested from a web view.
 * <p>
 * In case CWS confirmation process in use, cws security notification url can retrieved by calling {@link OneTimeTokenProvider#createSecurityNotificationTokenUrl(String, String)}.
 * The returned String may be used to start a web view.
 *
 * <pre>
 *
 * OneTimeTokenProvider ottProvider = new OneTimeTokenProvider(...);
 * String url = ottProvider.createSecurityNotificationTokenUrl(confirmationProcessURL, confirmationProcessSecret);
 * webView.loadUrl(url)
 * </pre>
 */
public class OneTimeTokenProvider {

    private static final String FORM_PARAM_SERVICE_ID = "service";

    private static final String FORM_PARAM_SUCCESS_URL = "successURL";

    private static final String FORM_PARAM_AUTHORIZATION_PARAMS = "authorizationParams";

    private static final String OTT_PARAMETER_NAME = "ott";

    private static final String LOCATION_HEADER_NAME = "Location";

    private final Context context;

    private final Account account;

    private final String serviceId;

    private final OkHttpClient okHttpClient;

    private final String loginUrl;

    private final String ottScope;

    /**
     * Initialize the one-time token provider.
     *
     * @param context   context from which class is called.
     * @param account   The account for which requested the one time token.
     * @param loginUrl  The login url from which the one-time token is requested.
     * @param serviceId service-id
     * @param ottScope  account access scope used to get an OTT
     * @deprecated use OneTimeTokenProvider(Context, Account, String, String, String, OkHttpClient) instead.
     */
    @Deprecated
    public OneTimeTokenProvider(Context context, Account account, String loginUrl, String serviceId, String ottScope) {
        // The deprecated path derives its client from a fresh default OkHttpClient.
        this(context, account, loginUrl, serviceId, ottScope, new OkHttpClient.Builder()
                .build());
    }

    /**
     * Initialize the one-time token provider.
     *
     * @param context          context from which class is called.
     * @param account          The account for which requested the one time token.
     * @param loginUrl         The login url from which the one-time token is requested.
     * @param serviceId        service-id
     * @param ottScope         account access scope used to get an OTT
     * @param customizedClient client instance the provider's own client is derived from
     *                         (via {@link OkHttpClient#newBuilder}); redirects are not followed.
     */
    public OneTimeTokenProvider(Context context, Account account, String loginUrl, String serviceId, String ottScope, OkHttpClient customizedClient) {
        this.context = context;
        this.account = account;
        this.serviceId = serviceId;
        this.loginUrl = loginUrl;
        this.ottScope = ottScope;
        // Redirects are disabled so the login response's Location header can be read directly
        // instead of being followed. The interceptor is added to a derived builder, so
        // customizedClient itself gains neither setting.
        this.okHttpClient = customizedClient.newBuilder()
                .addInterceptor(new RequestsInterceptor(context))
                .followRedirects(false)
                .build();
    }

    /**
     * Creates token and url to be loaded in a WebView.
     * Creating a url from result:
     * webView.loadUrl(oneTimeTokenProviderInstance.createSecurityNotificationTokenUrl(confirmationProcessUrl, confirmationProcessSecret);
     *
     * @param confirmationProcessUrl    the security notification url result form cws.
     * @param confirmationProcessSecret the security process secret from security notification object.
     * @return the security notification url.
     */
    public String createSecurityNotificationTokenUrl(String confirmationProcessUrl, String confirmationProcessSecret) throws CommandException {
        try {
            String authToken = getAccessToken();
            Response response = requestOneTimeToken(authToken, confirmationProcessUrl, confirmationProcessSecret);
            // A null response means the request failed and was logged in requestOneTimeToken. It
            // falls through to the exception below. A missing Location header returns "", not
            // null.
            if (response != null) {
                return response.header(LOCATION_HEADER_NAME, "");
            }
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            Timber.e(e, "Could not get accesstoken to retrieve OTT");
            throw new CommandException("Could not get accesstoken to retrieve OTT", e);
        }
        throw new CommandException("Could not get accesstoken to retrieve OTT");
    }

    /**
     * The long living AccessToken is used here to retrieve an OTT (one-time-token) with a
     * short lifetime.
     * The OTT is used for AutoLogin.
     *
     * @return The one-time-token.
     * @throws CommandException Thrown when no auth-token is received or the OTT empty or invlid.
     */
    public String createOneTimeToken() throws CommandException {
        try {
            String authToken = getAccessToken();
            Response response = requestOneTimeToken(authToken, null, null);
            if (response != null) {
                // The token is the "ott" query parameter of the redirect target. For example, a
                // Location ending in "?ott=abc123" yields "abc123". A missing header parses as ""
                // and ends in the exception below.
                Uri uri = Uri.parse(response.header(LOCATION_HEADER_NAME, ""));
                String ott = uri.getQueryParameter(OTT_PARAMETER_NAME);
                if (ott == null || ott.isEmpty()) {
                    // CommandException is not in the catch list, so this propagates unchanged.
                    throw new CommandException("Returned OTT is empty");
                }
                return ott;
            }
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            Timber.e(e, "Could not get accesstoken to retrieve OTT");
            throw new CommandException("Could not get accesstoken to retrieve OTT", e);
        }
        // Reached only when no response was obtained.
        throw new CommandException("Could not get accesstoken to retrieve OTT");
    }

    @SuppressLint("MissingPermission")
    /* package */ String getAccessToken() throws OperationCanceledException, IOException, AuthenticatorException {
        // The cached token is invalidated first so the next call fetches a fresh one. This makes
        // two blocking AccountManager calls, so it must not run on the main thread.
        invalidateCachedAccessToken();
        @SuppressLint("MissingPermission")
        AccountManager accountManager = AccountManager.get(context);
        return accountManager.blockingGetAuthToken(account, ottScope, true);
    }

    private void invalidateCachedAccessToken() throws AuthenticatorException, IOException, OperationCanceledException {
        // Fetches the currently cached token only so it can be passed to invalidateAuthToken.
        String token = AccountManager.get(context).blockingGetAuthToken(account, ottScope, true);
        AccountManager.get(context).invalidateAuthToken(account.type, token);
    }

    private Response requestOneTimeToken(String authToken, String successUrl, String confirmationProcessSecret) {
        Response response = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Authorization", "Bearer " + authToken);
            requestBuilder.url(loginUrl);
            FormBodyWithUtf8.Builder formBodyBuilder = new FormBodyWithUtf8.Builder()
                    .add(FORM_PARAM_SERVICE_ID, serviceId);
            // Optional form fields are sent only when non-empty.
            if (successUrl != null && !successUrl.isEmpty()) {
                formBodyBuilder.add(FORM_PARAM_SUCCESS_URL, successUrl);
            }
            if (confirmationProcessSecret != null && !confirmationProcessSecret.isEmpty()) {
                // The secret is inserted into the JSON text unescaped. NO_WRAP keeps the Base64
                // value free of line breaks. For example, secret s1 becomes
                // {"confirmationProcessSecret" :"s1"} before encoding.
                String authorizationText = "{\"confirmationProcessSecret\" :\"" + confirmationProcessSecret + "\"}";
                String authorizationBase64 = Base64.encodeToString(authorizationText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                formBodyBuilder.add(FORM_PARAM_AUTHORIZATION_PARAMS, authorizationBase64);
            }
            requestBuilder.post(formBodyBuilder.build());
            // Any HTTP status gives a non-null response; only thrown exceptions leave it null.
            // Callers read only its headers, so the body is closed here.
            response = okHttpClient.newCall(requestBuilder.build()).execute();
            response.close();
        } catch (Exception e) {
            Timber.e(e, "Error getting OTT");
        }
        return response;
    }
}
