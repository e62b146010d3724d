/*
 * Static helpers shared across the screens, none of which keep state of their own. They cover
 * device identity (hashing the Android id, registering this device as the parent's with the
 * backend) and picking and rotating photos. Other helpers convert drawables and bitmaps, parse and
 * format times and durations, and compare version strings. The rest are small wrappers for the
 * keyboard, settings, network and sharing. Results that must persist go through AppPreferences, so
 * resetState depends on storeHashedDeviceId having saved the identifier first.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollator.family.R;

import database.ApiClient;
import database.ApiException;

/**
 * Helpers shared by the screens: fonts, units, keyboard, photos and device identity.
 */
public class AppUtils {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
     */
    public static final long dayMillis = 86400000L;
    /** The ISO-8601 form in which the backend's times are stored. */
    public static final String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Stores a SHA-256 hash of the device's Android id, or of the given id when one is passed.
     * Returns false when no id can be read or hashed.
     */
    public static boolean storeHashedDeviceId(Context context, String deviceId) {
        // A passed id takes precedence over the system's ANDROID_ID, which is read only when
        // deviceId is null.
        String id = deviceId != null ? deviceId
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            return false;
        }
        try {
            // The id's UTF-8 bytes are hashed into a 32-byte digest.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads with a leading zero, so each byte becomes two lowercase hex digits.
                // Byte 0x0a gives "0a", negative bytes give their unsigned form, and the stored
                // string is 64 characters.
                hex.append(String.format("%02x", b));
            }
            AppPreferences.setHashedDeviceId(context, hex.toString());
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static void applyTransparentStatusBar(Activity activity) {
        // Colour 0 has alpha 0, so the status bar becomes fully transparent.
        activity.getWindow().setStatusBarColor(0);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that the given view belongs to.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The asset path of a bundled font, by its name. */
    public static boolean targetsAndroid12OrLater(Context context) {
        // Compares the app's declared target SDK, not the running device's version, with Android
        // 12 (API 31).
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /** Delegated scopes exist from Android 8, for an app that is an active device admin. */
    public static boolean canUseDelegatedScopes(Context context) {
        // Requires both API 26 or higher and an active device admin; the version check is
        // evaluated first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && LocationPermissions.isDeviceAdminActive(context);
    }

    public static boolean isPreAndroid12() {
        // Checks the running device's version, unlike targetsAndroid12OrLater.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    public static String getFontPath(Context context, String fontName) {
        // The name is wrapped into an asset path: "title" gives "fonts/title.ttf".
        return "fonts/" + fontName + ".ttf";
    }

    public static int convertDpToPixels(int dp, Context context) {
        return dpToPx(context.getResources(), dp);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly instead of being redrawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Math.max keeps each side at least 1
        // pixel, since createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas, or the drawable would draw at whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] drawableToPngBytes(Drawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Drawable decodeDrawable(Context context, byte[] image) {
        // Null when the bytes do not decode to an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static File getProfilePhotoDir(Context context) {
        File dir = new File(context.getFilesDir(), "photos");
        // The mkdirs result is not checked; an existing directory is simply reused.
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens the image picker for a result. The returned Uri is the file a camera app may write
     * to, which the caller uses as the source when the result carries no data.
     */
    public static Uri startPhotoPicker(Context context, Activity activity, Uri previous, int requestCode) {
        // Passing the previous Uri makes a repeated pick write to the same file. Otherwise the
        // fixed name "picked_photo" in the photos directory is used.
        Uri output = previous != null ? previous
                : Uri.fromFile(new File(getProfilePhotoDir(context), "picked_photo"));
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        Intent chooser = Intent.createChooser(pick, null);
        // The camera capture is offered alongside the chooser's content pickers, writing to the
        // output Uri returned below.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, requestCode);
        return output;
    }

    /** Rotates the image file behind the Uri by the given degrees, in place. */
    public static void rotateImageFile(Context context, Uri uri, int degrees) {
        try {
            Bitmap source;
            // The input stream is closed before the output is opened on the same Uri, so the file
            // is fully read before it is overwritten.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in);
            }
            // Content that does not decode leaves the file untouched.
            if (source == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The filter flag smooths the rotated pixels. For 90 or 270 degrees the new bitmap's
            // width and height are swapped.
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // Written back as JPEG at quality 100, whatever the file's original format was.
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            // Read and write failures are only printed, so the caller cannot tell whether the
            // rotation happened.
            e.printStackTrace();
        }
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        // A "package:" Uri naming this app opens its own details page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return network != null && network.isConnected();
    }

    /** The base URL of the backend's web pages. */
    public static String getWebEndpoint(Context context) {
        return ApiClient.getEndpoint(context);
    }

    /** A chooser that shares a text, with the file behind stream attached when one is given. */
    public static Intent createShareIntent(Uri stream, String subject, String text, String title) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        if (stream != null) {
            share.putExtra(Intent.EXTRA_STREAM, stream);
        }
        return Intent.createChooser(share, title);
    }

    /** Registers this device as the parent's device of the account; it then runs as the parent's. */
    public static void resetState(Context context) throws ApiException {
        // The body carries the device model and the identifier that storeHashedDeviceId saved.
        JSONObject body = new JSONObject();
        try {
            body.put("model", android.os.Build.MODEL);
            body.put("identifier", AppPreferences.getNewDeviceIdentifier(context));
        } catch (JSONException e) {
            // A JSON error is turned into an ApiException with code 0, so callers deal with a
            // single exception type.
            throw new ApiException(0, e.getMessage());
        }
        // The preferences below change only after the call returns. A failing call throws first
        // and leaves them as they were.
        ApiClient.getInstance(context).call("POST", "/devices/admin", body);
        // Mode 2 is the parent mode and step 5 the finished setup, matching the values documented
        // in AppPreferences.
        AppPreferences.setRunningMode(context, 2);
        AppPreferences.setDeviceLinked(context, true);
        AppPreferences.setSetupUserStep(context, 5);
    }

    /** A stored UTC time ("2026-12-15T10:00:00Z", or without the zone) in milliseconds. */
    public static long parseUtcDateTime(String time) {
        // Text ending in Z is used as it is. Otherwise a space between date and time becomes T and
        // Z is appended. Instant.parse throws DateTimeParseException for text it still cannot
        // read.
        String text = time.endsWith("Z") ? time : time.replace(' ', 'T') + "Z";
        return java.time.Instant.parse(text).toEpochMilli();
    }

    public static long parseDate(String time) {
        return parseUtcDateTime(time);
    }

    /** The same wall-clock time read in this device's time zone. */
    public static long parseDateTime(String time) {
        String text = time.replace(' ', 'T');
        text = text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
        // Dropping the Z makes the UTC stamp read as a local wall-clock time. In a zone one hour
        // ahead of UTC, 10:00 gives an instant one hour earlier than parseUtcDateTime would.
        return java.time.LocalDateTime.parse(text).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String format(long time, String pattern, java.util.Locale locale, java.util.TimeZone zone) {
        // A new SimpleDateFormat is made on every call, since instances of that class are not
        // thread-safe to share.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return format.format(new java.util.Date(time));
    }

    /** Formats in this device's time zone. */
    public static String formatDate(long time, String pattern) {
        return format(time, pattern, java.util.Locale.getDefault(), java.util.TimeZone.getDefault());
    }

    public static String formatDateWithPattern(long time, String pattern) {
        return formatDate(time, pattern);
    }

    public static String formatDateInDefaultZone(long time, String pattern) {
        return formatDate(time, pattern);
    }

    /** Formats in UTC (times of day kept as milliseconds since midnight, stored times). */
    public static String formatUtcDate(long time, String pattern) {
        return format(time, pattern, java.util.Locale.getDefault(), java.util.TimeZone.getTimeZone("UTC"));
    }

    public static String formatUtcDateLocal(long time, String pattern) {
        return formatUtcDate(time, pattern);
    }

    public static String formatUtcDateEnglish(long time, String pattern) {
        // The English locale keeps month and weekday names in English whatever the device's
        // language is.
        return format(time, pattern, java.util.Locale.ENGLISH, java.util.TimeZone.getTimeZone("UTC"));
    }

    public static String getTimePattern(Context context) {
        // Follows the user's 12- or 24-hour system setting.
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    /** "Today", "Yesterday" or the day's date. */
    public static String formatDayLabel(Context context, long time) {
        // Both days are counted in the device's zone, so "yesterday" means one calendar day back,
        // not 24 hours. Any other day, earlier or later, shows the abbreviated weekday, day and
        // month.
        long today = java.time.LocalDate.now().toEpochDay();
        long day = java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay();
        if (day == today) {
            return context.getString(R.string.today);
        } else if (day == today - 1) {
            return context.getString(R.string.yesterday);
        }
        return formatDate(time, "EEE, d MMM");
    }

    public static String formatRelativeTime(Context context, long time) {
        return formatTimeAgo(context, time, System.currentTimeMillis());
    }

    public static String formatTimeAgo(Context context, long time, long now) {
        // MINUTE_IN_MILLIS is the smallest unit the relative text uses.
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, now, android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A duration in seconds as hours, minutes and (unless shortened) seconds. */
    public static String formatDuration(Context context, long seconds, boolean shortened) {
        // 3725 seconds splits into 1 h, 2 min and 5 s, and only hours and minutes are shown. 90
        // seconds gives 1 min 30 s, or just 1 min when shortened. 45 seconds falls through to
        // seconds only.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return context.getString(R.string.duration_hour_min, hours, minutes);
        } else if (minutes > 0) {
            return shortened || rest == 0 ? context.getString(R.string.duration_min_only, minutes)
                    : context.getString(R.string.duration_min_sec, minutes, rest);
        }
        return context.getString(R.string.duration_sec_only, rest);
    }

    public static String formatBlockTimeLimit(Context context, int hours, int minutes) {
        // Uses the same hour-and-minute resource as the hour case of formatDuration.
        return context.getString(R.string.duration_hour_min, hours, minutes);
    }

    /** True when version is below ref: the callers ask whether the child's app needs an update. */
    public static boolean isVersionBelow(String version, String ref) {
        // A null version counts as all zeros, so any ref with a non-zero part is above it.
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = ref.split("\\.");
        // Parts are compared as numbers and missing parts count as 0. "1.2" against "1.2.0" is
        // equal and gives false, while "1.9" against "1.10" compares 9 with 10 and gives true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseNumber(a[i]) : 0;
            int y = i < b.length ? parseNumber(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parseNumber(String part) {
        try {
            // Non-digits are stripped first, so "3-beta" reads as 3. A part with no digits, or one
            // too large for an int, gives 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int dpToPx(android.content.res.Resources resources, int dp) {
        // Scales by the display density: 16 dp is 32 px at density 2, and the int cast truncates
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /** Draws a view that is not on screen into a bitmap of its measured size. */
    public static Bitmap captureView(Context context, View view) {
        // UNSPECIFIED lets the view take the size it wants, since no parent limits it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The view must be laid out before drawing so its children have positions.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least 1 × 1, so an empty view still gives a bitmap that createBitmap accepts.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isValidUrl(String url) {
        // The whole string must match the pattern, not just part of it.
        return android.util.Patterns.WEB_URL.matcher(url).matches();
    }

    /** Whether a map can be shown (the map library is part of the app). */
    public static boolean isMapAvailable(Context context) {
        return true;
    }

    public static Intent createViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
