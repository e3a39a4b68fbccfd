/*
 * Static helpers shared across the app. They give typed read and write access to private
 * SharedPreferences files, and check whether text, lists and arrays are null or empty. Others
 * launch activities, share and email choosers and broadcasts, and drive the soft keyboard and the
 * clipboard. The launch helpers catch exceptions and only log them, ignore them or show the
 * no_app_available toast, so callers get no failure signal beyond that toast. The premium and EEA
 * flags are read through loadBooleanPreferences from the inapp and preferences files, which fall
 * back to false and true respectively.
 */
package com.belrorio.counter.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrorio.counter.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ResultOfMethodCallIgnored", "BooleanMethodIsAlwaysInverted"})
public class Globals {

    //***********************************************************************************************
    //CONSTANTS
    //***********************************************************************************************

    private static final String IS_EEA_OR_UNKNOWN = "is_eea_or_unknown";
    // Name of the preferences file that holds the EEA flag; the flag's key is the constant above.
    private static final String PREFERENCES = "preferences";

    // File name and key for the premium flag read by isPremiumUser.
    private static final String IN_APP = "inapp";

    private static final String IN_APP_PREMIUM_SUBSCRIPTION = "com.belrorio.counter.inapp.premium";

    //***********************************************************************************************
    //METHODS
    //***********************************************************************************************

    public static void cancelPreferences(String preferencesKey, String preferencesGroup, Context context) {
        // Removing a key that is absent leaves the file unchanged; commit writes synchronously and
        // its boolean result is not used.
        SharedPreferences preferences = context.getSharedPreferences(preferencesGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.remove(preferencesKey);
        preferencesEditor.commit();
    }

    public static void closeGenericActivity(Activity activity) {
        // A null activity is ignored, and any error from finish is logged.
        if (activity != null) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyToClipboard(String text, Context context) {
        // The clip gets a fixed label, and a toast confirms the copy afterwards.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clipData);

        showToastMessage(Globals.getStringFromResources(R.string.text_copied_to_the_clipboard, context), context);
    }

    // Returns an empty string instead of throwing when the id cannot be resolved.
    public static String getStringFromResources(int stringId, Context context) {
        String message = "";
        try {
            message = context.getResources().getString(stringId);
        } catch (Exception e) {
            //we do nothing
        }

        return message;
    }

    public static String getSupportEmailSubject(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        String appVersion = "";

        try {
            // getPackageInfo with flags 0 is enough to read versionName; if the lookup fails, the
            // version stays empty.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Yields, for example, "AppName (1.2)", or the name alone when the version is null, empty
        // or its lookup failed.
        if (isValidValue(appVersion)) {
            return appName + " (" + appVersion + ")";
        } else {
            return appName;
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view is ignored; the keyboard is closed for the window that the view's token
        // belongs to.
        if (view != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isConnected(Context context) {
        boolean statusInfo = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when there is no active network or the lookup throws; the active
            // network is queried twice.
            if (connectivityManager.getActiveNetworkInfo() != null) {
                statusInfo = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            }
        } catch (Exception e) {
            //we do nothing
        }

        return statusInfo;
    }

    public static boolean isPremiumUser(Context context) {
        boolean isPremiumUser = false;

        try {
            // A missing key or any failure reads as not premium.
            isPremiumUser = loadBooleanPreferences(IN_APP_PREMIUM_SUBSCRIPTION, IN_APP, context, false);
        }catch (Exception e){
            e.printStackTrace();
        }

        return isPremiumUser;
    }

    public static boolean isRequestLocationInEeaOrUnknown(Context context) {
        // Starts as true, so a missing flag or a failed read is treated as inside the EEA or
        // unknown.
        boolean isRequestLocationInEeaOrUnknown = true;

        try {
            isRequestLocationInEeaOrUnknown = loadBooleanPreferences(IS_EEA_OR_UNKNOWN, PREFERENCES, context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isRequestLocationInEeaOrUnknown;
    }

    // The isValidValue overloads share one rule: true only for a non-null value with at least one
    // character or element, so "" and an empty list give false. Java picks the most specific
    // overload, so a String argument binds to the String version and an ArrayList to the ArrayList
    // one.
    public static boolean isValidValue(CharSequence text) {
        boolean isValid = false;

        if (text != null) {
            try {
                if (text.length() != 0) {
                    isValid = true;
                }
            } catch (Exception e) {
                //we do nothing
            }
        }

        return isValid;
    }

    public static boolean isValidValue(String text) {
        boolean isValid = false;

        if (text != null) {
            try {
                if (text.length() != 0) {
                    isValid = true;
                }
            } catch (Exception e) {
                //we do nothing
            }
        }

        return isValid;
    }

    public static boolean isValidValue(ArrayList<?> arrayList) {
        boolean isValid = false;

        if (arrayList != null) {
            try {
                if (arrayList.size() > 0) {
                    isValid = true;
                }
            } catch (Exception e) {
                //we do nothing
            }
        }

        return isValid;
    }

    public static boolean isValidValue(List<?> list) {
        boolean isValid = false;

        if (list != null) {
            try {
                if (list.size() > 0) {
                    isValid = true;
                }
            } catch (Exception e) {
                //we do nothing
            }
        }

        return isValid;
    }

    public static boolean isValidValue(String[] array) {
        boolean isValid = false;

        if (array != null) {
            try {
                if (array.length != 0) {
                    isValid = true;
                }
            } catch (Exception e) {
                //we do nothing
            }
        }

        return isValid;
    }

    // These loaders open the named file in private mode and return defaultValue when the key is
    // absent.
    public static boolean loadBooleanPreferences(String key, String preferenceFile, Context context, boolean defaultValue) {
        return context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static float loadFloatPreferences(String key, String preferenceFile, Context context, float defaultValue) {
        return context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static int loadIntPreferences(String key, String preferenceFile, Context context, int defaultValue) {
        return context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long loadLongPreferences(String key, String preferenceFile, Context context, long defaultValue) {
        return context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String loadStringPreferences(String key, String preferenceFile, Context context, String defaultValue) {
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            sharedPreferences.edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean refreshActivity(Activity activity, String packageName, String className, boolean finishActivity, Bundle extras, int intentFlags) {
        boolean refreshCompleted = false;

        // Nothing happens unless finishActivity is true, and the result is true only once
        // startActivity returned without an exception.
        if (finishActivity) {
            try {
                // finish only schedules the close, so the activity can still start its replacement
                // right after; setFlags replaces any flags on the new intent with intentFlags.
                activity.finish();
                Intent intent = new Intent();
                intent.setClassName(packageName, className);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                intent.setFlags(intentFlags);
                activity.startActivity(intent);
                refreshCompleted = true;
            } catch (Exception e) {
                //we Do nothing
            }
        }

        return refreshCompleted;
    }

    public static boolean refreshActivity(Activity activity, boolean finishActivity, Bundle extras, int intentFlags, Context context, Class<?> componentClass) {
        boolean refreshCompleted = false;

        if (finishActivity) {
            try {
                activity.finish();
                // Same as the overload above, but the target is given as a class rather than
                // package and class names.
                Intent intent = new Intent(context, componentClass);
                if (extras != null) {
                    intent.putExtras(extras);
                }

                intent.setFlags(intentFlags);
                activity.startActivity(intent);
                refreshCompleted = true;
            } catch (Exception e) {
                //we Do nothing
            }
        }

        return refreshCompleted;
    }

    // Each typed saver writes one value and commits synchronously, ignoring commit's result.
    public static void savePreferences(String key, float value, String preferenceFile, Context context) {
        SharedPreferences savedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = savedPreferences.edit();
        preferencesEditor.putFloat(key, value);
        preferencesEditor.commit();
    }

    public static void savePreferences(String key, int value, String preferenceFile, Context context) {
        SharedPreferences savedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = savedPreferences.edit();
        preferencesEditor.putInt(key, value);
        preferencesEditor.commit();
    }

    public static void savePreferences(String key, long value, String preferenceFile, Context context) {
        SharedPreferences savedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = savedPreferences.edit();
        preferencesEditor.putLong(key, value);
        preferencesEditor.commit();
    }

    public static void savePreferences(String key, boolean value, String preferenceFile, Context context) {
        SharedPreferences savedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = savedPreferences.edit();
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

    // The previous value is read first, or restoreValue when the key is absent, so that if the
    // write throws, a non-empty earlier value is written back through this same method; returns
    // true only when the write ran without an exception.
    public static boolean savePreferences(String key, String value, String preferenceFile, Context context, String restoreValue) {
        boolean wasSaved = false;
        String backup = "";

        try {
            backup = loadStringPreferences(key, preferenceFile, context, restoreValue);
            SharedPreferences savedPreferences = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = savedPreferences.edit();
            preferencesEditor.putString(key, value);
            preferencesEditor.commit();

            wasSaved = true;
        } catch (Exception e) {
            e.printStackTrace();

            if (isValidValue(backup)) {
                savePreferences(key, backup, preferenceFile, context, restoreValue);
            }
        }

        return wasSaved;
    }

    // Sends an implicit broadcast whose action is filter; failures are ignored silently.
    public static void sendGenericBroadcast(Context context, String filter, Bundle extras) {
        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(filter);
            if (extras != null) {
                broadcastIntent.putExtras(extras);
            }
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            //we do nothing
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        // A null view is ignored; flags 0 request no extra behaviour.
        if (view != null) {
            try {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToastMessage(String message, Context context) {
        // Only null is skipped, and the message is shown with the long duration.
        if (message == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void startEmailActivity(Activity activity, String[] emailAddresses, String subject, String text) {
        try {
            Resources resources = activity.getResources();
            // ACTION_SENDTO with a mailto: URI targets email apps; the addresses, subject and body
            // travel as extras, and any failure shows no_app_available and is logged.
            Intent email = new Intent(android.content.Intent.ACTION_SENDTO);
            email.setType("message/rfc822");
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            email.putExtra(android.content.Intent.EXTRA_TEXT, text);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            activity.startActivity(Intent.createChooser(email, resources.getString(R.string.send_email)));
        } catch (Exception e) {
            showToastMessage(Globals.getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    public static void startExternalActivity(String text, Activity activity) {
        try {
            // The text travels as EXTRA_TEXT of a text/plain ACTION_SEND, so any app that accepts
            // plain text may be offered in the chooser.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(share, "Share via"));
        } catch (Exception e) {
            showToastMessage(Globals.getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    public static void startExternalActivity(String protocol, String path, Activity activity) {
        try {
            // Here path is used as the intent action, and protocol is parsed as the data URI.
            Intent externalActivity = new Intent(path);
            Uri externalData = Uri.parse(protocol);
            externalActivity.setData(externalData);
            activity.startActivity(externalActivity);
        } catch (Exception e) {
            showToastMessage(Globals.getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    public static void startGenericActivity(Context context, Bundle extras, int intentFlags, Class<?> componentClass) {
        try {
            // The flags are added to the new intent; any failure, including no matching activity,
            // is only logged.
            Intent intent = new Intent(context, componentClass);

            if (extras != null) {
                intent.putExtras(extras);
            }

            intent.addFlags(intentFlags);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGenericActivity(Context context, String path, Bundle extras, int intentFlags) {
        try {
            // path is the intent action here, so the target is resolved implicitly; intentFlags
            // replace the intent's flags.
            Intent intent = new Intent(path);

            if (extras != null) {
                intent.putExtras(extras);
            }

            intent.setFlags(intentFlags);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
