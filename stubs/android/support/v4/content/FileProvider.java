// Stand-in for the support library's android.support.v4.content.FileProvider (not served here): content Uris
// content://<authority>/<path name>/<relative path> for files under the roots that the provider's
// android.support.FILE_PROVIDER_PATHS meta-data names, or under one root "root" = "/" without it; openFile serves them.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the support library's FileProvider, this stub does not override attachInfo, so an
 * exported provider or one without grantUriPermissions raises no SecurityException.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (inside(path, rootPath) && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(Math.min(path.length(), withSlash(best.getValue().getPath()).length()));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + "/" + Uri.encode(relative, "/")).build();
    }

    /** The path names and root directories for the provider of this authority. */
    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new LinkedHashMap<>();
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser parser = info == null ? null : info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        // With no meta-data this stub serves every file under "/" as root "root", whereas the
        // library throws IllegalArgumentException for the missing meta-data.
        if (parser == null) {
            roots.put("root", new File("/"));
            return roots;
        }
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, parser.getName());
                if (base != null) {
                    String name = parser.getAttributeValue(null, "name");
                    String path = parser.getAttributeValue(null, "path");
                    roots.put(name, canonical(path == null ? base : new File(base, path)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }

    private static String withSlash(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private static boolean inside(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(withSlash(rootPath));
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    private File fileForUri(Uri uri) throws FileNotFoundException {
        String encoded = uri.getEncodedPath();
        int slash = encoded.indexOf('/', 1);
        File root = slash < 0 ? null : roots(getContext(), uri.getAuthority()).get(Uri.decode(encoded.substring(1, slash)));
        // An unknown root gives FileNotFoundException here, whereas the library throws
        // IllegalArgumentException.
        if (root == null) {
            throw new FileNotFoundException("No root for " + uri);
        }
        File file = canonical(new File(root, Uri.decode(encoded.substring(slash + 1))));
        if (!inside(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String ext = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The library answers with a cursor holding the display name and size; this stub gives
        // null.
        return null;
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
        // The library deletes the file and returns 1 or 0; this stub throws instead.
        throw new UnsupportedOperationException("No external deletes");
    }
}
