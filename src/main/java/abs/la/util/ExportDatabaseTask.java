/*
 * Exports the app's database as an AES-encrypted copy in the Downloads folder without blocking the
 * UI. onPreExecute shows a progress dialog, and doInBackground encrypts the database file with the
 * first password argument. onPostExecute dismisses the dialog and shows the outcome message that
 * the background step stored in the message field. From Android 10 the copy is written through a
 * MediaStore entry; on older versions it goes straight to the Download directory on external
 * storage.
 */
package abs.la.util;

import abs.la.LaLog;
import abs.la.LinenAssistantApp;
import abs.la.R;
import abs.la.activity.SettingsActivity;
import abs.la.db.DatabaseHelper;
import abs.la.dialogs.SimpleMessageDialog;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Date;

public class ExportDatabaseTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = ExportDatabaseTask.class.getName();

    private final SettingsActivity settingsActivity;

    /**
     * Set in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    ProgressDialog progressDialog;

    /**
     * Set in the background, shown in onPostExecute on the UI thread.
     */
    private String message;

    public ExportDatabaseTask(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    protected Void doInBackground(String... passwords) {
        // execute must receive at least one string, or passwords[0] throws
        // ArrayIndexOutOfBoundsException.
        exportDatabaseToFile(passwords[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        showMessageDialog(message);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(settingsActivity, settingsActivity.getResources().getString(R.string.txtExportingDB),
                settingsActivity.getResources().getString(R.string.lblExporting));
    }

    /**
     * Exports the database to an aes encrypted file in Android Download folder.
     *
     * @param databasePassword
     */
    private void exportDatabaseToFile(String databasePassword) {
        try {
            //Retrieve the path of the database
            String databasePath = DatabaseHelper.getInstance().getReadableDatabase().getPath();

            //Output file name
            String outputDatabaseFileName = getOutputFileName();

            //Retrieve the Android Download folder
            String downloadFilePath = Environment.DIRECTORY_DOWNLOADS;

            // From Android 10 the copy goes through MediaStore, and downloadFilePath keeps the
            // relative folder name that appears in the message. Earlier versions write to a full
            // path, which the message then shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                OutputStream outputStream = getOutputStream(outputDatabaseFileName);
                AESCripto.writeOutputFile(databasePath, outputStream, databasePassword);
            } else {
                downloadFilePath = Environment.getExternalStorageDirectory().getPath() + "/Download";
                String outputDatabaseFilePath = Environment.getExternalStorageDirectory().getPath() + "/Download/" + outputDatabaseFileName;
                AESCripto.writeOutputFile(databasePath, outputDatabaseFilePath, databasePassword);
            }

            //Successful message, shown in onPostExecute
            message = (settingsActivity.getString(R.string.msgDatabaseSaved) + " \n\n PATHS: \n\n" + downloadFilePath
                    + File.separatorChar + outputDatabaseFileName);

        } catch (Exception e) {
            // Any failure, including a malformed version or time string in getOutputFileName, is
            // logged and turns into the not-saved message.
            LaLog.e(TAG, e.getMessage(), e);
            message = settingsActivity.getString(R.string.msgDatabaseNotSaved);
        }
    }

    /**
     * @return The output file name.
     */
    private String getOutputFileName() {
        String version = LinenAssistantApp.retrieveInternalApplicationVersion(LinenAssistantApp.getContext());
        // The version needs at least two dot-separated parts, and the formatted time at least
        // three colon-separated parts. For example, version "4.2.1" and time "14:05:09" give
        // LinenAssistantAndroid_v4_2_, then the date value, then _140509, with no file extension.
        String[] versions = version.split("\\.");
        String majorVersion = versions[0];
        String minorVersion = versions[1];
        long todayLong = Utils.fromDateToLongForLog(new Date());
        String timeNow = Utils.formatTime(new Date());
        String[] splittedTime = timeNow.split("\\:");
        String timeFileName = splittedTime[0] + splittedTime[1] + splittedTime[2];

        return "LinenAssistantAndroid_v" + majorVersion + "_" + minorVersion + "_" + todayLong + "_" + timeFileName;
    }

    /**
     * Shows a SimpleMessageDialog with the given message.
     *
     * @param message The message to be shown.
     */
    private void showMessageDialog(String message) {
        FragmentManager fm = settingsActivity.getFragmentManager();
        SimpleMessageDialog messageDialog = new SimpleMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_TITLE", settingsActivity.getString(R.string.titleInfo));
        bundle.putString("PARAM_MESSAGE", message);
        messageDialog.setArguments(bundle);
        messageDialog.show(fm, "");
    }

    /**
     * Get outputStream to the given display name in Download folder.
     *
     * @param fileName The file name to be saved.
     * @return The outputStream of the file.
     */
    private OutputStream getOutputStream(String fileName) throws FileNotFoundException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        ContentResolver resolver = settingsActivity.getApplicationContext().getContentResolver();
        // The MediaStore row with the display name and the Download relative path is created
        // first. The stream returned for it is closed by AESCripto when its CipherOutputStream
        // closes.
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

        return resolver.openOutputStream(uri);
    }
}
