/*
 * Maps font display names to Typeface objects, loading each from the app's assets fonts folder or,
 * for names starting with "|", from a file in the app's fonts directory. A name-to-file map is
 * built lazily by initFonts on the first call to getTypeface or getFontNames, and it backs both
 * lookups. getTypeface caches each Typeface it creates. Both entry points lock on fontCache, so
 * the map is built and read under one lock.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.briderio.addremovewatermark.WATERMARKManagerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FontProvider
{
    /**
     * Keys are display names. Values are asset file names for built-in fonts and absolute paths
     * for external ones, whose keys carry a leading "|".
     */
    private static Map<String, String> fontFileNames = null;
    /**
     * A list of the map's keys in HashMap iteration order, not sorted.
     */
    private static List<String> fontNames = null;
    /**
     * Also serves as the lock for all font state; a name that failed to load is never stored, so
     * later calls try it again.
     */
    private static final Hashtable<String,Typeface> fontCache = new Hashtable<>();

    public static Typeface getTypeface(String fontName)
    {
        synchronized (fontCache)
        {
            final Context context = WATERMARKManagerApplication.getInstance();

            if (fontFileNames == null)
            {
                initFonts();
            }

            // Once stored, a Typeface is reused, so each font file is read only on the first
            // request for its name.
            if (!fontCache.containsKey(fontName))
            {
                try
                {
                    // "|" marks external fonts, whose map value is already a full path; built-in
                    // names get the "fonts/" asset prefix instead.
                    if (fontName.startsWith("|"))
                    {
                        // external font
                        fontCache.put(fontName, Typeface.createFromFile(fontFileNames.get(fontName)));
                    }
                    else
                    {
                        // built in font
                        fontCache.put(fontName, Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileNames.get(fontName)));
                    }
                }
                catch (Exception e)
                {
                    // A load failure is logged and returns null, so callers must handle a null
                    // Typeface.
                    Log.e("FontProvider", "Could not get typeface " + fontName + "' because " + e.getMessage());
                    return null;
                }
            }
            return fontCache.get(fontName);
        }
    }

    /**
     * Must match a key in the built-in map for getTypeface to find it; "Helvetica" is one.
     */
    public static String getDefaultFontName()
    {
        return "Helvetica";
    }

    /**
     * Returns the shared list itself, which holds both built-in and external names, the external
     * ones with their "|" prefix.
     */
    public static List<String> getFontNames()
    {
        // Same lock as getTypeface, so setup never replaces the name map while a lookup uses it.
        synchronized (fontCache)
        {
            if (fontNames == null)
            {
                initFonts();
            }
        }

        return fontNames;
    }

    /**
     * Replaces the name map and the name list with fresh ones; both callers invoke it only while
     * holding the fontCache lock.
     */
    private static void initFonts()
    {
        fontFileNames = new HashMap<>();

        fontFileNames.put("Ansley Display Outline", "AnsleyDisplayOutline.ttf");
        fontFileNames.put("Ansley Display Regular", "AnsleyDisplayRegular.ttf");
        fontFileNames.put("Ancient Paper", "ancientPaper.ttf");
        fontFileNames.put("Arabella", "arabella.ttf");
        fontFileNames.put("Arial", "Arial.ttf");
        fontFileNames.put("Aka Dora", "akaDora.ttf");
        fontFileNames.put("BlackOut2AM", "Blackout2am.ttf");
        fontFileNames.put("Cartoon", "cartoon.ttf");
        fontFileNames.put("CaviarDreams", "CaviarDreams.ttf");
        fontFileNames.put("Danielbd", "danielbd.ttf");
        fontFileNames.put("Dr phd", "drphd.ttf");
        fontFileNames.put("Elegant", "elegant.ttf");
        fontFileNames.put("Eutemia", "Eutemia.ttf");
        fontFileNames.put("Fancy", "fancy.ttf");
        fontFileNames.put("Fantasy", "fantasy.ttf");
        fontFileNames.put("Ford script", "fordscript.ttf");
        fontFileNames.put("Gemelli", "gemelli.ttf");
        fontFileNames.put("GREENPIL", "GREENPIL.ttf");
        fontFileNames.put("Grinched", "Grinched.ttf");
        fontFileNames.put("Helvetica", "Helvetica.ttf");
        fontFileNames.put("Learning", "learning.ttf");
        fontFileNames.put("Libertango", "Libertango.ttf");
        fontFileNames.put("Lulo Clean", "LuloClean.ttf");
        fontFileNames.put("Manteka", "Manteka.ttf");
        fontFileNames.put("Metal Macabre", "MetalMacabre.ttf");
        fontFileNames.put("Mrbedfort Regular", "mrbedfortregular.ttf");
        fontFileNames.put("Nobile Bold", "NobileBold.ttf");
        fontFileNames.put("Nobile Italic", "NobileItalic.ttf");
        fontFileNames.put("Nobile Regular", "NobileRegular.ttf");
        fontFileNames.put("Original", "original.ttf");
        fontFileNames.put("Original Shadow", "originalshadow.ttf");
        fontFileNames.put("Out Of Ink", "outofink.ttf");
        fontFileNames.put("Papercut", "papercut.ttf");
        fontFileNames.put("Parry Hotter", "ParryHotter.ttf");
        fontFileNames.put("Portmanteau Regular", "PortmanteauRegular.ttf");
        fontFileNames.put("Powdeworks Normal", "powdeworksnormal.ttf");
        fontFileNames.put("Quantfh", "quantfh.ttf");
        fontFileNames.put("Roman Nf", "romannf.ttf");
        fontFileNames.put("Rougescript Regular", "rougescriptregular.ttf");
        fontFileNames.put("Scriptin", "SCRIPTIN.ttf");
        fontFileNames.put("Space", "space.ttf");
        fontFileNames.put("The Godfather v2", "TheGodfather_v2.ttf");
        fontFileNames.put("Waltograph", "waltograph42.ttf");

        WATERMARKManagerApplication context = WATERMARKManagerApplication.getInstance();

        // external located fonts
        File externalFiles = new File(AppUtilities.getFontsDirectory(context));
        // A missing or empty fonts directory leaves only the built-in entries.
        if (externalFiles.isDirectory())
        {
            File[] files = externalFiles.listFiles();
            if (files != null && files.length > 0)
            {
                for (File fontFile : files)
                {
                    // Every file in the directory is added, whatever its extension; for example,
                    // "My_Script.ttf" is listed as "|My Script" and maps to its absolute path.
                    fontFileNames.put("|" + fontFile.getName().replace("_", " ").replace(".ttf", ""), fontFile.getAbsolutePath());
                }
            }
        }

        // Build an array list of all the fonts
        fontNames = new ArrayList<>(fontFileNames.keySet());
    }
}
