/*
 * Checks an update service for a newer build of the running app, downloads it, checks it and hands
 * it to the system installer. check starts an AsyncTask. onPreExecute shows a progress dialog.
 * doInBackground posts the package name, compares the reply's versionCode with the installed one,
 * streams the package file to external storage while publishing kilobyte progress, and keeps it
 * only if its package name and signatures match the installed app. The fields ok and toInstall
 * carry that outcome to onPostExecute, which either opens the installer or dismisses the dialog.
 */
package es.lorroto.asthma_info.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater {

    /** The update service; settable, so that tests can point it at a local server. */
    public static String CHECK_URL = "http://203.0.113.10:7831/check";

    /**
     * Must be called on the UI thread, as AsyncTask.execute and the dialog setup in onPreExecute
     * require; the activity supplies the dialog context, installed version and download folder,
     * while packageName only goes into the request body.
     */
    public static void check(final Activity activity, final String packageName) {

        new AsyncTask<Void, Integer, String >() {
            ProgressDialog progressDialog;

            // Set true only once the download has passed the package and signature check;
            // onPostExecute reads it to choose between installing and dismissing.
            boolean ok;
            // Stays null until a download target is created, so the catch block deletes a file
            // only when one may exist.
            File toInstall;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("Checking for updates");
                progressDialog.setMessage("Checking ...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                ok = false;
                try {

                    OkHttpClient client = new OkHttpClient();

                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"package\":\"" + packageName + "\"}");

                    Request request = new Request.Builder()
                            .url(CHECK_URL)
                            .post(body)
                            .build();

                    // Blocking call, allowed because doInBackground runs off the UI thread; a
                    // network failure throws IOException and the task returns null.
                    Response response = client.newCall(request).execute();

                    String responseString = response.body().string();

                    // The replies ERROR and NO_APP are returned unparsed; any other reply must
                    // parse as a JSON object, or the JSONException path returns null.
                    if (!(responseString.equals("ERROR") || responseString.equals("NO_APP"))) {

                        JSONObject versionInfo = new JSONObject(responseString);

                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                        int version = pInfo.versionCode;

                        Log.d("Updater.check", responseString);
                        Log.d("Updater.check", "local version: "+version);
                        // optInt gives 0 when versionCode is missing or not a number, so such a
                        // reply never starts a download; a server value of 12 against a local 11
                        // downloads, 11 against 11 does not.
                        if ( versionInfo.optInt("versionCode") > version) {

                            Log.d("Updater.check", "downloading");
                            publishProgress(0);

                            OkHttpClient downloadClient = new OkHttpClient();

                            Request downloadRequest = new Request.Builder()
                                    .url(versionInfo.optString("downloadLink"))
                                    .build();

                            Response downloadResponse = downloadClient.newCall(downloadRequest).execute();

                            if (!downloadResponse.isSuccessful()) {
                                downloadResponse.close();
                                throw new IOException("Unexpected code " + downloadResponse);
                            }

                            // The file is named after the app label, so a label "Asthma Info"
                            // gives "Asthma Info.apk" in the external "apk" folder, overwriting
                            // any earlier file of that name.
                            String appName = activity.getString(activity.getApplicationInfo().labelRes);

                            toInstall = new File(activity.getExternalFilesDir("apk"), appName+".apk");
                            Log.d("Updater.check", "local file: "+toInstall.getAbsolutePath());
                            OutputStream output =  new BufferedOutputStream( new FileOutputStream(toInstall));

                            long total = 0;
                            int count;
                            // contentLength is -1 when the server sends no length, which makes the
                            // dialog maximum 0; a 2,500,000-byte file gives a maximum of 2500.
                            int fileLength = (int)downloadResponse.body().contentLength();

                            // progress is counted in kilobytes
                            progressDialog.setMax(fileLength/1000);

                            byte data[] = new byte[1024];
                            try {
                                while ((count = downloadResponse.body().byteStream().read(data)) != -1) {
                                    total += count;
                                    output.write(data, 0, count);
                                    publishProgress((int)total/1000);
                                }
                            } finally {
                                // Closing in finally frees the file and connection even when a
                                // read or write throws; the exception then reaches the catch
                                // block, which deletes the partial file.
                                output.close();
                                downloadResponse.close();
                            }

                            PackageManager pm = activity.getPackageManager();
                            // getPackageArchiveInfo returns null for a file that is not a readable
                            // package; the download is kept only if its package name equals the
                            // running app's and its signature array is non-empty and equal to the
                            // installed one, otherwise it is deleted and the failure path runs.
                            PackageInfo archiveInfo = pm.getPackageArchiveInfo(toInstall.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                            if (archiveInfo == null
                                    || !activity.getPackageName().equals(archiveInfo.packageName)
                                    || archiveInfo.signatures == null
                                    || archiveInfo.signatures.length == 0
                                    || !Arrays.equals(archiveInfo.signatures, installedInfo.signatures)) {
                                toInstall.delete();
                                throw new IOException("Downloaded package does not match the installed app");
                            }

                            ok = true;
                        }

                        return responseString;

                    }
                    return responseString;
                } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A download that broke off leaves no partial file.
                    if (toInstall != null)
                        toInstall.delete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (s != null)
                    Log.d("Updater.check", s);

                // On success the file is opened through a file Uri with the package-archive type,
                // and the calling activity is finished.
                if (ok) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
                else
                    progressDialog.dismiss();

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setTitle("New NIGHTLY build found");
                progressDialog.setMessage("Downloading ...");
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }
        }.execute();
    }
}
