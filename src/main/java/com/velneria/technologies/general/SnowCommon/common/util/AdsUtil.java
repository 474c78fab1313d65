/*
 * Keeps a JSON list of promoted apps in a file named ads.xml under the internal "model" folder,
 * and splits it into the small and big ad slots. checkAdsFileExists writes that file from the
 * bundled asset on first run or from the remote URL otherwise, then sets canDoFurther. getAds
 * blocks until that flag is set, parses the file once with Gson and caches the list in listObj.
 * generateAdsMap reads only that cached list, so getAds must have filled it first. checkAPP is
 * used to skip apps already installed.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsUtil {

    static String fileName = "ads.xml";
    static String urlDownloadPre = "https://ads-host.example/AndroidApps/";
    static String urlDownload = urlDownloadPre + "ads.xml";
    static List<AdsObj> listObj;
    /**
     * Set at the end of checkAdsFileExists whether or not the write succeeded; getAds polls it
     * before reading the file.
     */
    static boolean canDoFurther = false;
    public static List<AdsObj> listSmallObj = new ArrayList<AdsObj>();
    public static List<AdsObj> listBigObj = new ArrayList<AdsObj>();


    /**
     * Builds fifteen sample entries, marks the last four as featured with an image URL, and prints
     * them as JSON to standard output.
     */
    public static void test() {
        List<AdsObj> list = new ArrayList<AdsObj>();
        for (int i = 0; i < 15; i++) {
            AdsObj obj = new AdsObj();
            obj.setId(i + "");
            obj.setName("ads" + i);
            obj.setDescription("ads description for ads " + i);
            obj.setIconUrl(urlDownloadPre + i + ".png");
            obj.setDownloadUrl("http://bit.ly/1FJuAW3");
            obj.setFeature(false);
            obj.setPackageName("com.velneria.technologies.general.SnowVideoTest");
            if (i > 10) {
                obj.setFeature(true);
                obj.setImageUrl(urlDownloadPre + "imageurl.png");
            }

            list.add(obj);
        }

        Gson g = new Gson();
        String result = g.toJson(list);

        System.out.println(result);
    }

    /**
     * The file is rewritten only when needDelete is true or no file exists; otherwise the method
     * just sets the flag. isFirst picks the bundled asset over the network. Any exception is
     * printed and swallowed.
     */
    public static void checkAdsFileExists(boolean needDelete, boolean isFirst, Context context) {
        String path = CameraHelper.getInternalFileFolderPath("model");
        path += File.separator + fileName;
        final File modelFile = new File(path);

        if (needDelete || !modelFile.exists()) {
            try {
                InputStream is = null;
                if (!isFirst) {
                    URL url = new URL(urlDownload);
                    URLConnection con = url.openConnection();
                    is = con.getInputStream();
                } else
                    is = context.getAssets().open("ads.xml");

                // The whole content is read into memory before the old file is deleted, so a
                // failed read leaves the previous file in place.
                String result = inputStream2String(is);

                if (modelFile.exists()) {
                    modelFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(modelFile);
                try {
                    // Only fos is closed, so the flush is what pushes the writer's buffered
                    // characters into the file. The writer uses the platform default charset.
                    Writer os = new OutputStreamWriter(fos);
                    os.write(result);
                    os.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        canDoFurther = true;
    }

    /**
     * Downloads and overwrites the file without checking whether it exists. It does not set
     * canDoFurther, so getAds still waits for checkAdsFileExists.
     */
    public static void downloadAdsForFirstInit() {
        String path = CameraHelper.getInternalFileFolderPath("model");
        path += File.separator + fileName;
        final File modelFile = new File(path);

        try {
            URL url = new URL(urlDownload);
            URLConnection con = url.openConnection();
            InputStream is = con.getInputStream();
            String result = inputStream2String(is);
            FileOutputStream fos = new FileOutputStream(modelFile);
            try {
                Writer os = new OutputStreamWriter(fos);
                os.write(result);
                os.flush();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first successful parse is cached for later calls. If the file is missing or parsing
     * fails, listObj stays null and the next call tries again.
     */
    public static List<AdsObj> getAds() {
        if (listObj != null)
            return listObj;
        else {
            try {
                String path = CameraHelper.getInternalFileFolderPath("model");
                path += File.separator + fileName;
                final File modelFile = new File(path);

                // wait until checkAdsFileExists has finished preparing the file
                while (!canDoFurther) {
                    // This polls once a second and blocks the calling thread until
                    // checkAdsFileExists has run.
                    Thread.sleep(1000);
                }

                if (modelFile.exists()) {
                    InputStream in = new FileInputStream(modelFile);
                    String result = inputStream2String(in);
                    Gson gson = new Gson();
                    listObj = gson.fromJson(result, new TypeToken<ArrayList<AdsObj>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listObj;
        }
    }

    /** Reads the whole stream, decodes it as one piece and closes the stream. */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        try {
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        // The bytes are decoded with the platform default charset.
        return out.toString();
    }


    /**
     * Only fills the cached list; its result is discarded.
     */
    public static void generateAds() {
        getAds();
    }


    /**
     * Walks the cached list in order and skips installed apps. Featured entries fill up to 2 big
     * slots and the rest fill up to 11 small slots. The loop stops once 2 big and 10 small entries
     * are found.
     */
    public static HashMap<String, List<AdsObj>> generateAdsMap(Context context) {
        HashMap<String, List<AdsObj>> map = new HashMap<String, List<AdsObj>>();
        List<AdsObj> smallAds = new ArrayList<>();
        List<AdsObj> bigAds = new ArrayList<>();
        int smallMissing, bigMissing;
        if (listObj != null && listObj.size() > 0) {
            for (AdsObj obj : listObj) {
                boolean check = checkAPP(context, obj.getPackageName());
                if (check)
                    continue;
                if (bigAds.size() > 1 && smallAds.size() > 9)
                    break;
                if (obj.isFeature()) {
                    if (bigAds.size() < 2)
                        bigAds.add(obj);
                } else if (smallAds.size() < 11)
                    smallAds.add(obj);
            }
            // Pads to at least 4 small and 2 big entries with empty AdsObj placeholders. A
            // negative count, such as 4 - 7 when seven small ads were found, makes the padding
            // loop skip. For example, 7 small and 1 big give lists of 7 and 2.
            smallMissing = 4 - smallAds.size();
            bigMissing = 2 - bigAds.size();
        } else {
            smallMissing = 4;
            bigMissing = 2;
        }

        // pad with empty placeholders
        for (int i = 0; i < smallMissing; i++) {
            AdsObj obj = new AdsObj();
            smallAds.add(obj);
        }
        for (int i = 0; i < bigMissing; i++) {
            AdsObj obj = new AdsObj();
            bigAds.add(obj);
        }
        map.put("small", smallAds);
        map.put("big", bigAds);
        return map;
    }


    /**
     * Returns true only when the package manager knows the package. A null or empty name counts as
     * not installed.
     */
    public static boolean checkAPP(Context context, String packageName) {
        boolean flag = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                flag = true;
            } catch (PackageManager.NameNotFoundException e) {
                flag = false;
            }
        }
        return flag;
    }


}
