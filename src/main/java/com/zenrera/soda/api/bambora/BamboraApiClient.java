/*
 * Wraps the Bambora payment REST endpoints with Retrofit. The constructor builds an OkHttp client
 * that adds a Passcode Authorization header to every request. Each public operation enqueues an
 * asynchronous POST and sends the outcome to an optional listener. Listeners are stored in a map
 * keyed by their Call and removed the first time a callback looks them up, so each stored entry is
 * handed out once. Non-success HTTP responses are parsed into an error through
 * handleErrorResponse, and transport failures become NETWORKERROR.
 */
package com.zenrera.soda.api.bambora;

import android.util.Base64;

import com.zenrera.soda.R;
import com.zenrera.soda.api.bambora.responses.BamboraBaseResponse;
import com.zenrera.soda.api.bambora.responses.BamboraErrorResponse;
import com.zenrera.soda.api.bambora.responses.BamboraMakePaymentResponse;
import com.zenrera.soda.api.bambora.responses.BamboraTokenResponse;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class BamboraApiClient {

	/**
	 * Kept as a field because handleErrorResponse needs its Gson converter to parse error bodies.
	 */
	private Retrofit mRetrofit;
	private BamboraApiInterface mApiService;

	// Used to pass the correct response to each request.
	// The user of the API client can override the request listener associated with a request.
	private Map<Call,BamboraRequestListener> mOverrideRequestListeners = new HashMap<Call,BamboraRequestListener>();
	
	/**
	 * The base URL is read from an app string resource, so SodaApp.get() must already be usable
	 * when a client is constructed.
	 */
	public BamboraApiClient(String username, final String password) {
		// Credentials are joined with a colon before encoding; for example, merchant "m1" and key
		// "k1" give "m1:k1".
		String passcode = username + ":" + password;

		// NO_WRAP keeps the Base64 text on one line, because a line break inside a header value
		// would break the request.
		final String encodedPassCode = Base64.encodeToString(passcode.getBytes(), Base64.NO_WRAP);
		
		// Add Authorization header with our merchant and API key before making the request		
		Interceptor interceptor = new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request original = chain.request();
				
				// Rebuilds each outgoing request with the header added, so callers never have to
				// attach credentials themselves.
				Request.Builder requestBuilder = original.newBuilder()
						.addHeader("Authorization","Passcode "+encodedPassCode);

				Request request = requestBuilder.build();
			    return chain.proceed(request);
			}
		};
		
		// Connect, write and read are each allowed 60 seconds before the call fails through
		// onFailure.
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(interceptor)
				.connectTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build();
		
		Gson gson = new GsonBuilder()
				.create();
		
		// Both endpoint paths start with "/", so Retrofit resolves them against the host of this
		// base URL and replaces any path the base URL has.
		mRetrofit = new Retrofit.Builder()
				.baseUrl(SodaApp.get().getString(R.string.bambora_api_url))
				.client(client)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		
		mApiService = mRetrofit.create(BamboraApiInterface.class);
	}
	

	/**
	 * Returns the listener registered for this call, or null if none was registered or it was
	 * already taken. Removing the entry stops the map from keeping finished calls.
	 */
	private BamboraRequestListener getRequestListener(Call call) {
		BamboraRequestListener requestListener = null;
		if (mOverrideRequestListeners.containsKey(call)) {
			requestListener = mOverrideRequestListeners.get(call);
			mOverrideRequestListeners.remove(call);
		}
		
		return requestListener;
	}

	// Sends the request without a listener; the result is only logged.
	public void makePayment(HashMap<String,Object> fields) {
		makePayment(fields,null);
	}
	
	/**
	 * Gson serializes the fields map as the JSON body as-is; with a null listener the outcome is
	 * only logged.
	 */
	public void makePayment(HashMap<String,Object> fields, final BamboraRequestListener requestListener) {
		Timber.d("Bambora making payment...");
		
		Call<BamboraMakePaymentResponse> call = mApiService.makePayment(fields);
		
		// Add an override request listener, if one was provided
		if (requestListener != null) {
			// Registered before enqueue, so the entry already exists whenever a callback looks it
			// up.
			mOverrideRequestListeners.put(call, requestListener);
		}
		
		call.enqueue(new Callback<BamboraMakePaymentResponse>() {
			
			@Override
			public void onResponse(Call<BamboraMakePaymentResponse> call, retrofit2.Response<BamboraMakePaymentResponse> response) {
				// Fetched first so the map entry is cleared on both the error and success paths.
				BamboraRequestListener listener = getRequestListener(call);
				
				// This method covers all error code responses.
				if (!response.isSuccessful()) {
					Timber.d("Bambora Make Payment error: " + response.message());
					handleErrorResponse(BamboraRequestListener.BamboraAPIRequestType.MAKE_PAYMENT, response.errorBody(), listener);
					return;
				}
				
				Timber.d("Bambora Make Payment success");
				
				// Delivered as the base response type; for MAKE_PAYMENT the listener can cast it
				// to BamboraMakePaymentResponse.
				BamboraMakePaymentResponse makePaymentResponse = response.body();
				if (listener != null) {
					listener.onBamboraRequestComplete(BamboraRequestListener.BamboraAPIRequestType.MAKE_PAYMENT, makePaymentResponse);
				}
			}

			@Override
			public void onFailure(Call<BamboraMakePaymentResponse> call, Throwable t) {
				BamboraRequestListener listener = getRequestListener(call);
				
				Timber.e("Bambora Make Payment error: " + t.getMessage());
				if (listener != null) {
					// No HTTP response arrived, so the error has no message or code.
					listener.onBamboraRequestFailure(BamboraRequestListener.BamboraAPIRequestType.MAKE_PAYMENT, new BamboraRequestError(BamboraRequestError.Type.NETWORKERROR, null, null));
				}
			}
			
		});
	}
	
	// Sends the request without a listener; the result is only logged.
	public void tokenizeCreditCard(HashMap<String,String> fields) {
		tokenizeCreditCard(fields,null);
	}
	
	public void tokenizeCreditCard(HashMap<String,String> fields, final BamboraRequestListener requestListener) {
		Timber.d("Bambora requesting credit card token...");
		
		// Same flow as makePayment, but with string-only fields and the TOKENIZE_CC request type.
		Call<BamboraTokenResponse> call = mApiService.tokenizeCreditCard(fields);
		
		// Add an override request listener, if one was provided
		if (requestListener != null) {
			mOverrideRequestListeners.put(call, requestListener);
		}
		
		call.enqueue(new Callback<BamboraTokenResponse>() {

			@Override
			public void onResponse(Call<BamboraTokenResponse> call, retrofit2.Response<BamboraTokenResponse> response) {
				BamboraRequestListener listener = getRequestListener(call);
				
				if (!response.isSuccessful()) {
					Timber.d("Bambora Tokenization error: " + response.message());
					// The error body is parsed the same way as for payments, tagged with
					// TOKENIZE_CC.
					handleErrorResponse(BamboraRequestListener.BamboraAPIRequestType.TOKENIZE_CC, response.errorBody(), listener);
					return;
				}
				
				Timber.d("Bambora Tokenization success");
				
				BamboraTokenResponse tokenResponse = response.body();
				if (listener != null) {
					listener.onBamboraRequestComplete(BamboraRequestListener.BamboraAPIRequestType.TOKENIZE_CC, tokenResponse);
				}
			}

			@Override
			public void onFailure(Call<BamboraTokenResponse> call, Throwable t) {
				BamboraRequestListener listener = getRequestListener(call);
				
				Timber.e("Bambora Tokenization error: " + t.getMessage());
				if (listener != null) {
					// Transport failure: NETWORKERROR, with null message and code.
					listener.onBamboraRequestFailure(BamboraRequestListener.BamboraAPIRequestType.TOKENIZE_CC, new BamboraRequestError(BamboraRequestError.Type.NETWORKERROR, null, null));
				}
			}
			
		});
	}
	
	/**
	 * Parses an error body into an APIERROR carrying the server's message and code. If reading or
	 * parsing throws IOException, it falls back to UNKNOWNERROR with no details. Either way the
	 * listener, if present, is called exactly once.
	 */
	private void handleErrorResponse(BamboraRequestListener.BamboraAPIRequestType requestType,
									 ResponseBody body,
									 BamboraRequestListener requestListener) {
		BamboraRequestError requestError = null;
		
		try {
			// The converter is obtained from the Retrofit instance, so it uses the same Gson setup
			// as successful responses; no annotations are needed to select it.
			Converter<ResponseBody,BamboraErrorResponse> converter =
					mRetrofit.responseBodyConverter(BamboraErrorResponse.class, new Annotation[0]);
			
			BamboraErrorResponse errorResponse = converter.convert(body);

			requestError = new BamboraRequestError(BamboraRequestError.Type.APIERROR, errorResponse.message, errorResponse.code);

			Timber.e("Bambora API error for endpoint " + requestType.toString() +
					". Message: " + errorResponse.message +
					" code: " + errorResponse.code);
			
		} catch (IOException e) {
			e.printStackTrace();
			
			requestError = new BamboraRequestError(BamboraRequestError.Type.UNKNOWNERROR, null, null);
		}
		
		if (requestListener != null) {
			requestListener.onBamboraRequestFailure(requestType, requestError);
		}
	}
	
	public interface BamboraRequestListener {
		
		public enum BamboraAPIRequestType {
			MAKE_PAYMENT,
			TOKENIZE_CC
		}
		
		/**
		 * The response's concrete type follows requestType: BamboraMakePaymentResponse for
		 * MAKE_PAYMENT and BamboraTokenResponse for TOKENIZE_CC.
		 */
		public void onBamboraRequestComplete(BamboraAPIRequestType requestType, BamboraBaseResponse response);
		public void onBamboraRequestFailure(BamboraAPIRequestType requestType, BamboraRequestError error);
	}
}
