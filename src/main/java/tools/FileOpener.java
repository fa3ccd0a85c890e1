/*
 * Builds a view intent for a file from three parts: a FileProvider content URI under the authority
 * of the package name plus .provider, a MIME type taken from the file's extension, and a read
 * grant. canHandle tells whether any activity can receive that intent.
 */
package tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a file of the app's in whatever app shows that kind of file.
 */
public final class FileOpener {
    public static Intent createIntent(String path, Context context) {
        File file = new File(path);
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Whether any app takes the intent. */
    public static boolean canHandle(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
