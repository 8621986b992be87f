/*
 * Groups static device helpers: a hex message digest, a device identifier, a display name, the
 * Wi-Fi MAC address and forwarding of a CUID. When the uses_verimatrix resource is true, the
 * identifier and CUID paths load a player service class by name and call its static methods by
 * reflection. Those paths therefore depend on that class being present at run time. On failure
 * they log the error, and the identifier path falls back to build properties.
 */
package fi.lanrovia.hbx.mediaplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import fi.lanrovia.hbx.mediaplayer.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Security {

    public final static String TAG = Security.class.getSimpleName();

    /**
     * Preference key under which getSerial stores its generated UUID, so later calls return the
     * same value.
     */
    public static final String UUID_KEY = "uuid_key";

    public static String Encrypt(String text, String HashType) {

        Security sec = new Security();
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        byte[] sourceBytes = text.getBytes();
        String Result = "";

        try {
            if (HashType == null || HashType.equals("")) HashType = "MD5";

            // An unknown algorithm name throws NoSuchAlgorithmException, and the method then
            // returns null instead of a string.
            final MessageDigest messageDigest = MessageDigest.getInstance(HashType);
            messageDigest.update(sourceBytes);
            byte[] digestBytes = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255. For example, -1 gives ff, and
                // 10 gives a, which is padded below to 0a, so every byte yields exactly two hex
                // digits.
                String hex = Integer.toHexString((digestBytes[i]) & 0xFF);
                if (hex.length() == 1) {
                    // could use a for loop, but we're only dealing with a single
                    // byte
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            Result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm./n" + e.getMessage());
            return null;
        }
        return Result;
    }

    public static String getSerial(Context context) {
        String id = null;
        // Reflection is tried only when Wi-Fi connection info reports a MAC and the
        // uses_verimatrix resource is true.
        if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress() != null && context.getResources().getBoolean(R.bool.uses_verimatrix)) {
            try {
                Class clazz = Class
                        .forName("fi.lanrovia.hbx.mediaplayer.VisualOnMediaPlayerService");
                Method method = clazz.getMethod("getPlayerUUID", Context.class);
                // The target method is static, so invoke ignores the Class object passed as
                // receiver.
                id = (String) method.invoke(clazz, context);
                // A null UUID falls back to the build serial at once, skipping the placeholder
                // checks below.
                return id != null ? id : Build.SERIAL;
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (id == null) {
            String serial = Build.SERIAL;
            if (serial != null && serial.length() != 0) {

                if (serial.compareTo("0123456789ABCDEF") == 0 || serial.compareTo("unknown") == 0) {
                    // some devices are lacking serial number and returning default or "unknown" as serial
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Use default to persist the variable into memory
                    id = prefs.getString(UUID_KEY, UUID.randomUUID().toString());
                    // Save the value in SharedPreferences if its not found.
                    if (!prefs.contains(UUID_KEY)) {
                        // Each call makes a fresh random default, so storing only when absent
                        // keeps the first UUID stable across calls.
                        prefs.edit().putString(UUID_KEY, id).apply();
                    }
                }
            } else {
                Log.w(TAG, "Serial is empty, Probably running on a emulator");
                id = Build.FINGERPRINT;
            }
        }

        //fallback
        if (id == null) {
            // Reached when the serial is a real value, which then becomes the identifier.
            id = Build.SERIAL;
        }

        return id;
    }

    public static String capitalize(String s) {
        // Example: "maker" becomes "Maker"; null or empty input gives an empty string, never null.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. With manufacturer "maker", model "maker X1" becomes "Maker
        // X1", and model "X1" becomes "Maker X1" through the prefixed manufacturer.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String Mac = wm.getConnectionInfo().getMacAddress();
        // A null MAC is replaced by a fixed string, so callers always get a non-null value.
        return Mac == null ? "00:00:00:00:00:00" : Mac;
    }

    public static void setCUID(Context context, String CUID) {
        // Does nothing when uses_verimatrix is false. Reflection errors are printed and swallowed,
        // so callers get no failure signal.
        if (context.getResources().getBoolean(R.bool.uses_verimatrix)) {
            try {
                Class clazz = Class
                        .forName("fi.lanrovia.hbx.mediaplayer.VisualOnMediaPlayerService");
                Method method = clazz.getMethod("setPlayerCUID", Context.class, String.class);
                method.invoke(clazz, context, CUID);

            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
