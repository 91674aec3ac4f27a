/*
 * Declares the Soda server's HTTP endpoints for Retrofit, which builds the implementation from
 * these annotations. Each method fills its {name} placeholders from the matching @Path arguments,
 * and most POSTs send their last argument as the request body through the converter set on the
 * Retrofit instance. Calling a method does no network work. It returns a Call that the caller must
 * execute or enqueue, and each Call can run only once. Every route starts with the api version
 * segment, so callers pass it on every request.
 */
package com.zenrera.soda.api.soda;

import com.zenrera.soda.api.soda.responses.AccessListResponse;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.api.soda.responses.CampaignActionResponse;
import com.zenrera.soda.api.soda.responses.ChangeSummaryResponse;
import com.zenrera.soda.api.soda.responses.CheckVersionResponse;
import com.zenrera.soda.api.soda.responses.DynamicDataResponse;
import com.zenrera.soda.api.soda.responses.EntityDataResponse;
import com.zenrera.soda.api.soda.responses.ExternalDataResponse;
import com.zenrera.soda.api.soda.responses.ExternalDataSourceResponse;
import com.zenrera.soda.api.soda.responses.GenerateDeviceIdResponse;
import com.zenrera.soda.api.soda.responses.IssueLogFileResponse;
import com.zenrera.soda.api.soda.responses.IssueResponse;
import com.zenrera.soda.api.soda.responses.MembershipDataResponse;
import com.zenrera.soda.api.soda.responses.NotificationHistoryResponse;
import com.zenrera.soda.api.soda.responses.PasswordResetResponse;
import com.zenrera.soda.api.soda.responses.PaymentsCreateTransactionResponse;
import com.zenrera.soda.api.soda.responses.PaymentsGetProductsResponse;
import com.zenrera.soda.api.soda.responses.PaymentsUpdateTransactionResponse;
import com.zenrera.soda.api.soda.responses.RegisterDeviceResponse;
import com.zenrera.soda.api.soda.responses.SendDataResponse;
import com.zenrera.soda.api.soda.responses.TenantUserResponse;
import com.zenrera.soda.api.soda.responses.UnregisterDeviceResponse;
import com.zenrera.soda.api.soda.responses.VoteResponse;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SodaApiInterface {
    @POST("/api/{api_version}/authenticate")
    Call<AuthenticateResponse> authenticate(@Path("api_version") String api_version, @QueryMap Map<String, String> postArgs);

    /**
     * A GET with five path values and no body. Retrofit percent-encodes each value, so a slash
     * inside user_id becomes %2F rather than an extra segment, and a null value throws.
     */
    @GET("/api/{api_version}/membership/{language}/{database_name}/{membership_module_id}/{user_id}")
    Call<MembershipDataResponse> getMembershipData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("membership_module_id") String membership_module_id,
            @Path("user_id") String user_id);

    /**
     * The Map body is written by the Retrofit converter, so its Object values must be types that
     * converter can serialize. The segment order here is shared by getChangeSummary.
     */
    @POST("/api/{api_version}/entity-data/{language}/{entity_id}/{version}/{platform}/{database_name}")
    Call<EntityDataResponse> getEntityData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity_id") String entity_id,
            @Path("version") String version,
            @Path("platform") String platform,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    @GET("/api/{api_version}/check-version/{language}/{entity_id}/{version}/{platform}")
    Call<CheckVersionResponse> checkVersion(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity_id") String entity_id,
            @Path("version") String version,
            @Path("platform") String platform);

    /**
     * entity and database_name are both String path values, so swapping the two arguments still
     * compiles but reaches a different route.
     */
    @POST("/api/{api_version}/dynamic-data/{language}/{entity}/{database_name}")
    Call<DynamicDataResponse> dynamicData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity") String entity,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    @POST("/api/{api_version}/register-device/{language}/{entity}")
    Call<RegisterDeviceResponse> registerDevice(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity") String entity,
            @Body Map<String, String> postArgs);

     @POST("/api/{api_version}/unregister-device/{language}/{entity}")
     Call<UnregisterDeviceResponse> unregisterDevice(
             @Path("api_version") String api_version,
             @Path("language") String language,
             @Path("entity") String entity,
             @Body Map<String, String> postArgs);


    /**
     * token and limit both travel in the path. Retrofit turns the Integer limit into text, so 20
     * becomes the segment "20", and a null limit throws rather than being omitted.
     */
    @GET("/api/{api_version}/push-history/{language}/{entity}/{token}/{limit}")
    Call<NotificationHistoryResponse> pushHistory(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity") String entity,
            @Path("token") String token,
            @Path("limit") Integer limit);

    /**
     * Two overloads share this route and differ only in body type. Java picks one from the
     * argument's static type, so a bare null literal as the body is ambiguous and won't compile.
     */
    @POST("/api/{api_version}/send-data/{language}/{database_name}/{module_id}/{module_type}")
    Call<SendDataResponse> sendData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("module_id") String module_id,
            @Path("module_type") String module_type,
            @Body JsonObject postArgs);

    // Same method as above without using JsonObject for body
    @POST("/api/{api_version}/send-data/{language}/{database_name}/{module_id}/{module_type}")
    Call<SendDataResponse> sendData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("module_id") String module_id,
            @Path("module_type") String module_type,
            @Body Map<String, Object> postArgs);

    /**
     * Takes the same five identifying segments as getEntityData, in the same order, nested under
     * modules with a fixed change-summary suffix.
     */
    @POST("/api/{api_version}/modules/{language}/{entity_id}/{version}/{platform}/{database_name}/change-summary")
    Call<ChangeSummaryResponse> getChangeSummary(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity_id") String entity_id,
            @Path("version") String version,
            @Path("platform") String platform,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    /**
     * Declared as a POST with a body map, so extra input for this products route goes in the body
     * rather than the query string.
     */
    @POST("/api/{api_version}/payments/{language}/{database_name}/products")
    Call<PaymentsGetProductsResponse> paymentsGetProducts(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    /**
     * Takes a prebuilt Gson JsonObject body. Its reply type, PaymentsCreateTransactionResponse,
     * carries an order_id field, and paymentsUpdateTransaction takes an order_id path segment.
     */
    @POST("/api/{api_version}/payments/{language}/{database_name}/transactions")
    Call<PaymentsCreateTransactionResponse> paymentsCreateTransaction(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Body JsonObject postArgs);

    /**
     * Unlike most routes here, this path has no leading slash. Retrofit therefore resolves it
     * against the base URL's path instead of the host root, and the two forms agree only when the
     * base URL has no path.
     */
    @POST("api/{api_version}/payments/{language}/{database_name}/transactions/{order_id}")
    Call<PaymentsUpdateTransactionResponse> paymentsUpdateTransaction(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("order_id") String order_id,
            @Body Map<String, Object> postArgs);

    @POST("/api/{api_version}/request-password-reset-ea/{language}/{database_name}/{access_module_id}")
    Call<PasswordResetResponse> resetPassword(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("access_module_id") String access_module_id,
            @Body Map<String, String> postArgs
            );

    /**
     * Needs no language or database segment: the only path value is the api version, and all other
     * input goes in the string body map.
     */
    @POST("/api/{api_version}/generate-device-id")
    Call<GenerateDeviceIdResponse> generateDeviceId(
            @Path("api_version") String api_version,
            @Body Map<String, String> postArgs);

    /**
     * api_type fills a single path segment, so this one method reaches a different server route
     * for each value passed.
     */
    @POST("/api/{api_version}/tenant-user/{api_type}")
    Call<TenantUserResponse> tenantUser(
            @Path("api_version") String api_version,
            @Path("api_type") String api_type,
            @Body Map<String, String> postArgs);

    /**
     * record_id is the last segment under modules/voting/vote, after database_name and module_id,
     * and any further input goes in the body map.
     */
    @POST("/api/{api_version}/modules/voting/vote/{language}/{database_name}/{module_id}/{record_id}")
    Call<VoteResponse> vote(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("module_id") String module_id,
            @Path("record_id") String record_id,
            @Body Map<String, Object> postArgs);

    /**
     * The body is declared as HashMap, not Map, so a caller holding a Map-typed variable needs a
     * HashMap instance or a cast.
     */
    @POST("/api/{api_version}/issue")
    Call<IssueResponse> issue(
            @Path("api_version") String api_version,
            @Body HashMap<String, String> postArgs);

    @POST("/api/{api_version}/issue/{issue_id}/log-file")
    Call<IssueLogFileResponse> issueLogFile(
            @Path("api_version") String api_version,
            @Path("issue_id") String issue_id,
            @Body HashMap<String, String> postArgs);

    @POST("/api/{api_version}/access-list/{language}/{entity}/{database_name}")
    Call<AccessListResponse> getAccessList(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("entity") String entity,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    /**
     * This path also lacks a leading slash, so like paymentsUpdateTransaction it resolves relative
     * to the base URL's path.
     */
    @POST("api/{api_version}/campaign-actions/{language}/{database_name}/{campaign_action_module_id}/{record_id}")
    Call<CampaignActionResponse> campaignAction(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("campaign_action_module_id") String campaign_action_module_id,
            @Path("record_id") String record_id,
            @Body Map<String, Object> postArgs);

    /**
     * The route segment here is external-email-source, so the URL text and the method name differ.
     */
    @POST("/api/{api_version}/external-email-source/{language}/{database_name}")
    Call<ExternalDataSourceResponse> externalDataSource(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Body Map<String, Object> postArgs);

    @POST("/api/{api_version}/external-data/{language}/{database_name}/{external_data_source_module_id}")
    Call<ExternalDataResponse> externalData(
            @Path("api_version") String api_version,
            @Path("language") String language,
            @Path("database_name") String database_name,
            @Path("external_data_source_module_id") String external_data_source_module_id,
            @Body Map<String, Object> postArgs);
}
