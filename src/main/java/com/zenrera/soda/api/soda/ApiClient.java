/*
 * Wraps the app's backend HTTP API in one lazily created object: a Retrofit service over an OkHttp
 * client whose interceptor adds the stored access token, device id and API key headers to each
 * request. Each request method builds its arguments from string resources, shared preferences and
 * the caller, optionally ties a listener to its Call, and enqueues it; sendDataSynchronous instead
 * blocks and returns a RequestError or null. Callbacks resolve the listener for their Call, then
 * separate non-2xx answers, 2xx answers without a successful body, and transport failures, sending
 * the first two through handleErrorResponse. authenticate and generateDeviceId store the token and
 * device id that the interceptor reads back.
 */
package com.zenrera.soda.api.soda;

import android.text.TextUtils;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.responses.AccessListResponse;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.api.soda.responses.BaseResponse;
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
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.DataUtils;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.helpers.AddOnsDeserializer;
import com.zenrera.soda.data.model.helpers.MembershipDataResponseDeserializer;
import com.zenrera.soda.data.model.helpers.ModuleDataDeserializer;
import com.zenrera.soda.data.model.helpers.ModuleFieldDependencyDeserializer;
import com.zenrera.soda.data.model.helpers.ModuleFieldDeserializer;
import com.zenrera.soda.data.model.helpers.ModuleSettingDeserializer;
import com.zenrera.soda.data.model.helpers.OptionDataDeserializer;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.data.model.module.OptionData;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Holds one Retrofit service and two kinds of listener: a shared default and per-call overrides.
 * Every asynchronous method follows one pattern: build the call, register any override, enqueue,
 * and in the callback consume the listener and report completion or failure. Only authenticate,
 * generateDeviceId, getEntityData, checkVersion and getChangeSummary write to shared preferences
 * or DataManager themselves. The other methods pass the parsed response to the listener.
 */
public class ApiClient {

    /**
     * Sent as "app_os" by authenticate and tenantUser, and passed as the platform argument to
     * getEntityData, checkVersion and getChangeSummary.
     */
    public static final String PLATFORM_NAME = "android";

    /**
     * Created on the first getInstance call. Later calls reuse it, so the base URL, timeouts and
     * converters are fixed for the life of the process.
     */
    private static ApiClient sInstance;

    /**
     * Kept after construction because handleErrorResponse asks it for the configured BaseResponse
     * converter when it parses error bodies. This way error bodies get the same Gson setup as
     * success bodies.
     */
    private Retrofit mRetrofit;
    /**
     * Retrofit's generated implementation of SodaApiInterface. Every request method builds its
     * Call through it.
     */
    private SodaApiInterface mApiService;
    /**
     * Fallback listener for calls enqueued without an override. It is read when the response
     * arrives, not when the call is enqueued, so a listener set or cleared in between decides who
     * hears the result.
     */
    private RequestListener mRequestListener = null;
    /**
     * Maps an in-flight Call to the listener passed for that one request. An entry is added before
     * enqueue and removed by getRequestListener when the callback runs, so the map holds only
     * calls still waiting for a callback. getChangeSummary and sendDataSynchronous never add
     * entries.
     */
    private Map<Call,RequestListener> mOverrideRequestListeners = new HashMap<>();

    /**
     * Callback contract for every asynchronous request. Each completed request produces at most
     * one of the two methods, and none when no listener is registered or resolved.
     */
    public interface RequestListener {
        /**
         * Tags each callback with the endpoint it came from, so one shared listener can tell
         * overlapping requests apart.
         */
        enum APIRequestType {
            AUTHENTICATE,
            GET_ENTITY_DATA,
            CHECK_VERSION,
            SEND_DATA,
            REGISTER_DEVICE,
            REGISTER_QUESTION,
            UNREGISTER_DEVICE,
            PUSH_HISTORY,
            ISSUE,
            ISSUE_LOG_FILE,
            GET_MEMBERSHIP_DATA,
            RESET_PASSWORD,
            EXTERNAL_DATA,
            PAYMENTS_GET_PRODUCTS,
            PAYMENTS_CREATE_TRANSACTION,
            PAYMENTS_UPDATE_TRANSACTION,
            CAMPAIGN_ACTION,
            GET_CHANGE_SUMMARY,
            EXTERNAL_DATA_SOURCE,
            VOTE,
            GET_ACCESS_LIST,
            TENANT_USER,
            GENERATE_DEVICE_ID,
            DYNAMIC_DATA
        }
        /**
         * usedCachedData is true only on getEntityData's fallback paths, where an update failed
         * but valid cached entity data exists. baseResponse is null for authenticate,
         * generateDeviceId, getEntityData and checkVersion, whose results go to preferences or
         * DataManager. The other endpoints pass their parsed response.
         */
        void onRequestComplete(APIRequestType requestType, boolean usedCachedData, BaseResponse baseResponse);
        /**
         * Receives NETWORKERROR for transport failures, THROTTLEERROR for HTTP 429, APIERROR when
         * a body says success is false, and UNKNOWNERROR when an error body cannot be converted.
         */
        void onRequestFailure(APIRequestType requestType, RequestError requestError);
    }

    /**
     * Returns the override registered for this exact Call if there is one, and otherwise the
     * shared default, which may be null. The override is removed as it is read. Each callback must
     * therefore call this exactly once, at its start, and then keep the returned value. The lookup
     * keys on the Call object handed to the callback, which must be the one registered at enqueue
     * time.
     */
    private RequestListener getRequestListener(Call call) {
        RequestListener requestListener = mRequestListener;
        if (mOverrideRequestListeners.containsKey(call)) {
            requestListener = mOverrideRequestListeners.get(call);
            mOverrideRequestListeners.remove(call);
        }
        return requestListener;
    }

    /**
     * Reads the base URL from string resources, so SodaApp.get() must already return a live
     * application when getInstance is first called.
     */
    private ApiClient() {

        // creating an interceptor to add app-level data to every HTTP request
        final String baseURL = SodaApp.get().getResources().getString(R.string.base_server_url);
        // Runs for every request this client sends, both enqueued and executed. It reads
        // preferences on each request, so a token or device id saved after the client was built is
        // picked up by the next request without rebuilding anything.
        final Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                // Filled by authenticate. Until that succeeds the stored value is empty and the
                // header is left off, not sent blank.
                String accessToken = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_api_access_token", "");
                if (!TextUtils.isEmpty(accessToken)) {
                    requestBuilder.addHeader("X-API-Authorization", accessToken);
                }

                // Filled by generateDeviceId. Like the token, it is added only when non-empty.
                String deviceId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_device_uuid", "");
                if (!TextUtils.isEmpty(deviceId)) {
                    requestBuilder.addHeader("Device-ID", deviceId);
                }

                // Unlike the two headers above, this one is added to every request whatever the
                // stored state.
                requestBuilder.addHeader("X-APIKey", "YOUR_API_KEY");

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };

        // The interceptor is added as an application interceptor, ahead of the network. Connect,
        // write and read timeouts are each 60 seconds, so a stalled request ends in onFailure, or
        // in an IOException for the synchronous path, after at most that long per phase.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // ===============================================================
        // Note: This is a place where you can add additional custom converters
        Gson myGson = new GsonBuilder()
                .registerTypeAdapter(ModuleData.class, new ModuleDataDeserializer())
                .registerTypeAdapter(OptionData.class, new OptionDataDeserializer())
                .registerTypeAdapter(ModuleSetting.class, new ModuleSettingDeserializer())
                .registerTypeAdapter(MembershipDataResponse.class, new MembershipDataResponseDeserializer())
                .registerTypeAdapter(AddOns.class, new AddOnsDeserializer())
                .registerTypeAdapter(ModuleField.class, new ModuleFieldDeserializer())
                .registerTypeAdapter(ModuleFieldDependency.class, new ModuleFieldDependencyDeserializer())
                .create();

        // The Gson instance with the custom deserializers is used for every response body,
        // including error bodies converted in handleErrorResponse. Adding a new model type that
        // needs custom parsing means registering it in the builder above.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(myGson))
                .build();

        mApiService = mRetrofit.create(SodaApiInterface.class);

    }

    /**
     * Lazy creation with no locking. The instance is created by whichever caller first gets here.
     */
    public static ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }

    /**
     * Sends with no override, so the result goes to whatever default listener is set when the
     * response arrives.
     */
    public void authenticate() {
        authenticate(null);
    }

    /**
     * Sends app version, platform, entity id and device language, not the stored app language. On
     * success it saves the access token, extra areas, sub-entity and question counts and the
     * server-chosen language, and hands the full response to DataManager. That language then
     * becomes what getAppLanguage returns for later requests. Unlike most methods it does not call
     * checkDeviceId first.
     */
    public void authenticate(RequestListener requestListener) {

        Timber.d("Authenticate");

        final Map<String, String> params = new HashMap<>();
        params.put("app_version", getProductVersion());
        params.put("app_os", PLATFORM_NAME);
        params.put("entity", SodaApp.get().getString(R.string.entity_id));
        params.put("language", getDeviceLanguage());

        // The override must be stored before enqueue. Otherwise a fast response could reach
        // getRequestListener before the entry exists and fall back to the default listener.
        Call<AuthenticateResponse> call = mApiService.authenticate(getAPIVersion(), params);
        if (requestListener != null) {
            mOverrideRequestListeners.put(call, requestListener);
        }

        call.enqueue(new Callback<AuthenticateResponse>() {
            @Override
            public void onResponse(Call<AuthenticateResponse> call, retrofit2.Response<AuthenticateResponse> response) {

                // Resolved first and once, which removes any override entry. Both the error and
                // success branches then use this same reference.
                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Authenticate error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.AUTHENTICATE, response.errorBody(), response.code(), requestListener);
                } else {
                    AuthenticateResponse authenticateResponse = response.body();
                    // A 2xx answer with an empty body or with success false is treated like an API
                    // error, and its error_message and error_code are reported through the
                    // BaseResponse overload.
                    if (authenticateResponse != null && authenticateResponse.success) {
                        Timber.d(("Authenticate success"));

                        // All preference writes and the DataManager update happen before the
                        // listener is told. A listener that starts the next request will therefore
                        // already have the new token in its headers.
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_api_access_token", authenticateResponse.accessToken);
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_app_other_areas", authenticateResponse.app_other_areas);


                        // A missing list is recorded as 0, so readers of these counts never see an
                        // absent value after a successful authenticate.
                        final int subEntitiesCount = authenticateResponse.subentities != null ? authenticateResponse.subentities.size() : 0;
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_sub_entities_count", subEntitiesCount);
                        final int questionsCount = authenticateResponse.questions != null ? authenticateResponse.questions.size() : 0;
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_questions_count", questionsCount);

                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_app_language", authenticateResponse.language);
                        DataManager.getInstance().setAuthenticateResponse(authenticateResponse);

                        // Passes no response object. Callers read what they need from preferences
                        // or DataManager.
                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.AUTHENTICATE, false, null);

                    } else {
                        Timber.e("Authenticate successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.AUTHENTICATE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticateResponse> call, Throwable t) {
                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Authenticate error: " + t.getMessage());
                // No message or code is passed, so the listener sees only the NETWORKERROR type.
                // The throwable's text appears only in the log.
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.AUTHENTICATE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void generateDeviceId() { generateDeviceId(null); }
    /**
     * Requests a device id for the configured entity and stores it as "pref_device_uuid". The
     * interceptor then sends it as the Device-ID header on every later request. The listener gets
     * no response object.
     */
    public void generateDeviceId(RequestListener requestListener) {
        Timber.d("Generate Device Id");

        Map<String, String> params = new HashMap<>();
        params.put("entity", SodaApp.get().getString(R.string.entity_id));

        Call<GenerateDeviceIdResponse> call = mApiService.generateDeviceId(getAPIVersion(), params);

        if (requestListener != null) {
            mOverrideRequestListeners.put(call, requestListener);
        }

        call.enqueue(new Callback<GenerateDeviceIdResponse>() {
            @Override
            public void onResponse(Call<GenerateDeviceIdResponse> call, retrofit2.Response<GenerateDeviceIdResponse> response) {
                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Generate Device Id error: http response code = " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.GENERATE_DEVICE_ID, response.errorBody(), response.code(), requestListener);
                } else {
                    GenerateDeviceIdResponse deviceIdResponse = response.body();
                    if (deviceIdResponse != null && deviceIdResponse.success) {
                        Timber.d(("Generate Device Id success"));

                        // Overwrites any earlier id. Requests already sent keep the header value
                        // they were built with.
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_device_uuid", deviceIdResponse.device_id);

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.GENERATE_DEVICE_ID, false, null);
                    } else {
                        Timber.e("Generate Device Id successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.GENERATE_DEVICE_ID, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<GenerateDeviceIdResponse> call, Throwable t) {
                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Generate Device Id error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.GENERATE_DEVICE_ID, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void getEntityData(boolean forceUpdate, String publishState) {
        getEntityData(forceUpdate, publishState, null);
    }
    /**
     * Fetches entity data and falls back to cached data when an update is optional. Unless
     * forceUpdate is true and a valid cache exists, a failure is reported as a completion with
     * usedCachedData true instead of a failure. When the cache is valid, the last-modified list is
     * sent so the server can reply with only what changed. Results go to
     * DataManager.handleEntityData, not to the listener.
     */
    public void getEntityData(final boolean forceUpdate, String publishState, RequestListener requestListener) {

        // Called by every request method here except authenticate and generateDeviceId.
        SodaSharedPreferences.getInstance().checkDeviceId();
        final String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        // The selected target entity falls back to the configured entity, so both ids are equal
        // until something stores a different selection.
        final String entityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),"pref_selected_target_entity_id",defaultEntityId);

        Timber.d("Get entity data for " + defaultEntityId);

        boolean hasEntityData = DataManager.getInstance().getEntityData() != null;
        // The cache counts as valid only if DataManager holds entity data and the product version
        // saved after the last successful fetch equals the current resource. After an app update
        // the versions differ, validCache is false, a full fetch is asked for, and failures are
        // reported instead of covered by the cache.
        final boolean validCache = hasEntityData && SodaSharedPreferences.getInstance().get(SodaApp.get(),"pref_current_product_version", "").equals(SodaApp.get().getString(R.string.product_version));

        Map<String, Object> params = new HashMap<>();

        String lastLanguage = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_current_data_language", "");
        final String currentLanguage = getAppLanguage();
        // On first run the stored language is empty, which differs from any current language.
        // Example: stored "en-us", current "fr-ca": "fr-ca" is saved and the last-modified string
        // is cleared. This step runs before that string is read below.
        if (lastLanguage == null || !lastLanguage.equals(currentLanguage)) {
            SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_current_data_language", currentLanguage);
            DataManager.getInstance().clearLastModifiedDataString();
        }

        String lastModifiedDataString = DataUtils.getLastModifiedDataString();
        // The last-modified list is sent only when the cache is valid. Otherwise the key is put
        // with a null value. The stored string must parse to a JSON array, because the result is
        // cast to JsonArray.
        if (validCache && lastModifiedDataString != null) {
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArr = (JsonArray)jsonParser.parse(lastModifiedDataString);
            params.put("last_modified_data", jsonArr);
        } else {
            params.put("last_modified_data", null);
        }
        params.put("publish_state", publishState);

        // The configured entity id and the selected target entity id are passed as separate
        // arguments, along with language, product version and platform.
        final Call<EntityDataResponse> call = mApiService.getEntityData(getAPIVersion(), currentLanguage, defaultEntityId, getProductVersion(), PLATFORM_NAME, entityId, params);
        if (requestListener != null) {
            mOverrideRequestListeners.put(call, requestListener);
        }

        call.enqueue(new Callback<EntityDataResponse>() {
            @Override
            public void onResponse(Call<EntityDataResponse> call, retrofit2.Response<EntityDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("getEntityData error HTTP code: " + response.code());

                    // Example: forceUpdate false, cache valid, server answers 500. The listener
                    // gets onRequestComplete with usedCachedData true and no error. A 429 is
                    // covered the same way in this case, so THROTTLEERROR reaches the listener
                    // only when forceUpdate is true or the cache is invalid.
                    if (forceUpdate || !validCache) {
                        handleErrorResponse(RequestListener.APIRequestType.GET_ENTITY_DATA, response.errorBody(), response.code(), requestListener);
                    } else {
                        if (requestListener != null)
                            requestListener.onRequestComplete(RequestListener.APIRequestType.GET_ENTITY_DATA, true, null);
                    }

                } else {
                    EntityDataResponse entityDataResponse = response.body();
                    if (entityDataResponse != null && entityDataResponse.success) {
                        Timber.d(("getEntityData success: save Entity Data"));

                        // Saving the current product version is what makes validCache true on the
                        // next call, together with the entity data stored by the following line.
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_current_product_version", SodaApp.get().getString(R.string.product_version));

                        // full_data is passed along with entity_data, so DataManager can tell a
                        // complete payload from a partial one.
                        DataManager.getInstance().handleEntityData(entityDataResponse.entity_data, entityDataResponse.full_data);

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.GET_ENTITY_DATA, false, null);

                    } else {
                        // With a valid cache and no forced update, a success-false body counts as
                        // completion with cached data. If no listener is set, nothing is reported
                        // or logged on this path.
                        if (!forceUpdate && validCache) {
                            if (requestListener != null) {
                                Timber.d("getEntityData successful API response but success is false. Use cached Data");
                                requestListener.onRequestComplete(RequestListener.APIRequestType.GET_ENTITY_DATA, true, null);
                            }
                        } else {
                            Timber.e("getEntityData successful API response but success is false.");
                            handleErrorResponse(RequestListener.APIRequestType.GET_ENTITY_DATA, response.body(), requestListener);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EntityDataResponse> call, Throwable t) {
                final RequestListener requestListener = getRequestListener(call);
                Timber.e("getEntityData failure: " + t.getMessage());
                // Same cache rule as for HTTP errors: a transport failure becomes a cached
                // completion unless forceUpdate is true or the cache is invalid, and only then
                // does the listener get NETWORKERROR.
                if (!forceUpdate && validCache) {
                    if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.GET_ENTITY_DATA, true, null);
                } else {
                    if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.GET_ENTITY_DATA, new RequestError(RequestError.Type.NETWORKERROR, null, null));
                }
            }
        });
    }

    public void checkVersion() { checkVersion(null); }
    /**
     * Sends language, entity id, product version and platform. A successful response is stored
     * with DataManager.setCheckVersionResponse, and the listener is told with no response object.
     */
    public void checkVersion(RequestListener requestListener) {

        Timber.d("Checking version");

        SodaSharedPreferences.getInstance().checkDeviceId();
        String defaultEntityId = SodaApp.get().getString(R.string.entity_id);

        Call<CheckVersionResponse> checkVersionResponse = mApiService.checkVersion(getAPIVersion(), getAppLanguage(), defaultEntityId, getProductVersion(), PLATFORM_NAME);
        if (requestListener != null) {
            mOverrideRequestListeners.put(checkVersionResponse, requestListener);
        }
        checkVersionResponse.enqueue(new Callback<CheckVersionResponse>() {
            @Override
            public void onResponse(Call<CheckVersionResponse> call, retrofit2.Response<CheckVersionResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Check version error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.CHECK_VERSION, response.errorBody(), response.code(), requestListener);
                } else {
                    CheckVersionResponse checkVersionResponse = response.body();
                    if (checkVersionResponse != null && checkVersionResponse.success) {
                        Timber.d(("Check version success"));

                        DataManager.getInstance().setCheckVersionResponse(checkVersionResponse);

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.CHECK_VERSION, false, null);

                    } else {
                        Timber.e("Check version successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.CHECK_VERSION, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckVersionResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Check version error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.CHECK_VERSION, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void sendData(final String databaseName, String moduleId,final String moduleType, Map<String,Object>parameters){ sendData(databaseName,moduleId,moduleType,parameters,null);};

    /**
     * Sends parameters with the stored app language. The parsed SendDataResponse goes to the
     * listener, so callers can read its fields.
     */
    public void sendData(final String databaseName, String moduleId,final String moduleType, Map<String,Object>parameters,RequestListener requestListener) {

        Timber.d("Sending data...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<SendDataResponse> sendDataResponse = mApiService.sendData(getAPIVersion(),getAppLanguage(), databaseName,moduleId,moduleType, parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(sendDataResponse, requestListener);
        }
        sendDataResponse.enqueue(new Callback<SendDataResponse>() {
            @Override
            public void onResponse(Call<SendDataResponse> call, retrofit2.Response<SendDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Send data error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.SEND_DATA, response.errorBody(), response.code(), requestListener);
                } else {
                    SendDataResponse sendDataResponse = response.body();
                    if (sendDataResponse != null && sendDataResponse.success) {
                        Timber.d(("Send data success"));
                        // When the response names an access module, its database, module, user and
                        // signed-in identity are recorded in AccessManager before the listener
                        // runs. A listener therefore already sees the new access state.
                        if (!TextUtils.isEmpty(sendDataResponse.access_module_id)) {
                            AccessManager.getInstance().setAuthorizedAccessModule(SodaApp.get(), sendDataResponse.database_name, sendDataResponse.access_module_id, sendDataResponse.user_id, sendDataResponse.signed_in_as);
                        }
                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.SEND_DATA, false, sendDataResponse);

                    } else {
                        Timber.e("Send data successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.SEND_DATA, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<SendDataResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Send data error: " + t.getMessage());
                // Unlike most endpoints here, the failure carries the throwable's message as its
                // message text.
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.SEND_DATA, new RequestError(RequestError.Type.NETWORKERROR, t.getMessage(), null));
            }
        });
    }

    /**
     * Same flow as the map overload above, but the caller gives the language argument and a
     * prebuilt JsonObject body instead of the stored app language and a parameter map.
     */
    public void sendData(final String databaseName, final String moduleId, final String moduleType, final String inputLanguage, JsonObject body, RequestListener requestListener) {

        Timber.d("Sending data...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<SendDataResponse> requestResponse = mApiService.sendData(getAPIVersion(), inputLanguage, databaseName, moduleId, moduleType, body);
        if (requestListener != null) {
            mOverrideRequestListeners.put(requestResponse, requestListener);
        }
        requestResponse.enqueue(new Callback<SendDataResponse>() {
            @Override
            public void onResponse(Call<SendDataResponse> call, retrofit2.Response<SendDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Send data error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.SEND_DATA, response.errorBody(), response.code(), requestListener);
                } else {
                    SendDataResponse sendDataResponse = response.body();
                    if (sendDataResponse != null && sendDataResponse.success) {
                        Timber.d(("Send data success"));
                        if (!TextUtils.isEmpty(sendDataResponse.access_module_id)) {
                            AccessManager.getInstance().setAuthorizedAccessModule(SodaApp.get(), sendDataResponse.database_name, sendDataResponse.access_module_id, sendDataResponse.user_id, sendDataResponse.signed_in_as);
                        }
                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.SEND_DATA, false, sendDataResponse);

                    } else {
                        Timber.e("Send data successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.SEND_DATA, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<SendDataResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Send data error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.SEND_DATA, new RequestError(RequestError.Type.NETWORKERROR, t.getMessage(), null));
            }
        });
    }

    // Synchronous version of sendData. Use on a background thread.
    public RequestError sendDataSynchronous(final String databaseName, final String moduleId, final String moduleType,
                                            final String language, JsonObject data) {

        // Blocks on execute and returns null for success or a RequestError otherwise. It goes
        // through the same interceptor and headers as the asynchronous calls. No listener is
        // involved. Unlike the asynchronous sendData overloads, a successful result does not
        // update AccessManager here, and an HTTP 429 is not turned into THROTTLEERROR.
        Timber.d("Sync sendData for " + SodaApp.get().getString(R.string.entity_id));
        SodaSharedPreferences.getInstance().checkDeviceId();
        // The call is created and run here on the calling thread. It is never registered in the
        // override map.
        Call<SendDataResponse> requestResponse = mApiService.sendData(getAPIVersion(), language, databaseName, moduleId, moduleType, data);
        try {
            retrofit2.Response<SendDataResponse> response = requestResponse.execute();
            int responseCode = response.code();
            BaseResponse baseResponse = null;
            // For 2xx answers the typed body is used; for others the error body is parsed with a
            // plain Gson that has none of the custom deserializers. A 2xx answer with no body and
            // no error body leaves baseResponse null.
            if (response.body() != null) {
                baseResponse = response.body();
            } else if (response.errorBody() != null) {
                baseResponse = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
            }
            if (baseResponse != null) {
                // A parsed body with success true means success even when it came from the error
                // body.
                if (baseResponse.success) {
                    return null;
                } else {
                    return new RequestError(RequestError.Type.APIERROR, baseResponse.error_message, baseResponse.error_code);
                }
            } else {
                // Reached when neither body could be read into a response. The HTTP status is kept
                // in the error's fourth argument.
                return new RequestError(RequestError.Type.UNKNOWNERROR, SodaApp.get().getString(R.string.app_error_server_message), null, responseCode);
            }
        } catch (IOException io) {
            Timber.e(io.getMessage());
            // Covers transport failures and failures reading the error body. No response code is
            // available here, so the three-argument constructor is used.
            return new RequestError(RequestError.Type.UNKNOWNERROR, SodaApp.get().getString(R.string.app_error_server_message), null);
        }
    }

    public void dynamicData(final String entityId, String databaseName, Map<String,Object>parameters){ dynamicData(entityId,databaseName,parameters,null);};

    /**
     * Sends the parameters for the given entity and database with the stored app language. The
     * parsed DynamicDataResponse goes to the listener, and a transport failure carries the
     * throwable's message.
     */
    public void dynamicData(final String entityId, String databaseName, Map<String,Object>parameters,RequestListener requestListener) {

        Timber.d("Dynamic data...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<DynamicDataResponse> dynamicDataResponse = mApiService.dynamicData(getAPIVersion(),getAppLanguage(), entityId, databaseName, parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(dynamicDataResponse, requestListener);
        }
        dynamicDataResponse.enqueue(new Callback<DynamicDataResponse>() {
            @Override
            public void onResponse(Call<DynamicDataResponse> call, retrofit2.Response<DynamicDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Send data error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.DYNAMIC_DATA, response.errorBody(), response.code(), requestListener);
                } else {
                    DynamicDataResponse dynamicDataResponse = response.body();
                    if (dynamicDataResponse != null && dynamicDataResponse.success) {
                        Timber.d(("Dynamic data success"));
                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.DYNAMIC_DATA, false, dynamicDataResponse);

                    } else {
                        Timber.e("Dynamic data successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.DYNAMIC_DATA, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<DynamicDataResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Send data error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.DYNAMIC_DATA, new RequestError(RequestError.Type.NETWORKERROR, t.getMessage(), null));
            }
        });
    }

    public void registerDevice(String deviceToken, String moduleType, String accessToken, String extras) {
        registerDevice(deviceToken, moduleType, accessToken, extras, null);
    }

    /**
     * Does nothing, and tells no listener, until authenticate has stored an access token. A caller
     * that registers too early gets no callback, and an override passed then is never registered.
     * The caller needs to call again after authentication.
     */
    public void registerDevice(String deviceToken, String moduleType, String accessToken, String extras, RequestListener requestListener) {

        SodaSharedPreferences.getInstance().checkDeviceId();
        String apiAccessToken = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_api_access_token", "");

        // if we don't have a valid api token, we'll hold off on registering the device
        if (!TextUtils.isEmpty(apiAccessToken)) {
            Timber.d("Registering device...");
            Map<String, String> params = new HashMap<>();
            // The request field names differ from the parameter names: moduleType is sent as
            // "database_names", accessToken as "user_info" and extras as "questions".
            params.put("device_token", deviceToken);
            params.put("database_names", moduleType);
            params.put("user_info", accessToken);
            params.put("questions", extras);

            Call<RegisterDeviceResponse> registerDeviceResponse = mApiService.registerDevice(getAPIVersion(), getAppLanguage(), SodaApp.get().getString(R.string.entity_id), params);
            if (requestListener != null) {
                mOverrideRequestListeners.put(registerDeviceResponse, requestListener);
            }

            registerDeviceResponse.enqueue(new Callback<RegisterDeviceResponse>() {
                @Override
                public void onResponse(Call<RegisterDeviceResponse> call, retrofit2.Response<RegisterDeviceResponse> response) {

                    final RequestListener requestListener = getRequestListener(call);
                    if (!response.isSuccessful()) {
                        Timber.e("Register device error HTTP code: " + response.code());
                        handleErrorResponse(RequestListener.APIRequestType.REGISTER_DEVICE, response.errorBody(), response.code(), requestListener);
                    } else {
                        RegisterDeviceResponse registerDeviceResponse = response.body();
                        if (registerDeviceResponse != null && registerDeviceResponse.success) {
                            Timber.d(("Register device success"));

                            if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.REGISTER_DEVICE, false, registerDeviceResponse);

                        } else {
                            Timber.e("Register device successful API response but success is false.");
                            handleErrorResponse(RequestListener.APIRequestType.REGISTER_DEVICE, response.body(), requestListener);
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegisterDeviceResponse> call, Throwable t) {

                    final RequestListener requestListener = getRequestListener(call);
                    Timber.e("Register device error: " + t.getMessage());
                    if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.REGISTER_DEVICE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
                }
            });
        }
    }

    public void unregisterDevice(final String deviceToken) {
        unregisterDevice(deviceToken, null);
    }

    /**
     * Sends only the device token, with language and entity id. Unlike registerDevice, it does not
     * wait for an access token.
     */
    public void unregisterDevice(final String deviceToken, RequestListener requestListener) {

        Timber.d("Unregistering device...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("device_token", deviceToken);

        Call<UnregisterDeviceResponse> unregisterDeviceResponse = mApiService.unregisterDevice(getAPIVersion(), getAppLanguage(), SodaApp.get().getString(R.string.entity_id), params);
        if (requestListener != null) {
            mOverrideRequestListeners.put(unregisterDeviceResponse, requestListener);
        }

        unregisterDeviceResponse.enqueue(new Callback<UnregisterDeviceResponse>() {
            @Override
            public void onResponse(Call<UnregisterDeviceResponse> call, retrofit2.Response<UnregisterDeviceResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Unregister device error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.UNREGISTER_DEVICE, response.errorBody(), response.code(), requestListener);
                } else {
                    UnregisterDeviceResponse unregisterDeviceResponse = response.body();
                    if (unregisterDeviceResponse != null && unregisterDeviceResponse.success) {
                        Timber.d(("Unregister device success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.UNREGISTER_DEVICE, false, unregisterDeviceResponse);

                    } else {
                        Timber.e("Unregister device successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.UNREGISTER_DEVICE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<UnregisterDeviceResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Unregister device error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.UNREGISTER_DEVICE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void getNotificationHistory(String accessToken) {
        getNotificationHistory(accessToken, null);
    }

    /**
     * Guarded like registerDevice: with no stored access token it neither sends nor calls back.
     * The caller's accessToken is a separate argument from the API token in the interceptor
     * header. A fixed count of 50 is passed as the last argument.
     */
    public void getNotificationHistory(String accessToken, RequestListener requestListener) {

        SodaSharedPreferences.getInstance().checkDeviceId();

        String apiAccessToken = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_api_access_token", "");

        // if we don't have a valid api token, we'll hold off on retrieving the notification history
        if (!TextUtils.isEmpty(apiAccessToken)) {
            Timber.d("Retrieving notification history...");
            Call<NotificationHistoryResponse> getNotificationHistoryResponse = mApiService.pushHistory(getAPIVersion(), getAppLanguage(), SodaApp.get().getString(R.string.entity_id), accessToken, 50);
            if (requestListener != null) {
                mOverrideRequestListeners.put(getNotificationHistoryResponse, requestListener);
            }

            getNotificationHistoryResponse.enqueue(new Callback<NotificationHistoryResponse>() {
                @Override
                public void onResponse(Call<NotificationHistoryResponse> call, retrofit2.Response<NotificationHistoryResponse> response) {

                    final RequestListener requestListener = getRequestListener(call);
                    if (!response.isSuccessful()) {
                        Timber.e("getNotificationHistory error HTTP code: " + response.code());
                        handleErrorResponse(RequestListener.APIRequestType.PUSH_HISTORY, response.errorBody(), response.code(), requestListener);
                    } else {
                        NotificationHistoryResponse getNotificationHistoryResponse = response.body();
                        if (getNotificationHistoryResponse != null && getNotificationHistoryResponse.success) {
                            Timber.d(("getNotificationHistory success"));

                            if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.PUSH_HISTORY, false, getNotificationHistoryResponse);

                        } else {
                            Timber.e("getNotificationHistory successful API response but success is false.");
                            handleErrorResponse(RequestListener.APIRequestType.PUSH_HISTORY, response.body(), requestListener);
                        }
                    }
                }

                @Override
                public void onFailure(Call<NotificationHistoryResponse> call, Throwable t) {

                    final RequestListener requestListener = getRequestListener(call);
                    Timber.e("getNotificationHistory error: " + t.getMessage());
                    if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.PUSH_HISTORY, new RequestError(RequestError.Type.NETWORKERROR, null, null));
                }
            });
        }
    }

    public void submitIssue(HashMap<String, String> params) {
        submitIssue(params, null);
    }

    /**
     * The caller's map is sent as-is, with no language, entity or version added here. The parsed
     * IssueResponse reaches the listener.
     */
    public void submitIssue(HashMap<String, String> params, RequestListener requestListener) {
        SodaSharedPreferences.getInstance().checkDeviceId();
        Call<IssueResponse> issueResponse = mApiService.issue(getAPIVersion(), params);
        if (requestListener != null) {
            mOverrideRequestListeners.put(issueResponse, requestListener);
        }

        issueResponse.enqueue(new Callback<IssueResponse>() {
            @Override
            public void onResponse(Call<IssueResponse> call, retrofit2.Response<IssueResponse> response) {
                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Submit issue error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.ISSUE, response.errorBody(), response.code(), requestListener);
                } else {
                    IssueResponse issueResponse = response.body();
                    if (issueResponse != null && issueResponse.success) {
                        Timber.d(("Submit issue success"));

                        if (requestListener != null)
                            requestListener.onRequestComplete(RequestListener.APIRequestType.ISSUE, false, issueResponse);

                    } else {
                        Timber.e("Submit issue successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.ISSUE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<IssueResponse> call, Throwable t) {
                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Submit issue error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.ISSUE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void submitIssueLogFile(final String issueId, HashMap<String, String> params) { submitIssueLogFile(issueId, params, null); }
    /**
     * Same reporting pattern as submitIssue, tagged ISSUE_LOG_FILE.
     */
    public void submitIssueLogFile(final String issueId, HashMap<String, String> params, RequestListener requestListener) {
        SodaSharedPreferences.getInstance().checkDeviceId();

        // The issue id goes in the path; the log file itself travels in params.
        Call<IssueLogFileResponse> issueLogFileResponse = mApiService.issueLogFile(getAPIVersion(), issueId, params);
        if (requestListener != null) {
            mOverrideRequestListeners.put(issueLogFileResponse, requestListener);
        }
        issueLogFileResponse.enqueue(new Callback<IssueLogFileResponse>() {
            @Override
            public void onResponse(Call<IssueLogFileResponse> call, retrofit2.Response<IssueLogFileResponse> response) {
                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Submit issue log file error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.ISSUE_LOG_FILE, response.errorBody(), response.code(), requestListener);
                } else {
                    IssueLogFileResponse issueLogFileResponse = response.body();
                    if (issueLogFileResponse != null && issueLogFileResponse.success) {
                        Timber.d(("Submit issue log file success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.ISSUE_LOG_FILE, false, issueLogFileResponse);

                    } else {
                        Timber.e("Submit issue log file successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.ISSUE_LOG_FILE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<IssueLogFileResponse> call, Throwable t) {
                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Submit issue log file error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.ISSUE_LOG_FILE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void getMembershipData(String databaseName,String membershipModuleId,String userId){getMembershipData(databaseName,membershipModuleId,userId,null);}
    /**
     * Reports the parsed MembershipDataResponse, which Gson builds with the
     * MembershipDataResponseDeserializer registered in the constructor.
     */
    public void getMembershipData(final String databaseName,final String membershipModuleId, final String userId, RequestListener requestListener) {

        Timber.d("Retrieving membership data...");

        SodaSharedPreferences.getInstance().checkDeviceId();

        // Only the stored app language is sent; the caller's userId fills the last path slot.
        Call<MembershipDataResponse> membershipDataResponse = mApiService.getMembershipData(getAPIVersion(), getAppLanguage(), databaseName,membershipModuleId, userId);
        if (requestListener != null) {
            mOverrideRequestListeners.put(membershipDataResponse, requestListener);
        }
        membershipDataResponse.enqueue(new Callback<MembershipDataResponse>() {
            @Override
            public void onResponse(Call<MembershipDataResponse> call, retrofit2.Response<MembershipDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("getMembershipData error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.GET_MEMBERSHIP_DATA, response.errorBody(), response.code(), requestListener);
                } else {
                    MembershipDataResponse membershipDataResponse = response.body();
                    if (membershipDataResponse != null && membershipDataResponse.success) {
                        Timber.d(("getMembershipData success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.GET_MEMBERSHIP_DATA, false, membershipDataResponse);

                    } else {
                        Timber.e("getMembershipData successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.GET_MEMBERSHIP_DATA, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<MembershipDataResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("getMembershipData error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.GET_MEMBERSHIP_DATA, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void resetPassword(final String databaseName,final String accessModuleId,final Map<String,String> userInfo){ resetPassword(databaseName,accessModuleId,userInfo, null); }
    /**
     * userInfo is passed through unchanged with the database and access module ids. The listener
     * receives the PasswordResetResponse on success.
     */
    public void resetPassword(final String databaseName,final String accessModuleId,final Map<String,String> userInfo,  RequestListener requestListener) {

        Timber.d("Resetting password...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<PasswordResetResponse> passwordResetResponse = mApiService.resetPassword(getAPIVersion(),getAppLanguage(), databaseName,accessModuleId,userInfo);
        if (requestListener != null) {
            mOverrideRequestListeners.put(passwordResetResponse, requestListener);
        }
        passwordResetResponse.enqueue(new Callback<PasswordResetResponse>() {
            @Override
            public void onResponse(Call<PasswordResetResponse> call, retrofit2.Response<PasswordResetResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Reset password error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.RESET_PASSWORD, response.errorBody(), response.code(), requestListener);
                } else {
                    PasswordResetResponse passwordResetResponse = response.body();
                    if (passwordResetResponse != null && passwordResetResponse.success) {
                        Timber.d(("Reset password success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.RESET_PASSWORD, false, passwordResetResponse);

                    } else {
                        Timber.e("Reset password successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.RESET_PASSWORD, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<PasswordResetResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Reset password error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.RESET_PASSWORD, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void externalData(final String databaseName, final String externalDataSourceModuleId, Map<String,Object> data){ externalData(databaseName,externalDataSourceModuleId,data, null);}
    /**
     * Sends the data map for the given external data source module with the stored app language.
     * The ExternalDataResponse is handed to the listener.
     */
    public void externalData(final String databaseName, final String externalDataSourceModuleId,Map<String,Object> data,  RequestListener requestListener) {

        Timber.d("External data...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<ExternalDataResponse> externalDataResponse = mApiService.externalData(getAPIVersion(), getAppLanguage(),databaseName,externalDataSourceModuleId,data);
        if (requestListener != null) {
            mOverrideRequestListeners.put(externalDataResponse, requestListener);
        }
        externalDataResponse.enqueue(new Callback<ExternalDataResponse>() {
            @Override
            public void onResponse(Call<ExternalDataResponse> call, retrofit2.Response<ExternalDataResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("External data error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.EXTERNAL_DATA, response.errorBody(), response.code(), requestListener);
                } else {
                    ExternalDataResponse externalDataResponse = response.body();
                    if (externalDataResponse != null && externalDataResponse.success) {
                        Timber.d(("External data success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.EXTERNAL_DATA, false, externalDataResponse);

                    } else {
                        Timber.e("External data successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.EXTERNAL_DATA, response.body(), requestListener);
                    }
                }
            }
            @Override
            public void onFailure(Call<ExternalDataResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("External data error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.EXTERNAL_DATA, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    /**
     * There is no overload without a listener. Passing null still works, and then the result goes
     * to the default listener. The success log prints the whole response through its toString.
     */
    public void paymentsGetProducts(final String databaseName, Map<String,Object>parameters, RequestListener requestListener){

        Timber.d("Payments Getting Products...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<PaymentsGetProductsResponse> paymentsGetProductsResponse = mApiService.paymentsGetProducts(getAPIVersion(),getAppLanguage(),databaseName,parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(paymentsGetProductsResponse, requestListener);
        }

        paymentsGetProductsResponse.enqueue(new Callback<PaymentsGetProductsResponse>() {
            @Override
            public void onResponse(Call<PaymentsGetProductsResponse> call, retrofit2.Response<PaymentsGetProductsResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Payments get product error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_GET_PRODUCTS, response.errorBody(), response.code(), requestListener);
                } else {
                    PaymentsGetProductsResponse productsResponse = response.body();
                    if (productsResponse != null && productsResponse.success) {
                        Timber.d(("Payments get product success + "+productsResponse.toString()));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.PAYMENTS_GET_PRODUCTS, false, productsResponse);

                    } else {
                        Timber.e("Payments get product successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_GET_PRODUCTS, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentsGetProductsResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Payments get product error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.PAYMENTS_GET_PRODUCTS, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    /**
     * Sends a prebuilt JsonObject body instead of a map. There is no overload without a listener
     * here either.
     */
    public void paymentsCreateTransaction(final String databaseName, JsonObject body,  RequestListener requestListener) {

        Timber.d("Payments Creating Transaction...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<PaymentsCreateTransactionResponse> paymentsCreateTransactionResponse = mApiService.paymentsCreateTransaction(getAPIVersion(),getAppLanguage(), databaseName,body);
        if (requestListener != null) {
            mOverrideRequestListeners.put(paymentsCreateTransactionResponse, requestListener);
        }
        paymentsCreateTransactionResponse.enqueue(new Callback<PaymentsCreateTransactionResponse>() {
            @Override
            public void onResponse(Call<PaymentsCreateTransactionResponse> call, retrofit2.Response<PaymentsCreateTransactionResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Payments create transaction error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_CREATE_TRANSACTION, response.errorBody(), response.code(), requestListener);
                } else {
                    PaymentsCreateTransactionResponse paymentsCreateTransactionResponse = response.body();
                    if (paymentsCreateTransactionResponse != null && paymentsCreateTransactionResponse.success) {
                        Timber.d(("Payments create transaction success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.PAYMENTS_CREATE_TRANSACTION, false, paymentsCreateTransactionResponse);

                    } else {
                        Timber.e("Payments create transaction successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_CREATE_TRANSACTION, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentsCreateTransactionResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Payments create transaction error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.PAYMENTS_CREATE_TRANSACTION, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });

    }

    public void paymentsUpdateTransaction(final String databaseName, final String orderId, Map<String,Object>parameters) {
        paymentsUpdateTransaction(databaseName,orderId,parameters,null);
    }

    /**
     * The order id is its own argument next to the database name. Other fields travel in
     * parameters.
     */
    public void paymentsUpdateTransaction(final String databaseName, final String orderId, Map<String,Object>parameters,  RequestListener requestListener) {

        Timber.d("Payments Updating Transaction...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<PaymentsUpdateTransactionResponse> paymentsUpdateTransactionResponse = mApiService.paymentsUpdateTransaction(getAPIVersion(),getAppLanguage(), databaseName,orderId,parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(paymentsUpdateTransactionResponse, requestListener);
        }
        paymentsUpdateTransactionResponse.enqueue(new Callback<PaymentsUpdateTransactionResponse>() {
            @Override
            public void onResponse(Call<PaymentsUpdateTransactionResponse> call, retrofit2.Response<PaymentsUpdateTransactionResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Payments update transaction error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_UPDATE_TRANSACTION, response.errorBody(), response.code(), requestListener);
                } else {
                    PaymentsUpdateTransactionResponse paymentsUpdateTransactionResponse = response.body();
                    if (paymentsUpdateTransactionResponse != null && paymentsUpdateTransactionResponse.success) {
                        Timber.d(("Payments update transaction success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.PAYMENTS_UPDATE_TRANSACTION, false, paymentsUpdateTransactionResponse);

                    } else {
                        Timber.e("Payments update transaction successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.PAYMENTS_UPDATE_TRANSACTION, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentsUpdateTransactionResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Payments update transaction error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.PAYMENTS_UPDATE_TRANSACTION, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    /**
     * Sends parameters for one record of one module. Unlike most endpoints, a non-2xx answer is
     * logged at debug level, but it is still reported to the listener as a failure.
     */
    public void campaignAction(String databaseName,String moduleId,String recordId,Map<String,Object>parameters, RequestListener requestListener){

        Timber.d("Sending Campaign Action...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<CampaignActionResponse> campaignActionResponse = mApiService.campaignAction(getAPIVersion(),getAppLanguage(), databaseName,moduleId,recordId,parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(campaignActionResponse, requestListener);
        }
        campaignActionResponse.enqueue(new Callback<CampaignActionResponse>() {
            @Override
            public void onResponse(Call<CampaignActionResponse> call, retrofit2.Response<CampaignActionResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.d("Campaign action error HTTP code: " + response.code());
                    Timber.d(".isSuccessful");
                    handleErrorResponse(RequestListener.APIRequestType.CAMPAIGN_ACTION, response.errorBody(), response.code(), requestListener);
                } else {
                    CampaignActionResponse campaignActionResponse = response.body();
                    if (campaignActionResponse != null && campaignActionResponse.success) {
                        Timber.d(("Campaign action success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.CAMPAIGN_ACTION, false, campaignActionResponse);

                    } else {
                        Timber.e("Campaign action successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.CAMPAIGN_ACTION, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<CampaignActionResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Campaign action error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.CAMPAIGN_ACTION, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    // fetches the change summary and stores its message when there are changes
    public void getChangeSummary(String publishState) {

        // Same entity, language and publish state inputs as getEntityData, but no listener is
        // involved. Results show up only as a stored preference message. Nobody is told about
        // errors; they are only logged.
        SodaSharedPreferences.getInstance().checkDeviceId();
        final String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        final String entityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),"pref_selected_target_entity_id",defaultEntityId);

        Timber.d("Sync Get change summary for " + defaultEntityId);

        Map<String, Object> params = new HashMap<>();

        final String currentLanguage = getAppLanguage();
        params.put("publish_state", publishState);

        String lastModifiedDataString = DataUtils.getLastModifiedDataString();
        // Unlike getEntityData, the last-modified list is sent whenever a string is stored, with
        // no check on cached data or product version. The string must still parse to a JSON array
        // for the cast.
        if (lastModifiedDataString != null) {
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArr = (JsonArray)jsonParser.parse(lastModifiedDataString);
            params.put("last_modified_data", jsonArr);
        } else {
            params.put("last_modified_data", null);
        }
        // No override is registered and getRequestListener is never called. Even the default
        // listener is not told about this request.
        Call<ChangeSummaryResponse> changeSummaryResponse = mApiService.getChangeSummary(getAPIVersion(), currentLanguage, defaultEntityId, getProductVersion(), PLATFORM_NAME, entityId, params);
        changeSummaryResponse.enqueue(new Callback<ChangeSummaryResponse>() {
            @Override
            public void onResponse(Call<ChangeSummaryResponse> call, retrofit2.Response<ChangeSummaryResponse> response) {

                String messageText = null;
                if (!response.isSuccessful()) {
                    Timber.d("Get change summary error HTTP code: " + response.code());
                    Timber.d(".isSuccessful");
                    // A null listener makes both handleErrorResponse overloads just log, or
                    // convert and log, without calling anyone.
                    handleErrorResponse(RequestListener.APIRequestType.GET_CHANGE_SUMMARY, response.errorBody(), response.code(), null);
                } else {
                    ChangeSummaryResponse changeSummaryResponse = response.body();
                    if (changeSummaryResponse != null && changeSummaryResponse.success) {
                        // Example: change_count 3 with a non-empty message stores that message;
                        // change_count 0 gives null and stores nothing. Nothing here removes an
                        // earlier stored message, so a previous one stays until overwritten.
                        messageText = changeSummaryResponse.change_count != 0 ? changeSummaryResponse.message : null;
                        if (!TextUtils.isEmpty(messageText)) {
                            Timber.d("CHANGE NOTIFICATION: message = " + messageText);
                            SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_change_summary_notification_message", messageText);
                        }
                    } else {
                        Timber.e("Get change summary successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.GET_CHANGE_SUMMARY, response.body(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangeSummaryResponse> call, Throwable t) {
                // A transport failure is logged only. No preference is touched.
                Timber.e("Get change summary error: " + t.getMessage());
            }
        });
    }

    /**
     * Sends the parameters for the given database and reports the ExternalDataSourceResponse to
     * the listener.
     */
    public void externalDataSource(final String databaseName, Map<String,Object>parameters, RequestListener requestListener){

        Timber.d("Getting Contacts from External Data Source...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<ExternalDataSourceResponse> externalDataSourceResponse = mApiService.externalDataSource(getAPIVersion(), getAppLanguage(),databaseName,parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(externalDataSourceResponse, requestListener);
        }
        externalDataSourceResponse.enqueue(new Callback<ExternalDataSourceResponse>() {
            @Override
            public void onResponse(Call<ExternalDataSourceResponse> call, retrofit2.Response<ExternalDataSourceResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.d("Get Contacts from External Data Source error HTTP code: " + response.code());
                    Timber.d(".isSuccessful");
                    handleErrorResponse(RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE, response.errorBody(), response.code(), requestListener);
                } else {
                    ExternalDataSourceResponse externalDataSourceResponse = response.body();
                    if (externalDataSourceResponse != null && externalDataSourceResponse.success) {
                        Timber.d(("Get Contacts from External Data Source success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE, false, externalDataSourceResponse);

                    } else {
                        Timber.e("Get Contacts from External Data Source successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<ExternalDataSourceResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Get Contacts from External Data Source error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });

    }

    /**
     * Like campaignAction, addresses one record of one module and logs non-2xx answers at debug
     * level before reporting them.
     */
    public void vote(String databaseName,String moduleId,String recordId,Map<String,Object>parameters,RequestListener requestListener){

        Timber.d("Voting...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        Call<VoteResponse> voteResponse = mApiService.vote(getAPIVersion(), getAppLanguage(), databaseName, moduleId, recordId, parameters );
        if (requestListener != null) {
            mOverrideRequestListeners.put(voteResponse, requestListener);
        }
        voteResponse.enqueue(new Callback<VoteResponse>() {
            @Override
            public void onResponse(Call<VoteResponse> call, retrofit2.Response<VoteResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.d("Voting error HTTP code: " + response.code());
                    Timber.d(".isSuccessful");
                    handleErrorResponse(RequestListener.APIRequestType.VOTE, response.errorBody(), response.code(), requestListener);
                } else {
                    VoteResponse voteResponse = response.body();
                    if (voteResponse != null && voteResponse.success) {
                        Timber.d(("Voting success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.VOTE, false, voteResponse);

                    } else {
                        Timber.e("Voting successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.VOTE, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<VoteResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Voting error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.VOTE, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });

    }

    /**
     * Fills two entity slots: the configured entity id from resources and the selected target
     * entity, which defaults to the same id.
     */
    public void getAccessList(Map<String,Object>parameters, RequestListener requestListener) {

        Timber.d("Getting Access List...");
        SodaSharedPreferences.getInstance().checkDeviceId();

        final String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        final String entityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),"pref_selected_target_entity_id",defaultEntityId);

        Call<AccessListResponse> accessListResponse = mApiService.getAccessList(getAPIVersion(), getAppLanguage(), SodaApp.get().getString(R.string.entity_id), entityId,parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(accessListResponse, requestListener);
        }
        accessListResponse.enqueue(new Callback<AccessListResponse>() {
            @Override
            public void onResponse(Call<AccessListResponse> call, retrofit2.Response<AccessListResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.d("Getting Access List error HTTP code: " + response.code());
                    Timber.d(".isSuccessful");
                    handleErrorResponse(RequestListener.APIRequestType.GET_ACCESS_LIST, response.errorBody(), response.code(), requestListener);
                } else {
                    AccessListResponse accessListResponse = response.body();
                    if (accessListResponse != null && accessListResponse.success) {
                        Timber.d(("Getting Access List success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.GET_ACCESS_LIST, false, accessListResponse);

                    } else {
                        Timber.e("Getting Access List successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.GET_ACCESS_LIST, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<AccessListResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Get Access List error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.GET_ACCESS_LIST, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });
    }

    public void tenantUser(String apiType,Map<String,String>userInfo) { tenantUser(apiType,userInfo,null); }
    /**
     * apiType picks the tenant-user operation passed to the service. The request carries app
     * version, platform, configured entity, the selected target entity as "database_name", and the
     * device language. userInfo must be non-null, because putAll on null throws a
     * NullPointerException.
     */
    public void tenantUser(String apiType, Map<String,String>userInfo,RequestListener requestListener) {

        Timber.d("Tenant User : " + apiType);
        SodaSharedPreferences.getInstance().checkDeviceId();

        final String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        final String entityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),"pref_selected_target_entity_id",defaultEntityId);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("app_version", getProductVersion());
        parameters.put("app_os", PLATFORM_NAME);
        parameters.put("entity", defaultEntityId);
        parameters.put("database_name", entityId);
        parameters.put("language", getDeviceLanguage());
        // Added last, so a key in userInfo replaces the default of the same name. Example:
        // userInfo with "language" "de" sends "de" instead of the device language.
        parameters.putAll(userInfo);

        Call<TenantUserResponse> tenantUserResponse = mApiService.tenantUser(getAPIVersion(), apiType, parameters);
        if (requestListener != null) {
            mOverrideRequestListeners.put(tenantUserResponse, requestListener);
        }
        tenantUserResponse.enqueue(new Callback<TenantUserResponse>() {
            @Override
            public void onResponse(Call<TenantUserResponse> call, retrofit2.Response<TenantUserResponse> response) {

                final RequestListener requestListener = getRequestListener(call);
                if (!response.isSuccessful()) {
                    Timber.e("Tenant User error HTTP code: " + response.code());
                    handleErrorResponse(RequestListener.APIRequestType.TENANT_USER, response.errorBody(), response.code(), requestListener);
                } else {
                    TenantUserResponse userResponse = response.body();
                    if (userResponse != null && userResponse.success) {
                        Timber.d(("Tenant User success"));

                        if (requestListener != null) requestListener.onRequestComplete(RequestListener.APIRequestType.TENANT_USER, false, userResponse);

                    } else {
                        Timber.e("Tenant User successful API response but success is false.");
                        handleErrorResponse(RequestListener.APIRequestType.TENANT_USER, response.body(), requestListener);
                    }
                }
            }

            @Override
            public void onFailure(Call<TenantUserResponse> call, Throwable t) {

                final RequestListener requestListener = getRequestListener(call);
                Timber.e("Tenant User error: " + t.getMessage());
                if (requestListener != null) requestListener.onRequestFailure(RequestListener.APIRequestType.TENANT_USER, new RequestError(RequestError.Type.NETWORKERROR, null, null));
            }
        });

    }

    // Methods associated with request listener, functions for various errors we might get back
    public void setRequestListener(RequestListener listener) {
        // Replacing a listener that is still set only logs a warning. Requests still in flight
        // report to the new listener unless they carry an override.
        if (mRequestListener != null) {
            Timber.w("Overriding someone else's request listener.");
        }
        mRequestListener = listener;
    }

    /**
     * Clears only when the given listener is the one set, or when none is set. Example: A is set;
     * clearing B logs and keeps A; clearing A sets the default to null. Clearing with null while A
     * is set is ignored, because A does not equal null.
     */
    public void clearRequestListener(RequestListener listener) {
        if (mRequestListener != null && !mRequestListener.equals(listener)) {
            Timber.w("Attempting to clear someone else's request listener... ignoring.");
        } else {
            mRequestListener = null;
        }
    }


    /**
     * Handles non-2xx answers. A 429 becomes THROTTLEERROR with the throttling text and the
     * status. Any other status has its error body converted to BaseResponse with the Retrofit
     * converter and passed to the overload below, so its error_message and error_code are
     * reported. If conversion throws an IOException, UNKNOWNERROR with the generic server text and
     * the status is reported instead.
     */
    private void handleErrorResponse(RequestListener.APIRequestType requestType, ResponseBody errorBody, int responseCode, RequestListener requestListener) {
        RequestError requestError;
        // Checked before the body is read, so a throttled answer is never parsed.
        if (responseCode == 429){
            requestError = new RequestError(RequestError.Type.THROTTLEERROR, SodaApp.get().getString(R.string.app_error_throttling_message), null, responseCode);
        } else {
            try {
                // Uses the Gson set up in the constructor. The early return keeps the fallback
                // report below from also running after the delegate has already reported.
                BaseResponse baseResponse = (BaseResponse) mRetrofit.responseBodyConverter(BaseResponse.class, new Annotation[0]).convert(errorBody);
                handleErrorResponse(requestType, baseResponse, requestListener);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // The status code is kept so the listener can still tell, for example, a 500 from
                // a 503 when the body is unreadable.
                requestError = new RequestError(RequestError.Type.UNKNOWNERROR, SodaApp.get().getString(R.string.app_error_server_message), null, responseCode);
            }
        }
        if (requestListener != null) {
            requestListener.onRequestFailure(requestType, requestError);
        }
    }

    /**
     * A body that says success is false, either a 2xx answer's, already converted, or an error
     * body converted above: its own message and code are reported.
     */
    private void handleErrorResponse(RequestListener.APIRequestType requestType, BaseResponse baseResponse, RequestListener requestListener) {
        // A null BaseResponse, such as a 2xx answer with an empty body, gives a null code and the
        // default message.
        String errorMessage = baseResponse != null ? baseResponse.error_message : null;
        String errorCode = baseResponse != null ? baseResponse.error_code : null;
        // An empty or missing server message is replaced with the default API error text, so
        // listeners always get some message to show.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = SodaApp.get().getString(R.string.app_error_api_default_message);
        }
        Timber.e("API error for endpoint " + requestType.toString() + ". Message: " + errorMessage + " code: " + errorCode);
        if (requestListener != null) {
            requestListener.onRequestFailure(requestType, new RequestError(RequestError.Type.APIERROR, errorMessage, errorCode));
        }
    }

    // Helper methods
    private String getDeviceLanguage() {
        // Turns the default locale's string into lower case with hyphens. Example: "pt_BR" becomes
        // "pt_br", then "pt-br".
        return Locale.getDefault().toString().toLowerCase().replace("_","-"); // this ends up being things like "en-us" and "en-gb"
    }

    /**
     * Returns the language saved by authenticate. When that is empty, for instance before the
     * first successful authenticate, it falls back to the device language, so this never returns
     * an empty string.
     */
    public String getAppLanguage() {
        String appLanguage = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_app_language", "");
        return TextUtils.isEmpty(appLanguage) ? getDeviceLanguage() : appLanguage;
    }

    /**
     * Read from resources on each call and passed first to every service method.
     */
    private String getAPIVersion() {
        return SodaApp.get().getString(R.string.api_version);
    }

    /**
     * Sent as "app_version" and as the product version argument. getEntityData also compares it
     * with the saved version to decide whether the cache is valid.
     */
    private String getProductVersion() {
        return SodaApp.get().getString(R.string.product_version);
    }

}
