/*
 * Backs up and restores the app's SQLite database by copying its file byte for byte to or from a
 * URI opened through the content resolver, and reports each outcome in a short toast. Export
 * copies the database file straight to the target. Import first copies the source into a temp
 * file, checks it with DBHelper.checkDbIsValid and deletes the temp file. Only then does it read
 * the URI a second time to overwrite the live database file, so the source must be readable twice.
 * A successful import sets the shared dataChanged flag.
 */
package com.belrorio.counter.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.belrorio.counter.R;
import com.belrorio.counter.dao.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupHelper {

    public static final int BUFFER_SIZE = 1024;

    /**
     * Static and shared across the process; set to true after a successful import and never
     * cleared in this class, so whoever reads it resets it.
     */
    public static boolean dataChanged = false;

    public static void exportDb(Uri uri, Context context) {
        Resources resources = context.getResources();

        // Any failure, including an I/O error during the copy, ends here; the user sees
        // backup_failed and the stack trace is logged.
        try {
            File file = getDb(context);

            exportFile(file, uri, context);

            Toast.makeText(
                    context,
                    resources.getString(R.string.backup_successful),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            Toast.makeText(
                    context,
                    resources.getString(R.string.backup_failed),
                    Toast.LENGTH_SHORT
            ).show();
            e.printStackTrace();
        }
    }

    public static void exportFile(File file, Uri uri, Context context) throws IOException {
        InputStream inputStream = new FileInputStream(file);

        // The nested finally blocks close the output before the input, and close both even when
        // the copy throws.
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

            try {
                byte[] buff = new byte[BUFFER_SIZE];
                int len;

                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the len bytes it read; for example, a 2500-byte file goes out as 1024, 1024 and
                // 452.
                while ((len = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    public static File getDb(Context context) {
        // Export and import both use this one path, the file of the app's database.
        String path = context.getDatabasePath(DBHelper.DATABASE_NAME).toString();
        return new File(path);
    }

    public static File getFileFromUri(Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);

        // The candidate lands in a new temp file, so it can be checked without touching the live
        // database.
        File file = File.createTempFile("sqlite", "");

        try {
            FileOutputStream outputStream = new FileOutputStream(file);

            try {
                byte[] buff = new byte[BUFFER_SIZE];
                int len;

                while ((len = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }

        return file;
    }

    public static void importDb(Uri uri, Context context) {
        Resources resources = context.getResources();

        try {
            File copy = getFileFromUri(uri, context);
            boolean isValid = DBHelper.checkDbIsValid(copy);
            // The temp file is removed before the check result is acted on, so it is gone whether
            // the import goes ahead or stops.
            copy.delete();
            if (!isValid) {
                Toast.makeText(
                        context,
                        resources.getString(R.string.invalid_database),
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            File file = getDb(context);

            // Reopens the source URI and writes over the live database file in place.
            importFile(file, uri, context);

            dataChanged = true;

            Toast.makeText(
                    context,
                    resources.getString(R.string.restore_successful),
                    Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            Toast.makeText(
                    context,
                    resources.getString(R.string.restore_failed),
                    Toast.LENGTH_SHORT
            ).show();

            e.printStackTrace();
        }
    }

    public static void importFile(File file, Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);

        try {
            FileOutputStream outputStream = new FileOutputStream(file);

            try {
                byte[] buff = new byte[BUFFER_SIZE];
                int len;

                while ((len = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

}
