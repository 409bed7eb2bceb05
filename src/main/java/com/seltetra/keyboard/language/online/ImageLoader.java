/*
 * Loads bitmaps into ImageViews off the UI thread, with a memory cache in front. displayImage
 * records in imageTags the uri each view now wants. It then shows a cached bitmap at once, or
 * clears the view and hands an ImageLoadTask to a five-thread pool. The task reads the uri as a
 * file path, then as an asset of the package named in the constructor, caches the result and posts
 * an ImageSetter to handler. The task and the setter both call isRequestStale, so a bitmap is
 * dropped once its view has been bound to another uri.
 */
package com.seltetra.keyboard.language.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    PackageManager   packageManager;
    Resources        resources;
    Context          context;
    BitmapMemoryCache cache   = new BitmapMemoryCache();
    /**
     * Maps each view to the uri it was last asked to show. Weak keys let a view be
     * garbage-collected once nothing else holds it. The map is synchronized because pool threads
     * read it while displayImage writes it.
     */
    private Map<ImageView, String> imageTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * A Handler built with no Looper posts to the Looper of the thread that constructs the
     * ImageLoader. ImageSetter sets images there, so the loader has to be built on the UI thread.
     */
    Handler          handler  = new Handler();
    ExecutorService  executor;

    public ImageLoader(final Context context, final String packageName)
    {
        new ThemeStore(context);
        // At most five loads run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
        this.context = context;
        context.getAssets();
        packageManager = this.context.getPackageManager();

        try
        {
            // Resources of another installed package, whose assets loadBitmap falls back to. If
            // the lookup fails, resources stays null and each asset fallback ends in loadBitmap's
            // catch with a null result.
            resources = packageManager.getResourcesForApplication(packageName);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null through the empty catch when the file does not exist, which sends loadBitmap on
     * to the assets. Other I/O errors are printed and also give null.
     */
    private Bitmap decodeFile(File f)
    {
        try
        {
            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsInput=new FileInputStream(f);
            BitmapFactory.decodeStream(boundsInput,null,boundsOptions);
            boundsInput.close();
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            FileInputStream imageInput=new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(imageInput, null, decodeOptions);
            imageInput.close();
            return bitmap;
        }
        catch (FileNotFoundException e)
        {

        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tries uri as a filesystem path and, only if that yields no bitmap, as a path inside the
     * other package's assets. Any Throwable is caught here, so a worker thread survives a bad
     * image.
     */
    private Bitmap loadBitmap(String uri)
    {
        Bitmap bitmap = decodeFile(new File(uri));

        if (bitmap != null)
        {
            return bitmap;
        }

        try (InputStream in = resources.getAssets().open(uri))
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            Log.d("main", "ex: " + ex);

            if (ex instanceof OutOfMemoryError)
            {
                // Emptying the memory cache frees its bitmaps for later decodes; this request
                // still gets null.
                cache.clear();
            }

            return null;
        }

        return bitmap;
    }

    private void queueLoad(final String uri, final ImageView imageView)
    {
        LoadRequest request = new LoadRequest(uri, imageView);
        executor.submit(new ImageLoadTask(request));
    }

    /**
     * Load the image onto a view using cached data or launch an async load.
     */
    public void displayImage(final String uri, final ImageView imageView)
    {
        // Binding the view before the cache lookup marks as stale any task still running for this
        // view's previous uri.
        imageTags.put(imageView, uri);
        Bitmap bitmap = cache.get(uri);

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            queueLoad(uri, imageView);
            imageView.setImageResource(0);
        }
    }

    class ImageSetter implements Runnable
    {
        Bitmap      bitmap;
        LoadRequest request;

        public ImageSetter(final Bitmap bitmap, final LoadRequest request)
        {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run()
        {
            // Checked again on the UI thread, because displayImage may have rebound the view while
            // this runnable waited on handler.
            if (isRequestStale(request))
            {
                return;
            }

            if (bitmap != null)
            {
                request.view.setImageBitmap(bitmap);
            }
            else
            {
                request.view.setImageResource(0);
            }
        }
    }

    class ImageLoadTask implements Runnable
    {
        LoadRequest request;

        ImageLoadTask(final LoadRequest request)
        {
            this.request = request;
        }

        @Override
        public void run()
        {
            try
            {
                // Skips the decode when the view was rebound while the task waited in the pool
                // queue.
                if (isRequestStale(request))
                {
                    return;
                }

                final Bitmap bitmap = loadBitmap(request.url);
                // Cached before the second staleness check, so a finished load still serves later
                // requests for the same uri after its view has moved on.
                cache.put(request.url, bitmap);

                if (isRequestStale(request))
                {
                    return;
                }

                final ImageSetter imageSetter = new ImageSetter(bitmap, request);
                handler.post(imageSetter);
            }
            catch (final Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private class LoadRequest
    {
        public String    url;
        public ImageView view;

        public LoadRequest(final String url, final ImageView imageView)
        {
            this.url = url;
            view = imageView;
        }
    }

    // True when the view has no uri or has since been bound to another uri.
    boolean isRequestStale(LoadRequest request)
    {
        String tag = imageTags.get(request.view);
        return tag == null || !tag.equals(request.url);
    }
}
