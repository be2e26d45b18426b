package wifibook;

import android.os.Environment;

/**
 * Wi-Fi book transfer settings.
 */
public class Constants {
    /** Port of the transfer page on this device. */
    public static final int HTTP_PORT = 12345;
    /** Covers taken out of the books on the shelf. */
    public static final String IMG_DIR = Environment.getExternalStorageDirectory() + "/sc/image";
}
