package com.brivovan.fiindme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * Loads remote images into views through a disk cache kept in one folder per screen. Most methods
 * name the local file after the url's last segment and show it at once when it exists. Otherwise
 * they start an AQuery download whose callback fills the view and hides the progress bar. For
 * ImageViews, getBitmapOptions reads the bounds and calculateInSampleSize picks a power-of-two
 * reduction; rounded variants also use IOUtils.getRoundedRectBitmap. The cached branch touches the
 * view synchronously, so callers must be on the UI thread. The last two methods use AQuery's own
 * cache instead.
 */
public class FileUtils {
    public static String TAG = "FileUtil";

    /**
     * Returns the text after the last '/', so .../img/a.jpg gives a.jpg; with no '/' lastIndexOf
     * is -1 and the whole string comes back. Files are keyed only by this name, so two urls ending
     * in the same name share one cache file within a screen folder.
     */
    public static String getFileNameFromUrl(String url) {

        String fileName = url.substring(url.lastIndexOf('/') + 1,
                url.length());
        return fileName;
    }


    /**
     * Returns the cache File for url at once; when it is missing, the AQuery download runs in the
     * background, so the file may not exist yet when the caller reads it.
     */
    public static File getImageFileForUrl(Context context, String url,
                                          final String screenName) {
        Log.d(TAG, "Image to download " + url);
        AQuery aq = new AQuery(context);
        // The cache folder is /data/data/<package>/FiindMe/<screenName>, which gives each screen
        // its own set of files.
        File file = new File("/data/data/" + context.getPackageName(),
                "FiindMe/" + screenName);

        // clear the cached images when storage runs low
        if (MemoryStorage.FreeMemory() <= 10) {
            if (file.exists()) {
                // Only direct children are deleted, so every image for this screen is downloaded
                // again on next use.
                for (File f : file.listFiles()) {
                    f.delete();
                }
            }
        }

        // Created here, after any cleanup, so the download has a folder to write into; mkdirs has
        // no effect when the folder already exists.
        file.mkdirs();
        final File foldernotes = new File(file, getFileNameFromUrl(url));
        if (foldernotes.exists()) {
            Log.d(TAG, "File exists:" + foldernotes.getName());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

        } else {
            Log.d(TAG, "File not exists:" + foldernotes.getName());
            aq.download(url, foldernotes, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File file, AjaxStatus status) {
                    Log.d(TAG, "File downloded for " + url);
                }
            });
        }
        return foldernotes;
    }

    /**
     * Shows url as a rounded image; size is the edge used both to scale the decode and to round
     * the bitmap.
     */
    public static void setRoundedImageFileForUrl(Context context, String url,
                                                 final String screenName, final View view, ProgressBar progress,
                                                 int size) throws OutOfMemoryError {
        Log.d(TAG, "Image to download " + url);
        AQuery aq = new AQuery(context);
        File file = new File("/data/data/" + context.getPackageName(),
                "FiindMe/" + screenName);

        // clear the cached images when storage runs low
        if (MemoryStorage.FreeMemory() <= 10) {
            if (file.exists()) {
                for (File f : file.listFiles()) {
                    f.delete();
                }
            }
        }
        file.mkdirs();
        final File foldernotes = new File(file, getFileNameFromUrl(url));
        if (foldernotes.exists()) {
            Log.d(TAG, "File exists:" + foldernotes.getName());
            // setting bitmap for image view
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This reduced decode, a quarter of the width and height, applies only to
            // non-ImageView backgrounds; ImageViews use options fitted to size.
            options.inSampleSize = 4;
            if (view instanceof ImageView) {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        foldernotes.getPath(),
                        getBitmapOptions(context, foldernotes.getPath(),
                                size));
                // decodeFile returns null when the file cannot be decoded, and the view then keeps
                // its current image.
                if (bitmap != null)
                    ((ImageView) view)
                            .setImageBitmap(IOUtils.getRoundedRectBitmap(
                                    context, bitmap, size));
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        foldernotes.getPath(), options);
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            // Hidden here too, since no download callback will run for a file that is already
            // cached.
            if (progress != null)
                progress.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "File not exists:" + foldernotes.getName());

            // An empty url starts no download and leaves the progress bar as it is.
            if (!TextUtils.isEmpty(url)) {
                aq.download(url, foldernotes, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        // Hidden before the file check, so a failed download also removes the
                        // progress bar.
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        if (file != null) {
                            // Downloaded images get the same scaled, rounded treatment as cached
                            // ones, while other views get the file at full size through
                            // Drawable.createFromPath.
                            if (view instanceof ImageView)
                                ((ImageView) view).setImageBitmap(IOUtils
                                        .getRoundedRectBitmap(context, BitmapFactory
                                                .decodeFile(file.getPath(),
                                                        getBitmapOptions(context,
                                                                file.getPath(),
                                                                size)), size));
                            else
                                view.setBackgroundDrawable(Drawable
                                        .createFromPath(file.getPath()));
                        } else
                            Log.e("test", "File not downloaded");
                    }

                });
            }
        }
    }

    /**
     * Sets up a two-pass decode. The first decodeFile, with inJustDecodeBounds set, only fills
     * outWidth and outHeight and allocates no pixels. The sample size is then chosen and the flag
     * cleared, so the caller's decode returns a real bitmap.
     */
    public static BitmapFactory.Options getBitmapOptions(Context context,
                                                         String path, int size) {
        // read only the image bounds first
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options1);

        // The same size bounds both edges, fitting the image to a size by size square.
        options1.inSampleSize = calculateInSampleSize(options1, size, size);
        // Decode bitmap with inSampleSize set
        options1.inJustDecodeBounds = false;

        return options1;

    }

    /**
     * Same as the overload above, but with separate height and width limits.
     */
    public static BitmapFactory.Options getBitmapOptions(Context context,
                                                         String path, int reqHeight, int reqWidth) {
        // read only the image bounds first
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options1);

        // Mind the argument order: calculateInSampleSize takes width before height, so reqWidth
        // goes first here even though this method receives height first.
        options1.inSampleSize = calculateInSampleSize(options1, reqWidth,
                reqHeight);
        // Decode bitmap with inSampleSize set
        options1.inJustDecodeBounds = false;

        return options1;

    }

    // Calculates a optimum sample size based on the supplied width and height
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1500 wide by 2000 high image with both limits at 200 gives halves of 750 and
        // 1000. The loop doubles 1 to 2, then to 4 (375 and 500 still above 200), and stops at 4
        // because 187 is not above 200. The decode is then 375 by 500. An image within the limits
        // in both edges stays at 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubling keeps the value a power of two, and the loop stops as soon as either
                // edge divided by the next sample size would fall to the limit, so no edge is
                // reduced below the request.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Variant where url is a local file path: the file is shown directly when it exists, and
     * otherwise url is downloaded to a File built from that same string.
     */
    public static void setRoundedImageFileForUrl(Context context, String url,
                                                 final View view, ProgressBar progress, int size)
            throws OutOfMemoryError {
        Log.d(TAG, "Image to download " + url);
        AQuery aq = new AQuery(context);

        final File foldernotes = new File(url);
        if (foldernotes.exists()) {
            Log.d(TAG, "File exists:" + foldernotes.getName());
            // setting bitmap for image view
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Non-ImageView backgrounds decode this file at full size, unlike the quarter-size
            // decode in the screen-folder variant.
            options.inSampleSize = 1;
            if (view instanceof ImageView) {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        foldernotes.getPath(),
                        getBitmapOptions(context, foldernotes.getPath(),
                                size));
                if (bitmap != null)
                    ((ImageView) view)
                            .setImageBitmap(IOUtils.getRoundedRectBitmap(
                                    context, bitmap, size));
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(
                        foldernotes.getPath(), options);
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            if (progress != null)
                progress.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "File not exists:" + foldernotes.getName());

            if (!TextUtils.isEmpty(url)) {
                aq.download(url, foldernotes, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        if (progress != null)
                            progress.setVisibility(View.GONE);
                        if (file != null) {
                            if (view instanceof ImageView)
                                ((ImageView) view).setImageBitmap(IOUtils
                                        .getRoundedRectBitmap(context, BitmapFactory
                                                .decodeFile(file.getPath(),
                                                        getBitmapOptions(context,
                                                                file.getPath(),
                                                                size)), size));
                            else
                                view.setBackgroundDrawable(Drawable
                                        .createFromPath(file.getPath()));
                        } else
                            Log.e("test", "File not downloaded");
                    }

                });
            }
        }
    }


    /**
     * Shows url without rounding or size fitting; cached files go through IOUtils.getSampleBitmap
     * with 2, and downloaded ones through Drawable.createFromPath.
     */
    public static void setFullImageFileForUrl(Context context, String url,
                                              final String screenName, final View view, ProgressBar progress)
            throws OutOfMemoryError {
        Log.d(TAG, "Image to download " + url);
        AQuery aq = new AQuery(context);
        File file = new File("/data/data/" + context.getPackageName(),
                "FiindMe/" + screenName);
        // clear the cached images when storage runs low
        if (MemoryStorage.FreeMemory() <= 10) {
            if (file.exists()) {
                for (File f : file.listFiles()) {
                    f.delete();
                }
            }
        }
        file.mkdirs();
        final File foldernotes = new File(file, getFileNameFromUrl(url));
        if (foldernotes.exists()) {
            Log.d(TAG, "File exists:" + foldernotes.getName());
            if (view instanceof ImageView) {
                Bitmap bitmap = IOUtils.getSampleBitmap(context, foldernotes.getPath(), 2);
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(Drawable.createFromPath(foldernotes
                        .getPath()));
            }
            if (progress != null)
                progress.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "File not exists:" + foldernotes.getName());
            // Unlike the rounded variants, no emptiness check on url comes before this download.
            aq.download(url, foldernotes, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File file, AjaxStatus status) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (file != null) {
                        if (view instanceof ImageView) {
                            // url here is the callback's parameter, which shadows the method
                            // argument.
                            if (!TextUtils.isEmpty(url))
                                ((ImageView) view).setImageDrawable(Drawable
                                        .createFromPath(file.getPath()));
                        } else {
                            view.setBackgroundDrawable(Drawable
                                    .createFromPath(file.getPath()));
                        }
                    } else
                        Log.e("test", "File not downloaded");
                }

            });
        }

    }

    /**
     * Caches under Koifee/<screenName> on external storage, or in the app data folder when
     * getExternalStorageDirectory returns null, and never clears this folder when storage runs
     * low.
     */
    public static void setCompressImageFileForUrl(Context context, String url,
                                                  final String screenName, final View view,
                                                  ProgressBar progress, final int ht, final int wd)
            throws OutOfMemoryError {
        Log.d(TAG, "Image to download " + url);
        AQuery aq = new AQuery(context);
        File file;
        if (Environment.getExternalStorageDirectory() == null) {
            file = new File("/data/data/" + context.getPackageName(), "Koifee/"
                    + screenName);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), "Koifee/"
                    + screenName);
        }
        file.mkdirs();
        final File foldernotes = new File(file, getFileNameFromUrl(url));
        if (foldernotes.exists()) {
            Log.d(TAG, "File exists:" + foldernotes.getName());
            if (view instanceof ImageView) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // ht and wd bound the decode as reqHeight and reqWidth respectively.
                Bitmap bitmap = BitmapFactory.decodeFile(
                        foldernotes.getPath(),
                        getBitmapOptions(context, foldernotes.getPath(),
                                ht, wd));
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(Drawable.createFromPath(foldernotes
                        .getPath()));
            }
            if (progress != null)
                progress.setVisibility(View.GONE);

        } else {
            Log.d(TAG, "File not exists:" + foldernotes.getName());
            // Freshly downloaded files are shown at full size; only files already cached are
            // scaled to ht and wd.
            aq.download(url, foldernotes, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File file, AjaxStatus status) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    if (file != null) {
                        if (view instanceof ImageView)
                            ((ImageView) view).setImageDrawable(Drawable
                                    .createFromPath(file.getPath()));
                        else
                            view.setBackgroundDrawable(Drawable
                                    .createFromPath(file.getPath()));
                    } else
                        Log.e("test", "File not downloaded");
                }

            });
        }
    }

    /**
     * Uses AQuery's own cache rather than the screen folders: a cached file is shown directly, and
     * otherwise AQuery fetches url itself.
     */
    public static void setImageCacheFileForUrl(Context context, String url,
                                               final ImageView view) {
        Log.d(TAG, "Image to download :" + url);
        AQuery aquery = new AQuery(context);
        File cache = aquery.getCachedFile(url);
        // getCachedFile gives null when nothing is cached, so it is replaced by a File that
        // exists() below can be called on.
        if (cache == null) {
            cache = new File("");
        }

        if (cache.exists() || cache == null) {
            aquery.id(view).image(cache, 0);
        } else {
            aquery.id(view).image(url);
        }

    }

	/**
	 * Same as setImageCacheFileForUrl, with progress handed to AQuery so the bar shows while the
	 * image loads and hides afterwards.
	 */
	public static void setCacheFileForUrl(Context context, String url,
			final ImageView view, final ProgressBar progress) {
		Log.d(TAG, "Image to download :" + url);
		AQuery aquery = new AQuery(context);
		File cache = aquery.getCachedFile(url);
		if (cache == null) {
			cache = new File("");
		}
		if (cache.exists() || cache == null) {
			aquery.id(view).progress(progress).image(cache, 0);
		} else {
			aquery.id(view).progress(progress).image(url);
		}
	}
    
}
