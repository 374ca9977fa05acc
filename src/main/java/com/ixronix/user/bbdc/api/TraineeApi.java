/*
 * Sends the trainee's login, profile, allocation and print-slip requests to the service as JSON
 * POSTs through one shared Volley queue, and hands each parsed result back to the calling Context.
 * Each static send method casts the Context to its listener interface and stores it in a static
 * field. It then builds a StringRequest with a hand-assembled body, gives it a 30-second retry
 * policy and the caller's tag, and queues it through the singleton. A response's isSuccessful flag
 * picks the success callback; otherwise a non-blank errorCode, looked up through AppUtils, or the
 * statusDescription goes to the error callback. Volley failures become fixed messages chosen by
 * error type.
 */
package com.ixronix.user.bbdc.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixronix.user.bbdc.model.BaseRecord;
import com.ixronix.user.bbdc.model.Booking;
import com.ixronix.user.bbdc.model.Credentials;
import com.ixronix.user.bbdc.model.SlotRecord;
import com.ixronix.user.bbdc.utils.AppUtils;
import com.ixronix.user.bbdc.utils.CredentialStore;
import com.ixronix.user.bbdc.utils.ServiceUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraineeApi {
    /**
     * Listener fields are static and replaced by each send call of their kind. If two requests of
     * the same kind are in flight, both responses go to the Context of the most recent call.
     */
    private static AllocationListener allocationListener;
    private static LoginListener loginListener;
    private static ProfileListener profileListener;
    private static PrintListener printListener;
    private Context context;
    /**
     * Holds the application Context of the first getInstance call for the life of the process.
     * Contexts passed in later calls are ignored.
     */
    private static TraineeApi instance;
    /**
     * Created in the constructor; getRequestQueue only builds a new one when this is null.
     */
    private RequestQueue requestQueue;
    /**
     * Static but assigned in the constructor, so it stays null until the first getInstance call.
     * The allocation success handler reads it.
     */
    private static Gson gson;

    /**
     * Private, so instances come only from getInstance. The queue is built from the Context passed
     * in, not from the application Context stored in the field.
     */
    private TraineeApi(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
        gson = new GsonBuilder().create();
    }

    /**
     * synchronized so that concurrent first calls create only one instance. Later calls return
     * that instance whatever Context they pass.
     */
    public static synchronized TraineeApi getInstance(Context context) {
        if (instance == null) {
            instance = new TraineeApi(context);
        }
        return instance;
    }

    /**
     * Posts a print-slip request for one booking session; the context must implement
     * PrintListener. On success the listener gets the server's statusDescription text rather than
     * a parsed object.
     */
    public static void sendPrintRequest( final String deviceId, final String traineeNric, final String sessionToken,
                                         final long accountId, final long bookingId, final int sessionNo,
                                         final boolean type, final Context context, final String reqTag) {

        // The cast runs before anything is queued, so a Context that does not implement
        // PrintListener throws ClassCastException here and no request is sent.
        printListener = (PrintListener) context;
        StringRequest printRequest = new StringRequest(Request.Method.POST, ServiceUrls.printSlipUrl,
                new Response.Listener<String>() {
                    // Volley delivers this on the main thread, so listener methods called from
                    // here can touch the UI directly.
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.d("Print Request", s);
                            JSONObject jsonResponse = new JSONObject(s);

                            // getBoolean throws if isSuccessful is missing or not a boolean. The
                            // catch below then reports the exception text through onError.
                            if (jsonResponse.getBoolean("isSuccessful")) {
                                printListener.onSuccess(jsonResponse.getString("statusDescription"));
                            } else {

                                // A non-blank errorCode wins over statusDescription. If the
                                // errorCode key is absent, getString throws and the catch reports
                                // the exception text instead.
                                if (!AppUtils.isBlank(jsonResponse.getString("errorCode")))
                                    printListener.onError(AppUtils.getStringResource(jsonResponse.getString("errorCode"), context));
                                else printListener.onError(jsonResponse.getString("statusDescription"));

                            }

                        } catch(Exception e){
                            // This catches any Exception, so an exception thrown inside the
                            // listener's own onSuccess also lands here and is followed by an
                            // onError call.
                            Log.d("Print Error", e.toString());
                            printListener.onError(e.toString());
                        }
                    }
                },   new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps the error's own text when it matches none of the listed types.
                String errorMessage = error.toString();
                // NoConnectionError is tested before NetworkError because in Volley it is a
                // subclass of NetworkError. Reversing the two would make the no-connection branch
                // unreachable.
                if (error instanceof NoConnectionError)
                    errorMessage = "Cannot connect to Internet...Please check your Connection!";
                else if (error instanceof ServerError)
                    errorMessage = "The server could not be found. Please try again after some time!";
                else if (error instanceof AuthFailureError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMessage = "Parsing Error! Please try again after some time!!";
                else if (error instanceof NetworkError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof TimeoutError)
                    errorMessage = "Connection Timeout! Please check your internet connection.";

                Log.d("Print Error", errorMessage);
                printListener.onError(errorMessage);
            }
        }) {
            // Overriding the content type and getBody replaces StringRequest's form-encoded
            // params, so the server receives exactly the JSON text built below.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // String arguments go through JSONObject.quote, which adds the surrounding quotes
                // and escapes special characters. The numeric and boolean arguments are wrapped in
                // literal quotes, so they arrive as JSON strings. For example, accountId 42,
                // bookingId 7, sessionNo 3 and type true are sent as "42", "7", "3" and "true".
                String reqString = "{\"deviceId\":" + JSONObject.quote(deviceId) + ",\"traineeNric\":" + JSONObject.quote(traineeNric) + ",\"sessionToken\":"
                        + JSONObject.quote(sessionToken) + ",\"accountId\":\"" +accountId + "\",\"bookingId\":\"" + bookingId + "\",\"sessionNo\":\"" + sessionNo
                        + "\",\"type\":\""+ type +"\"}";
                // getBytes() uses the platform default charset, which is UTF-8 on Android and
                // matches the charset declared in getBodyContentType().
                return reqString.getBytes();
            }
        };

        // Uses a 30000 ms initial timeout with Volley's default retry count and backoff
        // multiplier. A retry sends the same POST body again, so the server can receive the
        // request more than once.
        printRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag groups this request so that cancelAll with the same tag can withdraw it.
        printRequest.setTag(reqTag);
        // Queued through the singleton, so all four request kinds share one RequestQueue.
        TraineeApi.getInstance(context).addToRequestQueue(printRequest);
    }

    /**
     * The context must implement AllocationListener. Errors from this call are reported through
     * onAllocationError.
     */
    public static void sendAllocationRequest( final String deviceId, final String traineeNric, final String sessionToken,
                                              final long accountId, final Context context, final String reqTag){

        // Requires the Context to implement AllocationListener. A Context that does not throws
        // ClassCastException before any request exists.
        allocationListener = (AllocationListener) context;
        StringRequest allocationRequest = new StringRequest(Request.Method.POST, ServiceUrls.allocationDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.d("Allocation Res", s);
                            JSONObject jsonResponse = new JSONObject(s);
                            if (jsonResponse.getBoolean("isSuccessful")) {
                                // Gson maps the whole response object onto Booking by field name.
                                // JSON keys that Booking does not declare, such as isSuccessful
                                // unless it declares it, are ignored.
                                Booking bookingRecord = gson.fromJson(s, Booking.class);
                                allocationListener.onSuccess(bookingRecord);
                            }else{
                                if (!AppUtils.isBlank(jsonResponse.getString("errorCode")))
                                    allocationListener.onAllocationError(AppUtils.getStringResource(jsonResponse.getString("errorCode"), context));
                                else allocationListener.onAllocationError(jsonResponse.getString("statusDescription"));
                            }

                        } catch(Exception e){
                            // Any Exception is caught here, including one thrown from the
                            // listener's onSuccess, and each is reported through
                            // onAllocationError.
                            Log.d("Allocation Error", e.toString());
                            allocationListener.onAllocationError(e.toString());
                        }
                    }
                },   new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.toString();
                if (error instanceof NoConnectionError)
                    errorMessage = "Cannot connect to Internet...Please check your Connection!";
                else if (error instanceof ServerError)
                    errorMessage = "The server could not be found. Please try again after some time!";
                else if (error instanceof AuthFailureError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMessage = "Parsing Error! Please try again after some time!!";
                else if (error instanceof NetworkError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof TimeoutError)
                    errorMessage = "Connection Timeout! Please check your internet connection.";

                Log.d("Allocation Error", errorMessage);
                allocationListener.onAllocationError(errorMessage);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Same format as the print body, but only the identity fields plus accountId. For
                // example, accountId 42 is sent as the string "42".
                String reqString = "{\"deviceId\":" + JSONObject.quote(deviceId) + ",\"traineeNric\":" + JSONObject.quote(traineeNric) + ",\"sessionToken\":"
                        + JSONObject.quote(sessionToken) + ",\"accountId\":\"" +accountId + "\"}";
                return reqString.getBytes();
            }
        };

        allocationRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        allocationRequest.setTag(reqTag);
        // getInstance runs before the request is queued, so the static gson used by the success
        // handler is already set when the response arrives.
        TraineeApi.getInstance(context).addToRequestQueue(allocationRequest);
    }

    /**
     * The context must implement LoginListener. Only JSONException is caught here, so other
     * exceptions thrown in the success path are not turned into onLoginError calls.
     */
    public static void sendLoginRequest( final String deviceId, final String traineeNric, final String password,
                                         final Context context, final String reqTag){

        // Requires the Context to implement LoginListener. A Context that does not fails with
        // ClassCastException before queuing.
        loginListener = (LoginListener) context;
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ServiceUrls.loginUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonResponse = new JSONObject(s);

                            // On success the credentials come from the response, not from the
                            // arguments. username takes the returned traineeNric and password
                            // takes the returned sessionToken.
                            if (jsonResponse.getBoolean("isSuccessful")) {
                                Credentials credentials = new Credentials();
                                credentials.username = jsonResponse.getString("traineeNric");
                                credentials.password = jsonResponse.getString("sessionToken");

                                // Saved before onSuccess is called, so the listener can already
                                // read them back from CredentialStore under loginKey.
                                CredentialStore.saveCredentials(context, CredentialStore.loginKey, credentials);
                                loginListener.onSuccess(credentials);
                            }else{
                                if (!AppUtils.isBlank(jsonResponse.getString("errorCode")))
                                    loginListener.onLoginError(AppUtils.getStringResource(jsonResponse.getString("errorCode"), context));
                                else loginListener.onLoginError(jsonResponse.getString("statusDescription"));
                            }

                        } catch(JSONException e){
                            Log.d("LoginError", e.toString());
                            loginListener.onLoginError(e.toString());
                        }

                    }
                },   new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.toString();
                if (error instanceof NoConnectionError)
                    errorMessage = "Cannot connect to Internet...Please Check your Connection!";
                else if (error instanceof ServerError)
                    errorMessage = "The server could not be found. Please try again after some time!";
                else if (error instanceof AuthFailureError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMessage = "Parsing Error! Please try again after some time!!";
                else if (error instanceof NetworkError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof TimeoutError)
                    errorMessage = "Connection TimeOut! Please check your internet connection.";

                Log.d("LoginError", errorMessage);
                loginListener.onLoginError(errorMessage);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Unlike the other bodies, this one carries the password and no sessionToken, each
                // string quoted and escaped by JSONObject.quote.
                String reqString = "{\"deviceId\":" + JSONObject.quote(deviceId) + ",\"traineeNric\":" + JSONObject.quote(traineeNric) + ",\"password\":" + JSONObject.quote(password) + "}";
                return reqString.getBytes();
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        loginRequest.setTag(reqTag);
        TraineeApi.getInstance(context).addToRequestQueue(loginRequest);
    }

    public static void sendProfileRequest( final String deviceId, final String traineeNric, final String sessionToken,
                                           final Context context, final String reqTag){

        // Requires the Context to implement ProfileListener. A Context that does not throws
        // ClassCastException here and nothing is queued.
        profileListener = (ProfileListener) context;
        StringRequest profileRequest = new StringRequest(Request.Method.POST, ServiceUrls.traineeProfileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.d("PROFILE RES:", s);
                            JSONObject jsonResponse = new JSONObject(s);
                            if (jsonResponse.getBoolean("isSuccessful")) {
                                BaseRecord baseRecord = new BaseRecord();
                                baseRecord.traineeNric = jsonResponse.getString("traineeNric");
                                baseRecord.traineeName = jsonResponse.getString("name");
                                ArrayList<SlotRecord> slotRecordList = new ArrayList<>();
                                // getJSONArray throws if courseDetails is missing. An empty array
                                // yields a BaseRecord whose slots list is empty.
                                JSONArray slotArray = jsonResponse.getJSONArray("courseDetails");

                                // Every entry is read with strict getters, so a single missing or
                                // mistyped field throws JSONException and abandons the whole list.
                                // For example, if the third of five entries lacks graduateDate,
                                // onSuccess is never called and onError gets the exception text.
                                for(int i = 0; i < slotArray.length(); i++){
                                    JSONObject jsonObject = slotArray.getJSONObject(i);
                                    SlotRecord slot = new SlotRecord();
                                    slot.courseName = jsonObject.getString("courseName");
                                    slot.expiryDate = jsonObject.getString("expiryDate");
                                    slot.graduateDate = jsonObject.getString("graduateDate");
                                    slot.terminateDate = jsonObject.getString("terminateDate");
                                    slot.courseType = jsonObject.getString("courseType");
                                    slot.isAvailable = jsonObject.getBoolean("isExpired");
                                    slot.accountId = jsonObject.getLong("acccountId");
                                    slotRecordList.add(slot);
                                }
                                // Assigned only after every entry parsed, so the listener never
                                // receives a partially filled list.
                                baseRecord.slots = slotRecordList;
                                profileListener.onSuccess(baseRecord);
                            }else{
                                if (!AppUtils.isBlank(jsonResponse.getString("errorCode")))
                                    profileListener.onError(AppUtils.getStringResource(jsonResponse.getString("errorCode"), context));
                                else profileListener.onError(jsonResponse.getString("statusDescription"));
                            }

                        } catch(JSONException e){
                            Log.d("PROFILE Error:", e.toString());
                            profileListener.onError(e.toString());
                        }
                    }
                },   new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = error.toString();
                if (error instanceof NoConnectionError)
                    errorMessage = "Cannot connect to Internet...Please Check your Connection!";
                else if (error instanceof ServerError)
                    errorMessage = "The server could not be found. Please try again after some time!";
                else if (error instanceof AuthFailureError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof ParseError)
                    errorMessage = "Parsing Error! Please try again after some time!!";
                else if (error instanceof NetworkError)
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                else if (error instanceof TimeoutError)
                    errorMessage = "Connection TimeOut!";

                Log.d("PROFILE Error:", errorMessage);
                profileListener.onError(errorMessage);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Sends only the identity fields, each quoted and escaped by JSONObject.quote,
                // with no account or booking number.
                String reqString = "{\"deviceId\":" + JSONObject.quote(deviceId) + ",\"traineeNric\":" + JSONObject.quote(traineeNric) + ",\"sessionToken\":"
                        + JSONObject.quote(sessionToken) + "}";
                return reqString.getBytes();
            }
        };

        profileRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        profileRequest.setTag(reqTag);
        TraineeApi.getInstance(context).addToRequestQueue(profileRequest);
    }




    /**
     * Lazily builds the queue from the stored application Context when it is null. The constructor
     * normally sets it already.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Generic, so any Volley request type can be queued, not only the StringRequests built above.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued or in-flight request carrying this tag, such as the reqTag given to a
     * send method. Volley then delivers neither the response nor the error callback for those
     * requests.
     */
    public void cancelAll(String tag){
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Implemented by the Context passed to sendPrintRequest. onError(String) has the same
     * signature as in ProfileListener, so a class implementing both receives print and profile
     * errors through one method.
     */
    public interface PrintListener{
        void onSuccess(String response);
        void onError(String errorMessage);
    }

    /**
     * The separate onAllocationError name keeps allocation errors apart from print and profile
     * errors in a class that implements several listeners. Its onSuccess is told apart from the
     * others by the Booking parameter.
     */
    public interface AllocationListener{
        void onSuccess(Booking bookingRecord);
        void onAllocationError(String errorMessage);
    }

    /**
     * onSuccess receives credentials that sendLoginRequest has already saved to CredentialStore.
     * Failures arrive through the separate onLoginError.
     */
    public interface LoginListener{
        void onSuccess(Credentials credentials);
        void onLoginError(String errorMessage);
    }

    /**
     * onSuccess gets a BaseRecord holding the returned traineeNric, the name, and one SlotRecord
     * per courseDetails entry in response order.
     */
    public interface ProfileListener{
        void onSuccess(BaseRecord baseRecord);
        void onError(String errorMessage);
    }

}
