/*
 * Wraps one REST client whose base URI is the configured API URL with "/v1/" appended, so relative
 * paths such as "appdata" resolve under that version. Callers get the lazily created instance and
 * call request methods, which pass results on to the caller's handler. submitReport builds its
 * JSON body on a background task, drawing images from the shared Report instance's media, and
 * posts only after that task finishes. getUpdatedReport fetches a report's history by its uuid.
 */
package au.org.talraren.reportit.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;

import au.org.talraren.reportit.android.models.Media;
import au.org.talraren.reportit.android.models.Report;
import au.org.talraren.reportit.android.utils.BitmapUtils;
import au.org.talraren.reportit.android.utils.MediaUtils;

import net.velbeza.android.utilities.http.Error;
import net.velbeza.android.utilities.http.JsonArrayResultHandler;
import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.JsonRequestSerializer;
import net.velbeza.android.utilities.http.OperationManager;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

/**
 * Container class for HTTP REST API client.
 */
public class HttpClient {

    private static HttpClient sInstance = null;

    private static final String API_VERSION = "/v1/";

    /**
     * BuildConfig.API_BASE_URL comes from the "reportit.api.url" system property or its default,
     * so a base of "X" becomes "X/v1/" for every request.
     */
    private APIClient _apiClient = new APIClient(Uri.parse(BuildConfig.API_BASE_URL + API_VERSION));


    /**
     * Singleton accessor.
     */
    public static HttpClient getInstance() {

        // Created on the first call; later calls return the same instance, keeping one configured
        // client and serializer.
        if(sInstance == null) {
            sInstance = new HttpClient();
        }

        return sInstance;

    }


    /**
     * Default constructor.
     */
    private HttpClient() {

        super();

        //Enable allowing of self-signed certificates if app in DEV mode
        if(BuildConfig.DEBUG) {
            _apiClient.getSecurityPolicy().setAllowInvalidCertificates(true);
        }

        //Set serializer to serialize request bodies to JSON format
        _apiClient.setRequestSerializer(new JsonRequestSerializer());

    }


    /**
     * Pass a JSON request's results on to the given handler, if any.
     */
    public void handleJSONResultForRequest(Request request, Response response, JsonObject resultJSON, Error error, JsonObjectResultHandler handler) {

        // A null handler means the result is silently dropped.
        if(handler != null) {
            handler.onResult(request, response, resultJSON, error);
        }

    }


    public void getAppDataWithHandler(final JsonObjectResultHandler handler) {

        // GET on "appdata", resolved against the versioned base URI.
        _apiClient.get("appdata", new JsonObjectResultHandler() {

            @Override
            public void onResult(Request request, Response response, JsonObject responseObj, Error error) {

                handleJSONResultForRequest(request, response, responseObj, error, handler);

            }

        });

    }




//    /** BEGIN - REPORT **************************************************************************/

    public void submitReport(final Report report, final JsonObjectResultHandler handler) {

        final JsonObject parameters = new JsonObject();

        // Parameter building runs in doInBackground because getMediaDataArray decodes and
        // compresses bitmaps. The POST is started from onPostExecute, so it sends the shared
        // parameters object only after it has been fully filled.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {

                // category is dereferenced without a check, so a report must have a category
                // before submission, while type is optional.
                parameters.put("hazardCategory", report.category.name);

                if(report.type != null) {
                    parameters.put("hazardType", report.type.name);
                }

                parameters.put("hazardDescription", report.hazardDescription);

                parameters.put("riskmanKey", report.getRiskmanKey());

                parameters.put("region", report.getRegion());

                if(report.getFacility() != null) {
                    parameters.put("facility", report.getFacility());
                }

                if(report.getLocation() != null) {
                    parameters.put("location", report.getLocation());
                }

                if(report.getSpecificLocation() != null) {
                    parameters.put("specificLocation", report.getSpecificLocation());
                }

                parameters.put("submitterName", report.name);

                parameters.put("submitterPhone", report.phoneNumber);

                parameters.put("submitterEmail", report.email);

                // The token is sent only when the submitter asked for notifications.
                // getRegistrationId returns null when no ID is stored or the app version changed,
                // so the value may be null even then.
                parameters.put("submitterNotificationToken", report.notifySubmitter ? PushNotificationManager.getInstance().getRegistrationId() : null);

                parameters.put("media", getMediaDataArray());

                return null;

            }

            @Override
            protected void onPostExecute(Object object) {

                super.onPostExecute(object);

                _apiClient.post("report", parameters, new JsonObjectResultHandler() {

                    @Override
                    public void onResult(Request request, Response response, JsonObject responseObj, Error error) {

                        handleJSONResultForRequest(request, response, responseObj, error, handler);

                    }

                });

            }

        }.execute();

    }


    /**
     * Builds one JSON object per media item, holding the Base64 JPEG data and file name. An item
     * that throws is skipped, so the array can be shorter than the media list, or empty.
     */
    public JsonArray getMediaDataArray() {

        JsonArray mediaData = new JsonArray();

        // Reads media from the shared Report.getInstance(), not from a report passed by the
        // caller.
        for (Media media : Report.getInstance().media) {

            try {

                // Base64.DEFAULT puts line breaks in the encoded data.
                JsonObject obj = new JsonObject();

                MediaUtils.getPathFromUri(App.CONTEXT, media.type, media.uri);

                //Compress into jpeg
                obj.put("data", Base64.encodeToString(BitmapUtils.jpegImageData(MediaStore.Images.Media.getBitmap(App.CONTEXT.getContentResolver(), Uri.parse(media.uri)), 524288, 0.75F), Base64.DEFAULT));

                obj.put("fileName", media.fileName);

                // Added only after encoding succeeded, so a failing item leaves no partial entry.
                mediaData.add(obj);

            }
            catch (Exception e) {

                //Skip over this piece of media if there's a problem with it

            }

        }

        return mediaData;

    }


    public void getUpdatedReport(final Report report, final JsonArrayResultHandler handler) {

        // Path is "report/<uuid>/history". The handler is called without a null check, unlike the
        // object-result methods, so callers must pass one.
        _apiClient.get(String.format("report/%s/history", report.uuid), new JsonArrayResultHandler() {

            @Override
            public void onResult(Request request, Response response, JsonArray responseObj, Error error) {
                handler.onResult(request, response, responseObj, error);
            }

        });

    }


//    /** END - REPORT ****************************************************************************/




    /** Inner-class for API client-specific base functionality. */
    private class APIClient extends OperationManager {

        /** Default constructor.
         * @param baseURI  Base URI of request operations (i.e. base URI for API). */
        public APIClient(Uri baseURI) {
            // Relative request paths are resolved against this base URI.
            super(baseURI);
        }

    }



}
