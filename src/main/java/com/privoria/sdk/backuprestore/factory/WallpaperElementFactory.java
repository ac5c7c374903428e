/*
 * Backs up the home-screen wallpaper as one PNG file and restores it by setting that file as the
 * wallpaper. readWallpaper takes the image from the wallpaper file on Android N and later, or from
 * the wallpaper drawable before that, drawing non-bitmap drawables onto a new bitmap.
 * createElementsFromSystem stores the image in the wallpaper field and returns one element or
 * none. saveInFile compresses that stored image, so it must follow createElementsFromSystem on the
 * same singleton. A restore lists the single file and passes its stream to WallpaperManager.
 */
package com.privoria.sdk.backuprestore.factory;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MediaElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * The phone's wallpaper, kept as a PNG image.
 */
public class WallpaperElementFactory extends FileElementFactory {
    private static WallpaperElementFactory instance;

    /**
     * The wallpaper read last, written by the next saveInFile.
     */
    private Bitmap wallpaper;

    private WallpaperElementFactory() {
        super(0.5, 0.5);
    }

    public static synchronized WallpaperElementFactory getInstance() {
        if (instance == null) {
            instance = new WallpaperElementFactory();
        }
        return instance;
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) {
        CategoryQuery categoryQuery = new CategoryQuery();
        Bitmap bitmap = readWallpaper(context);
        if (bitmap != null) {
            categoryQuery.count = 1;
            // The size is the bitmap's in-memory byte count, row bytes times height; a 1080 x 1920
            // ARGB_8888 image gives 8,294,400. The PNG written later is usually smaller.
            categoryQuery.size = (long) bitmap.getByteCount();
            categoryQuery.biggestElementSize = categoryQuery.size;
        }
        return categoryQuery;
    }

    private static Bitmap readWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // From N on, the stored image file is read instead of the drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The image file of the home screen's wallpaper; none for a live wallpaper.
            ParcelFileDescriptor file = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            if (file == null) {
                return null;
            }
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A read failure counts as no wallpaper.
                return null;
            }
        }
        Drawable drawable = wallpaperManager.getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable hands back its own bitmap, with no copy made.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size, at least 1 x 1, because intrinsic
        // sizes are -1 when unknown.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) {
        List<Element> elements = new ArrayList<>();
        wallpaper = readWallpaper(context);
        if (wallpaper != null) {
            // The element gets no name here; saveInFile later fills in its real path.
            elements.add(new MediaElement(null, CategoryType.WALLPAPER));
        }
        return elements;
    }

    @Override
    public void saveInFile(List<Element> elements, Context context, File file, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        if (elements.isEmpty()) {
            // No wallpaper was found, so no file is written and nothing is reported.
            return;
        }
        // Here file is the PNG path itself, not a folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new ElementFactoryException(e);
        }
        ((MediaElement) elements.get(0)).setRealPath(file.getPath());
        // Progress is reported once the image is on disk.
        onElementsSaved(elements, eventListener, paused, lock, resumeCondition);
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) {
        List<Element> elements = new ArrayList<>();
        // Only an existing regular file yields the single element, and the filter is not applied.
        if (file.isFile()) {
            MediaElement element = new MediaElement(file.getName(), CategoryType.WALLPAPER);
            element.setRealPath(file.getPath());
            elements.add(element);
        }
        return elements;
    }

    @Override
    protected boolean insert(Context context, Element element) {
        try (InputStream in = new FileInputStream(((MediaElement) element).getRealPath())) {
            // setStream decodes the stream and sets it as the wallpaper. An IOException from it,
            // or from opening the file, gives false.
            WallpaperManager.getInstance(context).setStream(in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
