/*
 * Declares the mail REST endpoints as a Retrofit service interface, so each method yields a Call
 * that the caller must execute or enqueue before any request is sent. Fixed Accept and
 * Content-Type headers are set per method with @Headers, while the bearer token, ETag and
 * traffic-control values are passed per call as @Header parameters. Several methods share one
 * endpoint and header set and differ only in body type. The vendor media types are kept as
 * constants so the header strings and the server's expectations stay in one place.
 */
package com.meltarix.portal.network.interfaces;

import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse;
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse;
import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation;
import com.meltarix.portal.network.requests.MoveMailsBody;
import com.meltarix.portal.network.responses.RestFolderListResponse;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MailRetrofitRestInterface {

    String COMPOSITE_SEARCH_CONTENT_TYPE = "application/vnd.ui.trinity.mailquery+json";
    String MAIL_BATCH_UPDATE_RESULT_V2_ACCEPT_HEADER = "application/vnd.ui.trinity.message.batchupdate.result-v2+json";
    String MAIL_BATCH_UPDATE_V2_CONTENT_TYPE_HEADER = "application/vnd.ui.trinity.message.batchupdate-v2+json";
    String MARK_AS_SPAM_ACCEPT_TYPE = "application/vnd.ui.trinity.basicmessages+json";
    String MESSAGES_INSECURE_ACCEPT_TYPE = "text/vnd.ui.insecure+html";


    @GET("Folder?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.folders+json", "Accept-Charset: utf-8"})
    Call<RestFolderListResponse> getFolders(@Header("Authorization") String authorizationToken, @Header("If-None-Match") String eTag);

    @POST("Folder?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.folder-v2+json", "Accept-Charset: utf-8"})
    Call<ResponseBody> createFolder(@Header("Authorization") String authorizationToken, @Body RequestBody folderName);

    @POST("Folder/{folderUri}?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.folder-v2+json", "Accept-Charset: utf-8", "Content-Type: application/vnd.ui.trinity.folder.update+json"})
    Call<ResponseBody> updateFolderAttributes(@Header("Authorization") String authorizationToken, @Path("folderUri") String folderUri, @Body RequestBody jsonStringBody);

    @DELETE("Folder/{folderUri}?absoluteURI=false")
    @Headers({"Accept: application/json", "Accept-Charset: utf-8"})
    Call<ResponseBody> deleteFolder(@Header("Authorization") String authorizationToken, @Path("folderUri") String folderUri);

    /**
     * moveToTrash=false is fixed in the URL, so this call cannot be switched to trash mode per
     * call, unlike deleteMessages.
     */
    @DELETE("Folder/{folderUri}/Mail?absoluteURI=false&moveToTrash=false")
    @Headers({"Accept: application/json", "Accept-Charset: utf-8"})
    Call<ResponseBody> deleteAllMailsInFolder(@Header("Authorization") String authorizationToken, @Path("folderUri") String folderUri);

    @GET("Mail/{mailUri}/Header")
    @Headers({"Accept-Charset: utf-8"})
    Call<ResponseBody> getMessageRFCHeader(@Header("Authorization") String authorizationToken, @Path("mailUri") String mailUri);

    /**
     * The concatenation yields the header "Accept: text/vnd.ui.insecure+html;
     * removeCharsetMetaInfo=true", which passes the extra media-type parameter along with the
     * type.
     */
    @Headers({"Accept: " + MESSAGES_INSECURE_ACCEPT_TYPE + "; removeCharsetMetaInfo=true", "Accept-Charset: utf-8"})
    @GET("Mail/{mailUri}/Body?absoluteURI=false")
    Call<ResponseBody> getFullHtmlBody(@Header("Authorization") String authorizationToken, @Path("mailUri") String mailUri);

    /**
     * Same Body resource as getFullHtmlBody, but the text/plain Accept selects the plain-text
     * representation, and the two traffic-control headers are sent as well.
     */
    @GET("Mail/{mailUri}/Body?absoluteURI=false")
    @Headers({"Accept: text/plain", "Accept-Charset: utf-8"})
    Call<ResponseBody> getFullTextBody(@Header("Authorization") String authorizationToken, @Header("MAIL_TRAFFIC_CONTROL-KEY") String trafficControlKey,
                                   @Header("X-UI-INTERNAL-TRAFFIC-CONTROL") String internalTrafficControl, @Path("mailUri") String mailUri);

    /***
     *
     * @param authorizationToken The authorization header with the bearer token for REST API authentication
     * @param mailUri The uri of mail from which the attachment should be download
     * @param attachmentUri The uri of attachment
     * @param contentType The Accept header value in a form of a mediatype. ex: "image/jpeg"
     * @return ResponseBody Call with response of the request
     */
    @GET("Mail/{mailUri}/Attachment/{attachmentId}")
    Call<ResponseBody> downloadAttachment(@Header("Authorization") String authorizationToken,
                                           @Path("mailUri") String mailUri,
                                          @Path("attachmentId") String attachmentUri,
                                          @Header("Accept") String contentType);


    @FormUrlEncoded
    @POST("MailBatchDelete")
    @Headers({"Accept: */*", "Accept-Charset: utf-8"})
    Call<ResponseBody> deleteMessages(@Header("Authorization") String authorizationToken, @Field("mailURI") List<String> messagesUris, @Field("moveToTrash") boolean moveToTrash);

    /**
     * moveMessages and setFlagOnMessages post to the same MailBatchUpdate endpoint with identical
     * v2 headers. Only the body differs: a MoveMailsBody converted by the configured converter, or
     * a prebuilt RequestBody sent as is.
     */
    @POST("MailBatchUpdate")
    @Headers({"Accept: " + MAIL_BATCH_UPDATE_RESULT_V2_ACCEPT_HEADER, "Accept-Charset: utf-8", "Content-Type: " + MAIL_BATCH_UPDATE_V2_CONTENT_TYPE_HEADER})
    Call<ResponseBody> moveMessages(@Header("Authorization") String authorizationToken, @Body MoveMailsBody mailsBody);

    @POST("MailBatchUpdate")
    @Headers({"Accept: " + MAIL_BATCH_UPDATE_RESULT_V2_ACCEPT_HEADER, "Accept-Charset: utf-8", "Content-Type: " + MAIL_BATCH_UPDATE_V2_CONTENT_TYPE_HEADER})
    Call<ResponseBody> setFlagOnMessages(@Header("Authorization") String authorizationToken, @Body RequestBody jsonStringBody);

    /**
     * The %20 in the template is already encoded, and encoded=true stops Retrofit from escaping
     * the folder path, so slashes in folderUri stay path separators. Each entry of conditions is
     * sent as a separate condition query parameter. A null amount or conditions leaves that
     * parameter out.
     */
    @GET("{mailsURI}?absoluteURI=false&orderBy=INTERNALDATE%20desc&tagsShowAll=true")
    @Headers({"Accept: application/vnd.ui.trinity.messages+json", "Accept-Charset: utf-8"})
    Call<RestMessagesHeadersListResponse> getMessagesHeaders(@Header("Authorization") String authorizationToken, @Header("MAIL_TRAFFIC_CONTROL-KEY") String trafficControlKey,
                                                             @Header("X-UI-INTERNAL-TRAFFIC-CONTROL") String internalTrafficControl, @Path(value = "mailsURI", encoded = true) String folderUri,
                                                             @Query("amount") Integer numberOfMessages, @Query("condition")List<String> conditions, @Header("If-None-Match") String eTag);


    /**
     * Form-encoded like deleteMessages, with one mailURI field per message, and the response is
     * parsed as a message header list.
     */
    @FormUrlEncoded
    @POST("MarkAsSpam?absoluteURI=false")
    @Headers({"Accept: " + MARK_AS_SPAM_ACCEPT_TYPE, "Accept-Charset: utf-8"})
    Call<RestMessagesHeadersListResponse> markMailsAsSpam(@Header("Authorization") String authorizationToken, @Field("mailURI") List<String> messageUris);

    @GET("Mail/{mailId}?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.message+json", "Accept-Charset: utf-8"})
    Call<RestMessageHeaderResponse> getMetaInfo(@Header("Authorization") String authorizationToken, @Path("mailId") String messageUri);



    @POST("Mail/{mailUri}/mdnSubmissions?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.mdnsubmissions+json", "Accept-Charset: utf-8"})
    Call<ResponseBody> sendDispositionNotification(@Header("Authorization") String authorizationToken, @Path("mailUri") String messageUri, @Body String jsonStringBody);

    @POST("Mail/{mailUri}/denyMdnSubmissions?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.mdnsubmissions+json", "Accept-Charset: utf-8"})
    Call<ResponseBody> sendDenyDispositionNotification(@Header("Authorization") String authorizationToken, @Path("mailUri") String messageUri, @Body String jsonStringBody);

    /**
     * text/uri-list returns the matching message URIs as raw text, so the caller gets a
     * ResponseBody rather than parsed headers. Only one condition is accepted here, unlike
     * getMessagesHeaders.
     */
    @GET("{mailsURI}?absoluteURI=false&orderBy=INTERNALDATE%20desc")
    @Headers({"Accept: text/uri-list", "Accept-Charset: utf-8"})
    Call<ResponseBody> getMessagesIds(@Header("Authorization") String authorizationToken, @Header("MAIL_TRAFFIC_CONTROL-KEY") String trafficControlKey,
                                      @Header("X-UI-INTERNAL-TRAFFIC-CONTROL") String internalTrafficControl, @Path(value = "mailsURI", encoded = true) String folderUri,
                                      @Query("condition") String condition, @Header("If-None-Match") String eTag);

    /**
     * The query is sent as a JSON body with the composite query content type instead of as URL
     * parameters.
     */
    @POST("Mail/Query?absoluteURI=false")
    @Headers({"Accept: application/vnd.ui.trinity.messages+json", "Accept-Charset: utf-8", "Content-Type: " +
            COMPOSITE_SEARCH_CONTENT_TYPE})
    Call<RestMessagesHeadersListResponse> searchForMessages(@Header("Authorization") String authorizationToken, @Body CompositeMailQueryRepresentation queryRepresentation);

    /**
     * Holds condition-name prefixes that end in a colon, so the matching value follows directly
     * after the prefix. The private constructor means the class only holds these constants.
     */
    class Condition {

        public static final String REVISION_MIN_CONDITION_NAME = "mail.revision.min:";
        public static final String DATE_AFTER_CONDITION_NAME   = "mail.internaldate.after:";
        public static final String DATE_BEFORE_CONDITION_NAME  = "mail.internaldate.before:";

        private Condition() {}
    }
}
