/*
 * Extracts a zip archive into a target folder, removing whitespace and parentheses from entry
 * names before joining them to the location string. unzip and unzipNew read the archive twice: the
 * first pass creates the folder of every entry, and the second writes the file entries. unpackZip
 * reads the archive once and creates only the first entry's folder in advance. Every extraction
 * checks entry names with _isInsideLocation, deletes the archive when extraction fails, and
 * swallows the error. Static helpers delete a folder tree and search a tree for index.html.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DecompressZipFile {
    /**
     * _location is joined to entry names by plain string concatenation, so it needs a trailing
     * separator for files to land inside it.
     */
    private String _zipFile, _location;
    private Context contxt;
    private static String LOG_TAG = "DecompressZipFile";
    /**
     * Holds the path argument of the long constructor.
     */
    public String status ;
    private static Handler refresh = new Handler(Looper.getMainLooper());
    ImageView trainPlay, trainDelete, downloadImg;
    TextView downloadCount;
    ProgressBar progressPercentage;
    TextView progressBarText;

    /**
     * This constructor leaves the context and views null and creates no folder.
     */
    public DecompressZipFile(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }
    private int per = 0;

    public DecompressZipFile(String zipFile, String location, Context cntx,
                      ImageView play, ImageView delete,
                      TextView downloadCounts,String path, ProgressBar progressPercent,
                      TextView progressBar,
                      ImageView downloadImgs) {
        _zipFile = zipFile;
        _location = location;
        contxt = cntx;
        trainPlay = play;
        trainDelete = delete;
        downloadImg = downloadImgs;
        downloadCount = downloadCounts;
        status = path;
        progressPercentage = progressPercent;
        progressBarText = progressBar;

        // An empty name resolves to _location itself, so the target folder exists before any unzip
        // call.
        _dirChecker("");
    }

    public void unzip(ProgressDialog mProgressDialog) {
        ZipInputStream zin = null, dirZin = null;
        FileOutputStream fout = null;
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            // Entries are copied in 1 KB chunks.
            byte[] buffer = new byte[1024];
            // First pass: create the folders the entries live in
            while ((ze = zin.getNextEntry()) != null) {
                String filename = ze.getName();
                Log.v("Decompress", "Unzipping dir " + ze.getName());
                if (filename != null && filename.length() > 0) {
                    // Only the part before the last "/" is kept: "Docs/My File.pdf" becomes
                    // "Docs". A top-level name with no "/" creates nothing in this pass.
                    int nS = filename.lastIndexOf("/");
                    if (nS != -1) {
                        filename = filename.substring(0, nS);
                        System.out.println("Final folder>>" + filename);
                        // The same cleaning as the second pass, so the folders match the file
                        // paths written later: "My Docs (1)" becomes "MyDocs1".
                        filename = filename.replaceAll("\\s+", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");
                        _dirChecker(filename);
                    }
                }
                // Skips the entry's data; this pass only needs names.
                zin.closeEntry();
            }

            // The first stream is kept so it can be closed together with the second.
            dirZin = zin;
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            // Second pass: write the files
            while ((ze = zin.getNextEntry()) != null) {

                Log.v("Decompress", "Unzipping " + ze.getName());

                // For example, "My Docs (1)/a b.txt" becomes "MyDocs1/ab.txt", so two names that
                // differ only in spaces or brackets write to the same file.
                String filename = ze.getName()
                        .replaceAll("\\s+", "").replaceAll("\\(", "")
                        .replaceAll("\\)", "");

                if (ze.isDirectory()) {
                    _dirChecker(filename);
                } else {
                    // A rejected name throws ZipException, which the catch below handles by
                    // deleting the archive. Files already written stay on disk, and extraction
                    // stops there.
                    if (!_isInsideLocation(filename)) {
                        throw new ZipException("Invalid entry name: " + ze.getName());
                    }
                    // Opening fails if the parent folder is missing, which is why the first pass
                    // builds the folders.
                    fout = new FileOutputStream(_location
                            + filename);
                    int bufferLength;
                    while ((bufferLength = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, bufferLength);
                    }
                    // Each file is closed before the next entry, so fout only ever refers to the
                    // latest file, which the finally block closes if a copy fails midway.
                    fout.close();
                    zin.closeEntry();
                }
            }
            zin.close();
            dirZin.close();
            // After a successful extraction the archive itself is removed.
            File file = new File(_zipFile);
            if(file.exists()){
                file.delete();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        } catch (Exception e) {
            // Failures are logged and never reach the caller, so the caller cannot tell success
            // from failure except by looking at the folder.
            Log.e("Decompress", "unzip", e);
            File file = new File(_zipFile);
            if(file.exists()){
                file.delete();
            }

        } finally {
            _closeQuietly(fout);
            _closeQuietly(zin);
            _closeQuietly(dirZin);
        }
        // Also runs after a failure, so a given dialog is dismissed on both paths.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /* Unpack an archive to the path given */
    public void unpackZip(ProgressDialog mProgressDialog) {
        // Single-pass variant that reads through a BufferedInputStream.
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            String filename;

            FileInputStream fin = new FileInputStream(_zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze;
            byte[] buffer = new byte[1024];

            // Only the first entry is used to create the base folder
            if ((ze = zis.getNextEntry()) != null) {
                // Only the first entry's folder is made in advance. Any other folder comes from
                // directory entries met in the loop, so a file entry is written only if its folder
                // already exists by then.
                filename = ze.getName();
                if (filename != null && filename.length() > 0) {
                    int nS = filename.lastIndexOf("/");
                    if (nS != -1) {
                        filename = filename.substring(0, nS);
                        System.out.println("Final folder>>" + filename);
                        filename = filename.replaceAll("\\s+", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");
                        _dirChecker(filename);
                    }
                }
            }

            // Starts from the entry already read above, so the first entry is still extracted.
            for (; ze != null; ze = zis.getNextEntry()) {

                Log.v("Decompress", "Unzipping " + ze.getName());

                filename = ze.getName()
                        .replaceAll("\\s+", "").replaceAll("\\(", "")
                        .replaceAll("\\)", "");

                if (ze.isDirectory()) {
                    _dirChecker(filename);
                } else {
                    if (!_isInsideLocation(filename)) {
                        throw new ZipException("Invalid entry name: " + ze.getName());
                    }
                    fout = new FileOutputStream(_location
                            + filename);
                    int bufferLength;
                    while ((bufferLength = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, bufferLength);
                    }
                    fout.close();
                    zis.closeEntry();
                }
            }

            zis.close();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // On failure the dialog is dismissed and the archive deleted. On success this method
            // keeps the archive, unlike unzip.
            e.printStackTrace();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            File file = new File(_zipFile);
            if(file.exists()){
                file.delete();
            }
        } finally {
            _closeQuietly(fout);
            _closeQuietly(zis);
        }
    }

    /* Unpack an archive to the path given */
    public void unzipNew(ProgressDialog mProgressDialog)
            throws ZipException, IOException {

        ZipInputStream zin = null, dirZin = null;
        FileOutputStream fout = null;
        try {

            // Opening as ZipFile validates the archive before extracting
            ZipFile zp = new ZipFile(_zipFile);
            // Opening the archive as a ZipFile throws for an unreadable file. The catch below then
            // logs it and deletes the archive before any folder is made.
            zp.close();

            FileInputStream fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            byte[] buffer = new byte[1024];

            while ((ze = zin.getNextEntry()) != null) {
                String filename = ze.getName();
                Log.v("Decompress", "Unzipping dir " + ze.getName());
                if (filename != null && filename.length() > 0) {
                    int nS = filename.lastIndexOf("/");
                    if (nS != -1) {
                        filename = filename.substring(0, nS);
                        System.out.println("Final folder>>" + filename);
                        filename = filename.replaceAll("\\s+", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");
                        _dirChecker(filename);
                    }
                }
                zin.closeEntry();
            }

            dirZin = zin;
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                String filename = ze.getName()
                        .replaceAll("\\s+", "").replaceAll("\\(", "")
                        .replaceAll("\\)", "");

                if (ze.isDirectory()) {
                    _dirChecker(filename);
                } else {
                    // Counts file entries reached. The field is never reset, so it accumulates
                    // across calls on the same instance.
                    per++;
                    if (!_isInsideLocation(filename)) {
                        throw new ZipException("Invalid entry name: " + ze.getName());
                    }
                    fout = new FileOutputStream(_location
                            + filename);
                    int bufferLength;
                    while ((bufferLength = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, bufferLength);
                    }
                    fout.close();
                    zin.closeEntry();
                }
            }
            zin.close();
            dirZin.close();
            File file = new File(_zipFile);
            if(file.exists()){
                file.delete();
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            File file = new File(_zipFile);
            if(file.exists()){
                file.delete();
            }
        } finally {
            _closeQuietly(fout);
            _closeQuietly(zin);
            _closeQuietly(dirZin);
        }

    }

    /**
     * Rotates the bar from pivot degrees to angle degrees about its own centre over 2.5 seconds
     * and keeps the final angle.
     */
    private void rotateProgressBar(ProgressBar bar, float pivot, float angle) {
        RotateAnimation anim = new RotateAnimation(pivot, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(2500);
        anim.setFillAfter(true);
        bar.startAnimation(anim);
    }

    /**
     * Deletes children depth-first, then the folder itself. The result is only that last delete,
     * so false means the folder is missing or could not be removed.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (path.delete());

    }

    /**
     * Static and shared by every instance. listf overwrites it with each match and never clears
     * it, so a stale path survives a search that finds nothing.
     */
    public static String haveIndex = "";
    public void listf(String directoryName)
    {
        try
        {
            String files;
            File directory = new File(directoryName);
            // get all the files from a directory
            File[] fList = directory.listFiles();
            // If directoryName is not a readable folder, listFiles returns null, the loop throws,
            // and the catch below prints the error.
            for (File file : fList) {
                if (file.isFile()) {
                    files = file.getName();
                    // Matches any name ending in index.html, such as "myindex.html". When several
                    // match, the last one visited wins.
                    if(files.endsWith("index.html"))
                    {
                        System.out.println("<><><<<><>OOOOO???"+file.getAbsolutePath());
                        haveIndex = file.getAbsolutePath();
                    }
                } else if (file.isDirectory()) {
                    listf(file.getAbsolutePath());

                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean _isInsideLocation(String name) {
        try {
            // Both paths are made canonical, so "..", "." and symbolic links are resolved before
            // comparing. With location "/data/x/", the name "../y" resolves to "/data/y" and is
            // rejected.
            File base = new File(_location.length() > 0 ? _location : ".").getCanonicalFile();
            String target = new File(base, name).getCanonicalPath();
            // Appending the separator keeps a sibling such as "/data/xy" from passing as inside
            // "/data/x".
            return target.equals(base.getPath())
                    || target.startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void _dirChecker(String dir) {
        // Names that resolve outside the location are skipped silently instead of throwing.
        if (!_isInsideLocation(dir)) {
            return;
        }
        File f = new File(_location + dir);
        if (!f.exists()) {
            // mkdirs also creates any missing parent folders, and its result is not checked.
            f.mkdirs();
            System.out.println("Directory>>>>" + f.getPath());
        }
    }

    /**
     * Null-safe close that ignores close errors, so the finally blocks can close every stream
     * whether or not it was opened.
     */
    private static void _closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
