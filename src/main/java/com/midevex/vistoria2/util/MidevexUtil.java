/*
 * Stateless static helpers used across the app. They create random tokens and MD5 hex digests,
 * check email patterns, query the network and running services, format and parse dates with fixed
 * patterns, and delete file trees. None of the methods depends on another.
 */
package com.midevex.vistoria2.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MidevexUtil {

    public static final String FULL_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Draws tamanho*5 random bits and prints them in base 32, which uses five bits per digit, so
     * the number has at most tamanho digits. For example, tamanho 8 gives a 40-bit number of up
     * to 8 digits; leading zeros are kept, so the token always has tamanho characters.
     */
    public static String gerarToken(int tamanho){
        SecureRandom random = new SecureRandom();
        return String.format("%" + tamanho + "s", new BigInteger(tamanho * 5, random).toString(32).toUpperCase()).replace(' ', '0');
    }

    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // US-ASCII maps each char to exactly one byte, so s.length() equals the number of
            // bytes passed to update.
            digest.update(s.getBytes(Charset.forName("US-ASCII")),0,s.length());
            byte[] magnitude = digest.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length: 16 bytes give the pattern %032x, which keeps
            // the leading zeros BigInteger would drop.
            String hash = String.format("%0" + (magnitude.length << 1) + "x", bi);

            return hash;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static Boolean isEmailValido(String email){

        // Requires a local part, an @, a domain and a final label of at least two letters. A null
        // email throws from matcher.
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        if(Pattern.compile(emailPattern).matcher(email).matches()) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean isConectadoInternet(Context context)
    {
        ConnectivityManager conMgr;

        conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    public static  boolean isServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public static String formataData(final String pattern, final Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Output always uses a fixed -03:00 offset whatever the device zone is. With FULL_DATE,
        // the Z letter renders it as -0300.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-3:00"));

        return sdf.format(data);
    }

    /**
     * Parses in the device's default time zone. It returns null on any failure, including text
     * that does not match the pattern.
     */
    public static Date formataData(final String pattern, final String data) {
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);

            return sdf.parse(data);
        }
        catch(Exception e){
            return null;
        }

    }

    public static void deleteFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }

        // Children are deleted first, so each directory is empty by the time its own delete runs.
        // The result of delete is not checked.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null when the directory cannot be read
            if (children != null) {
                for (File child : children)
                    deleteFileRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

}
