// Stand-in for androidx.core.content.FileProvider (AndroidX is not on Maven Central): content URIs
// under the provider's authority for files below its root, the folder that the manifest's
// meta-data "external_path" names within external storage, and the provider that serves those
// files for reading.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    /** The directory the provider with this authority exposes. */
    static File rootOf(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null || info.metaData.getString("external_path") == null) {
            throw new IllegalArgumentException("No root for " + authority);
        }
        return new File(Environment.getExternalStorageDirectory(), info.metaData.getString("external_path"));
    }

    /** A content URI for the file; it must lie below the provider's root. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root;
        String path;
        try {
            root = rootOf(context, authority).getCanonicalPath() + File.separator;
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        // Every URI here starts with the fixed segment root. AndroidX uses the name of the
        // matching entry in the XML paths file that its meta-data names.
        return new Uri.Builder().scheme("content").authority(authority).encodedPath("/root").appendPath(path.substring(root.length())).build();
    }

    File fileOf(Uri uri) throws FileNotFoundException {
        File file = new File(rootOf(getContext(), uri.getAuthority()), uri.getLastPathSegment());
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file always opens read-only, while AndroidX opens
        // it in the requested mode.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // AndroidX deletes the file here and returns 1 or 0; this stub always throws.
        throw new UnsupportedOperationException("No external deletes");
    }
}
