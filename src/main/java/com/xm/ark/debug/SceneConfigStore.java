/*
 * Keeps debug overrides in the properties file common_use.txt, under the xmscenesdk directory of
 * external storage, behind a lazily created singleton. Every key is suffixed with the current
 * product id, so several products can share the file without clashing. Reads and writes do nothing
 * outside debug mode or without the matching storage permission; in that case reads return the
 * caller's default. A write first creates the directory and file if needed, then rewrites the
 * whole file with one property changed.
 */
package com.xm.ark.debug;

import android.os.Environment;

import com.blankj.utilcode.util.PermissionUtils;
import com.xm.ark.adcore.core.SceneAdSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SceneConfigStore {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SceneConfigStore instance;
    // commonUse
    private String baseDir = Environment.getExternalStorageDirectory().toString() + "/xmscenesdk";
    private String configFile = baseDir + File.separator + "common_use.txt";

    private SceneConfigStore() {

    }

    public static SceneConfigStore getInstance() {
        // The first check avoids locking once the instance exists; the second stops two racing
        // threads from both creating one.
        if (instance == null) {
            synchronized (SceneConfigStore.class) {
                if (instance == null) {
                    instance = new SceneConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Repeats the debug and permission checks so it cannot write on its own.
     */
    private void storeProperty(String filename, String keyname, String keyvalue) {
        if (!SceneAdSdk.isDebug()) {
            return;
        }
        if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        Properties prop = new Properties();
        InputStream input = null;
        OutputStream output = null;

        try {
            // The existing properties are loaded before the output stream is opened, because
            // FileOutputStream truncates the file; reversing the order would drop every other key.
            // If the file is missing, the IOException skips the write silently.
            input = new FileInputStream(filename);
            prop.load(input);

            output = new FileOutputStream(filename);
            prop.setProperty(keyname, keyvalue);
            // Properties.store writes a comment line naming the key, a timestamp line, and then
            // every property.
            prop.store(output, "Update '" + keyname + "' value");
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Shares the instance lock with writeCommonValue, so a read never overlaps a write made
     * through this object. For example, with product id 123, key "temp_channel" is looked up as
     * "temp_channel123". A missing file, missing key or any exception yields defultValue, but a
     * key stored with an empty value returns "".
     */
    public synchronized String readCommonValue(String key, String defultValue) {
        if (!SceneAdSdk.isDebug()) {
            return defultValue;
        }
        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            return defultValue;
        }
        Properties prop = new Properties();
        String value = defultValue;
        try (FileInputStream fis = new FileInputStream(configFile)) {
            prop.load(fis);
            value = prop.getProperty(key + SceneAdSdk.getPrdid(), defultValue);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Alias for readCommonValue with identical behaviour.
     */
    public String getString(String key, String defultValue) {
        return readCommonValue(key, defultValue);
    }

    public synchronized void writeCommonValue(String key, String value) {
        if (!SceneAdSdk.isDebug()) {
            return;
        }
        if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        File destDir = new File(baseDir);
        if (!destDir.exists()) {
            // mkdir creates only the last directory level; if it fails, the file creation below
            // also fails and storeProperty then skips the write.
            destDir.mkdir();
        }
        File propFile = new File(configFile);
        if (!propFile.exists()) {
            try {
                propFile.createNewFile();
            } catch (IOException e) {

            }
        }
        // The product-id suffix is added here, matching the lookup in readCommonValue.
        storeProperty(configFile, key + SceneAdSdk.getPrdid(), value);
    }


    /**
     * Key prefixes used by the channel and version-code debug edits.
     */
    public interface TempKeys {
        public static final String CHANNEL_KEY = "temp_channel";
        public static final String APP_VERSION_CODE_KEY="temp_appversioncode";
    }

}
