/*
 * Wraps a File and derives names and paths from it by string work on the absolute path, splitting
 * at the last "/" and the last ".". A fixed prefix string marks file names. addFileNamePrefix and
 * changeFileExtension replace the wrapped File, while getAbsolutePathWithPrefix and
 * getUniqueFileName only build new paths. getUniqueFileName uses trailingNumber to read a number
 * at the end of the name and counts it up until no file exists at the resulting path.
 */
package com.briderio.addremovewatermark.model;

import java.io.File;

public class ExtendedFile {
    private File extended_file;
    /**
     * Put in front of file names; the getters and getUniqueFileName remove it with replace, so it
     * is stripped wherever it appears in the name.
     */
    private String filePrefix = "com.briderio.addremovewatermark_";

    public ExtendedFile(String filePath) {
        this.extended_file = new File(filePath);
    }

    private String getFileExtension(String absolutePath) {
        int i = absolutePath.lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return absolutePath.substring(i + 1);
    }

    /**
     * Reads up to nine trailing digits as a number: "clip12" gives 12 and "clip007" gives 7. A
     * string not ending in a digit gives Integer.MIN_VALUE, and an empty string gives 0.
     */
    private Integer trailingNumber(String str) {
        int i = str.length();
        if (i > 0) {
            if (Character.isDigit(str.charAt(i - 1))) {
                while (i > 0) {
                    // Stops once nine digits have been taken, which keeps the value within int
                    // range.
                    if (Character.isDigit(str.charAt(i - 1)) && str.substring(i).length() < 9) {
                        i--;
                    } else {
                        return Integer.valueOf(str.substring(i));
                    }
                }
                // Reached when the whole string is digits.
                return Integer.valueOf(str.substring(i));
            }
            return Integer.MIN_VALUE;
        }
        return 0;
    }

    public void addFileNamePrefix() {
        // The check looks at the whole absolute path, and a path that already contains the prefix
        // is left as it is.
        if (!extended_file.getAbsolutePath().contains(filePrefix))
            extended_file = new File(getParentDirectoryAbsolutePath(), filePrefix + getFileName());
    }

    public void changeFileExtension(String newExtension) {
        // Replaces only the text after the last dot of the name; a name without a dot gains one.
        extended_file = new File(getParentDirectoryAbsolutePath(), getFilenameWithoutExtension() + "." + newExtension);
    }

    public boolean exists() {
        return extended_file.exists();
    }

    public File getAbsolutePathWithPrefix() {
        File prefixedFile = null;
        if (getFileName().contains(filePrefix))
            prefixedFile = new File(getParentDirectoryAbsolutePath(), getFileName());
        else
            prefixedFile = new File(getParentDirectoryAbsolutePath(), filePrefix + getFileName());
        return prefixedFile;
    }

    public File getFile() {
        return extended_file;
    }

    public String getFileExtension() {
        int i = extended_file.getName().lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return extended_file.getName().substring(i + 1);
    }

    public String getFileName() {
        // Everything after the last "/"; with no slash, lastIndexOf returns -1 and the whole path
        // is kept.
        return extended_file.getAbsolutePath().substring(extended_file.getAbsolutePath().lastIndexOf("/") + 1);
    }

    public String getFilenameWithoutExtension() {
        String filename = getFileName();
        int i = filename.lastIndexOf(".");
        if (i == -1) {
            return filename;
        }
        return filename.substring(0, i);
    }

    public String getFilenameWithoutExtensionAndSuffix() {
        String filename = getFileName();
        int i = filename.lastIndexOf(".");
        if (i == -1) {
            return filename.replace(filePrefix, "");
        }
        return filename.substring(0, i).replace(filePrefix, "");
    }

    public String getParentDirectory() {
        return getParentDirectoryAbsolutePath().substring(getParentDirectoryAbsolutePath().lastIndexOf("/") + 1);
    }

    public String getParentDirectoryAbsolutePath() {
        return extended_file.getAbsolutePath().substring(0, extended_file.getAbsolutePath().lastIndexOf("/"));
    }

    /**
     * Builds a prefixed path in parentDir that no existing file uses. A trailing number counts up
     * until a free name is found. For example, "clip12.mp4" tries "clip13.mp4", then "clip14.mp4".
     * Without a trailing number, 1 is appended: "clip.mp4" tries "clip1.mp4", then "clip2.mp4".
     */
    public String getUniqueFileName(String parentDir) {
        // The extension is read from the path after the prefix has been removed.
        String extension = getFileExtension(new File(parentDir, getFileName()).getAbsolutePath().replace(filePrefix, ""));
        String baseName = extension.length() > 0 ? getFilenameWithoutExtension().replace(filePrefix, "") : getFileName().replace(filePrefix, "");
        Integer counter = trailingNumber(baseName);
        String uniquePath;
        do {
            Integer nextCounter;
            int i;
            if (counter != Integer.MIN_VALUE) {
                nextCounter = counter + 1;
                // Drops as many characters as the counter has digits, so "clip007" with counter 7
                // gives stem "clip00" and then "clip008".
                String stem = baseName.substring(0, baseName.length() - String.valueOf(counter).length());
                baseName = stem + nextCounter;
                i = nextCounter;
            } else {
                baseName = baseName + "1";
                i = 1;
            }
            uniquePath = String.format("%s%s.%s", filePrefix, baseName, extension);
            // Without an extension, no trailing dot is written.
            if (extension.length() <= 0) {
                uniquePath = String.format("%s%s", filePrefix, baseName);
            }
            uniquePath = new File(parentDir, uniquePath).getAbsolutePath();
            // Keeps the number just used so the next pass strips its digits; a name that had no
            // number moves to the counting branch on the next pass.
            counter = i;
        } while (new File(uniquePath).exists());
        return uniquePath;
    }
}
