/*
 * Tracks a fixed list of named zip packages through the statuses 0 not downloaded, 1 downloading,
 * 2 downloaded and 3 installed, and keeps each status in the default shared preferences under
 * packagestatus_<name>. downloadPackage queues a request with the system DownloadManager and
 * stores its id under packagedownload_<name>. refreshDownloads must be called to make progress: it
 * scans those ids, reports paused, pending or failed downloads through toasts, and on success
 * unzips the file into packages/<name> in the app's private storage. A registered listener hears
 * each status change, and packages flagged as installed at construction report status 3.
 */
package com.zalbevex.androidlib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads zipped packages via the DownloadManager and extracts them
 * into the app's private packages directory.
 */
public class PackageDownloader
{
    private static final String TAG = "DownloadTracker";

    private final String title;
    Context context;
    /**
     * Holds both the per-package statuses and the download ids; each write uses commit, which is
     * synchronous, so a read that follows sees the new value.
     */
    SharedPreferences preferences;
    private PackageStatusListener listener;
    /**
     * Created lazily by getDownloadManager; go through that method rather than reading this field.
     */
    DownloadManager downloadManager;
    private String baseUrl;
    private boolean purchased;



    /**
     * @param context      android context
     * @param baseUrl      the url where the packages can be downloaded
     * @param packageNames filenames of the packages w/o .zip ending
     * @param installedFlags flag for each package that is set to 1 when package is preinstalled
     */
    public PackageDownloader( String title, Context context, String baseUrl, String[] packageNames, int[] installedFlags, int[] bundledFlags) {
        // The arrays are parallel: position i in installedFlags and bundledFlags describes
        // packageNames[i], so all three need the same length and order. The names are copied into
        // a list so they can be looked up by index.
        this.title = title;
        this.context = context;
        this.installedFlags = installedFlags;
        this.bundledFlags = bundledFlags;
        this.packageNames = new ArrayList(Arrays.asList(packageNames));
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.baseUrl = baseUrl;
    }

    public void setPackageStatusListener(PackageStatusListener listener) {
        this.listener = listener;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public Context getContext() {
        return context;
    }

    // lookup index of package name in packageNames
    public int indexOfPackage(String nameOfPackage) {
        // Matching is exact and uses equals; an unknown name throws instead of returning -1, so
        // isInstalled, isBundled, getPackageStatus and downloadPackage reject any name that was
        // not passed to the constructor.
        int index = packageNames.indexOf(nameOfPackage);
        if (index == -1) {
            throw new IllegalArgumentException("Package not found: '"+nameOfPackage+"'");
        } else {
            return index;
        }
    }

    private ArrayList packageNames;
    private int[] installedFlags;
    public boolean isInstalled(String nameOfPackage) {
        int indexOfPackage = indexOfPackage(nameOfPackage);
        // Only a flag of exactly 1 counts; any other value, such as 2, reads as not installed.
        return installedFlags[indexOfPackage] == 1;
    }

    private int[] bundledFlags;
    public boolean isBundled(String nameOfPackage) {
        int indexOfPackage = indexOfPackage(nameOfPackage);
        return bundledFlags[indexOfPackage] == 1;
    }


    /**
     * @param nameOfPackage a package from the set of packages specified in ctor
     *
     * @return one of 0-3: 0 not downloaded, 1 being downloaded, 2 downloaded, 3 installed
     */
    public int getPackageStatus(String nameOfPackage) {
        // The installed flag overrides stored state: a preinstalled package reports 3 even when
        // preferences hold 0, and a package that was never touched reports the default 0.
        return ( isInstalled(nameOfPackage)) ? 3 : preferences.getInt("packagestatus_"+nameOfPackage,0);
    }

    private void setPackageStatus(String nameOfPackage,int status) {
        // The status is saved before the listener is called, so a listener that reads preferences
        // sees the new value.
        preferences.edit().putInt("packagestatus_" + nameOfPackage, status).commit();
        if (listener != null) {
            listener.onPackageStatusChanged(nameOfPackage, status);
        }
    }

    public void downloadPackage(String nameOfPackage) {
        // Only a stored status other than 1, 2 or 3 reaches the request branch; each check calls
        // getPackageStatus again and reads preferences each time.
        if ( 3 == getPackageStatus(nameOfPackage)) {
            Log.i(TAG, "package "+ nameOfPackage +" is already installed");
        } else if (2 == getPackageStatus(nameOfPackage)) {
            Log.i(TAG, "package " + nameOfPackage + " has already been downloaded");
        } else if (1 == getPackageStatus(nameOfPackage)) {
            Log.i(TAG, "package " + nameOfPackage + " is already being downloaded");
        } else {
            // baseUrl is joined to the name with no separator, so it must end with one: a base
            // ending in a slash and the name theme1 give <base>theme1.zip.
            Uri uri = Uri.parse(baseUrl + nameOfPackage + ".zip");
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(title);
            request.setVisibleInDownloadsUi(false);
            request.setDescription("Premium Theme");
            // The returned id is saved under packagedownload_<name>; refreshDownloads finds
            // downloads only through these keys, so the download is tracked only once this commit
            // is done.
            Long downloadId = getDownloadManager().enqueue(request);
            preferences.edit().putLong("packagedownload_" + nameOfPackage, downloadId).commit();

            // Status 1 makes any later downloadPackage call for this name only log, so the request
            // is not queued twice.
            setPackageStatus(nameOfPackage, 1);
            Log.i(TAG, "added request for "+ nameOfPackage);
            Log.i(TAG, "url: "+uri.getPath());
        }
    }

    // queries the status of all tracked downloads and updates the package states
    public void refreshDownloads(boolean showNotifications) {
        Log.i(TAG, "querying download status");
        // Every stored preference is scanned; only keys with the packagedownload_ prefix are
        // download records, and removing the prefix gives the package name, so
        // packagedownload_theme1 gives theme1.
        Map<String, ?> all = preferences.getAll();
        for(String key : all.keySet()) {
            if (key.startsWith("packagedownload_")) {
                String packageName = key.substring("packagedownload_".length());
                // The value was written with putLong, so it comes back as a Long.
                Long downloadId = (Long) all.get(key);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = getDownloadManager().query(query);
                // If the DownloadManager no longer knows the id, the cursor is empty and the
                // record and status stay as they are.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED: {
                            if (showNotifications) {
                                String msg = "";
                                switch (reason) {
                                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                        msg = "Queued for Wifi"; break;
                                    case DownloadManager.PAUSED_UNKNOWN:
                                        // A null message makes the toast read just "Download
                                        // Paused", with no reason added.
                                        msg = null;

                                        break;
                                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                        msg = "Waiting for Network"; break;
                                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                        msg = "Waiting to Retry"; break;
                                    default:
                                }
                                Toast.makeText(getContext(), msg != null ? "Download Paused: " + msg : "Download Paused", Toast.LENGTH_LONG).show();
                            }
                        } break;
                        case DownloadManager.STATUS_PENDING: {
                            if (showNotifications) {
                                Toast.makeText(getContext(), "Download Pending", Toast.LENGTH_LONG).show();
                            }
                        } break;
                        // A running download changes nothing; status stays 1 until a later refresh
                        // sees it finish.
                        case DownloadManager.STATUS_RUNNING: {
                        } break;
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            // Status 2 is published before extraction, so the listener sees the
                            // downloaded state first. When extraction succeeds, the record is
                            // removed, status becomes 3 and the file is dropped from the
                            // DownloadManager; an IOException while extracting resets status to 0.
                            setPackageStatus(packageName, 2);
                            try {
                                installDownloaded(packageName,downloadId);
                                preferences.edit().remove(key).commit();
                                setPackageStatus(packageName, 3);
                                getDownloadManager().remove(downloadId);
                                if (showNotifications) {
                                    Toast.makeText(getContext(), "Download Successful", Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException ex) {
                                setPackageStatus(packageName,0);
                                if (showNotifications) {
                                    Toast.makeText(getContext(), "Installation Failed: Not Enough Space?", Toast.LENGTH_LONG).show();
                                }
                            }
                        } break;
                        case DownloadManager.STATUS_FAILED: {
                            String msg = "";
                            // Several reasons share one text: ERROR_HTTP_DATA_ERROR,
                            // ERROR_UNHANDLED_HTTP_CODE and ERROR_UNKNOWN all show "Server Error".
                            switch(reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    msg = "Can't Resume"; break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    msg = "Device Not Found"; break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    msg = "File Already Exists"; break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    msg = "File Error"; break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    msg = "Server Error"; break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    msg = "Not Enough Space"; break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    msg = "Too Many Redirects"; break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    msg = "Server Error"; break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    msg = "Server Error"; break;
                                default: msg = "Unkown Error"; break;
                            }
                            if (showNotifications) {
                                Toast.makeText(getContext(), "Download Failed: " + msg, Toast.LENGTH_LONG).show();
                            }
                            // A failed download goes back to status 0 and its record is dropped,
                            // so the next downloadPackage call queues a fresh request.
                            setPackageStatus(packageName, 0);
                            preferences.edit().remove("packagedownload_" + packageName).commit();
                        } break;
                        default: break;
                    }
                }

                // Runs whether or not the cursor had a row, so every query's cursor is closed.
                cursor.close();
            }
        }
    }

    private File getPackagesDir() {
        // Context.getDir creates the directory when it doesn't exist yet.
        return getContext().getDir("packages", Context.MODE_PRIVATE);
    }

    public File getPackageFile(String nameOfPackage) {
        // Returns the extraction target whether or not it exists on disk.
        return new File(getPackagesDir(), nameOfPackage);
    }

    public boolean deletePackage(String nameOfPackage) {
        // Status resets to 0 only when the whole tree was removed; a partial delete keeps the old
        // status and returns false.
        boolean deleted = deleteRecursively(getPackageFile(nameOfPackage));
        if (deleted) {
            Log.i(TAG, "deleted package '"+nameOfPackage+"'");
            setPackageStatus(nameOfPackage,0);
        }
        return deleted;
    }

    // HELPERS


    private void installDownloaded(String nameOfPackage, long downloadId) throws IOException {
        // extract
        ParcelFileDescriptor pfd = null;
        try {
            // A FileNotFoundException here propagates as an IOException to refreshDownloads, which
            // then resets the status to 0.
            pfd = getDownloadManager().openDownloadedFile(downloadId);
        } catch (FileNotFoundException ex) {
            throw ex;
        }
        // AutoCloseInputStream closes the descriptor along with the stream, which unzip closes
        // through its ZipInputStream.
        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        // unzip package to packages/<name_of_package>/
        File dirToExtractTo = getPackageFile(nameOfPackage);
        // Extraction goes into the existing directory, so files from an earlier install are
        // overwritten when names match and kept otherwise.
        dirToExtractTo.mkdirs();
        unzip(dirToExtractTo,fis);
    }


    // extracts contents of zip into dirToExtractTo
    private void unzip(File dirToExtractTo, FileInputStream fis) throws IOException {

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry ze;
        int size;
        byte[] buffer = new byte[2048];
        // The trailing separator keeps the prefix check exact: packages/theme10 does not pass as
        // lying inside packages/theme1.
        String targetPath = dirToExtractTo.getCanonicalPath() + File.separator;

        try {
            // Entries are written in archive order, and a file entry needs its parent directory to
            // exist already, either the target itself or one made by an earlier directory entry.
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File dir = new File(dirToExtractTo, ze.getName());
                    // reject entries that would end up outside the target dir
                    if (!dir.getCanonicalPath().startsWith(targetPath)) {
                        // An entry named ../other/a.txt resolves beside the target, fails the
                        // prefix test and stops the whole extraction; files already written
                        // remain.
                        throw new IOException("Zip entry outside of target dir: " + ze.getName());
                    }
                    // mkdirs also returns false when the directory already exists, so the logged
                    // flag only reports what happened.
                    boolean success = dir.mkdirs();
                    Log.i(TAG, "created dir "+ dir +" "+success);
                } else {

                    File file = new File(dirToExtractTo, ze.getName());
                    // reject entries that would end up outside the target dir
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        throw new IOException("Zip entry outside of target dir: " + ze.getName());
                    }
                    FileOutputStream fout = new FileOutputStream(file);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout,
                            buffer.length);
                    try {
                        // read returns -1 at the end of the current entry rather than the archive,
                        // so this loop copies exactly one entry.
                        while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                            bufferOut.write(buffer, 0, size);
                        }

                        // cleanup
                        bufferOut.flush();
                    } finally {
                        // Closing here releases each output file even when a read or write fails
                        // partway.
                        bufferOut.close();
                    }
                    Log.i(TAG, "extracted file '"+file+"'");
                }
            }
        } finally {
            // Closing the zip stream closes the buffered and file streams it wraps, and with them
            // the download's descriptor.
            zis.close();
        }
    }



    private DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    // recursively delete directory
    private static boolean deleteRecursively(File dir) {
        // Children are deleted depth-first, and the first failure stops the walk with the rest
        // left in place; a path that doesn't exist makes delete return false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }
}
