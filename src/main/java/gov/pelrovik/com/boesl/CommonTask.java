package gov.pelrovik.com.boesl;

import android.os.Environment;

class CommonTask {
    // the folder the gallery images are downloaded into (see Update.downloadFile)
    static String dataPath = Environment.getExternalStorageDirectory() + "/.boesl/";
}
