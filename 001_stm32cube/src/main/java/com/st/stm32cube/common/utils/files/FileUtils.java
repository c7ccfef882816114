package com.st.stm32cube.common.utils.files;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.MCUUtilsPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Utils to manipulate File.
 */
public class FileUtils
{

    private static class FilesFinderVisitor extends SimpleFileVisitor<Path>
    {

        private Set<File> fileSet = new HashSet<>();
        private String fileName;
        

        public FilesFinderVisitor(String fileName)
        {
            this.fileName = fileName;
        }

        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) throws IOException
        {
            // visitFile also gets entries that are not directories, such as links that are not
            // followed. isFile keeps only those that resolve to regular files. The name comparison
            // is exact and case-sensitive.
            if (filePath.toFile().getName().equals(fileName) && filePath.toFile().isFile())
            {
                fileSet.add(filePath.toFile());
            }
            return FileVisitResult.CONTINUE;
        }

        public Set<File> getFiles()
        {

            return fileSet;
        }
    }
    
    /**
     * remove filePath directory
     * 
     * @param filePath
     *            the file/directory to delete
     */
    public static void delete(Path filePath) throws IOException
    {
        if (filePath == null)
        {
            return;
        }
        // A missing path is a no-op. NOFOLLOW_LINKS treats a dangling symbolic link as existing,
        // so the walk still visits the link itself.
        if (!(Files.exists(filePath, LinkOption.NOFOLLOW_LINKS)))
        {
            return;
        }
        Files.walkFileTree(filePath, new SimpleFileVisitor<Path>() {

            // Runs after the directory's children were visited and deleted, so it is empty by
            // then. The boolean from delete() is not checked, so the walk goes on and the method
            // returns normally even if an entry stays.
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
            {

                dir.toFile().delete();
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
            {
                file.toFile().delete();
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Get the extension of a file.
     * 
     * @param filename
     *            the file name to retrieve the extension of, must not be {@code null}.
     * @return the extension of the file or an empty string if none exists.
     */
    public static String getExtension(String filename) {
        String extension = "";
        // Requiring index > 0 means a leading dot is not an extension: ".project" gives "",
        // "a.tar.gz" gives "gz", "name." gives "".
        int index = filename.lastIndexOf('.');
        if (index > 0)
        {
             extension = filename.substring(index+1);
        }
        return extension;
    }

    /**
     * Remove the extension from a filename
     * 
     * @param fileName
     *            the filename, must not be {@code null}
     * @return filename without the extension
     */
    public static String stripExtension(String fileName) {
        // Unlike getExtension, a leading dot counts here: ".project" gives "", "a.tar.gz" gives
        // "a.tar".
        if (fileName.contains(".")) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }
    
    /**
     * Extract the file name from full path.
     * 
     * @param filePath
     *            full path
     * @return file name
     */
    public static String getFileName(String filePath)
    {
        Path path = Paths.get(filePath);
        return path.getFileName().toString();
    }
    
    /**
     * Copy source file to destination file.<br>
     * Replaces any existing file at destination and keeps the source file attributes.
     */
    public static void copyFileTo(final File sourceFile, final File destinationFile) throws IOException
    {
        // A null argument, a missing source or a directory source copies nothing and raises
        // nothing.
        if (sourceFile == null || destinationFile == null)
        {
            return;
        }
        
        if ((!sourceFile.exists()) || sourceFile.isDirectory())
        {
            return;
        }
        
        // Make sure destination folder exists.
        destinationFile.getAbsoluteFile().getParentFile().mkdirs();
        
        // Proceed with copy.
        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
    
    /**
     * Find files matching the given name in the given directory and each of its sub-directories.
     *
     * @param directory
     *            Directory to scan, recursively.
     * @param pattern
     *            The Regex pattern used for the filename search (lowercase!)
     * @return List<String> of all the files with the name pattern in the directory directory and its sub-directories
     */
    public static List<String> findFilesRecursively(final File directory, final Pattern pattern)
    {
        final List<String> found = new ArrayList<>();
        if (directory.exists() && directory.isDirectory())
        {
            // A folder that cannot be listed adds nothing.
            Arrays.stream(Optional.ofNullable(directory.listFiles()).orElse(new File[0])).forEach(file -> {
                // The name is lowercased before a whole-name match, so the pattern must be
                // lowercase. A directory whose name matches is added itself and is not searched
                // inside.
                if (pattern.matcher(file.getName().toLowerCase()).matches())
                {
                    found.add(file.getAbsolutePath());
                }
                else if (file.isDirectory())
                {
                    found.addAll(findFilesRecursively(file, pattern));
                }
            });
        }
        return found;
    }
    
    /**
     * Find any specific file in an Eclipse container and the one of its sub-container.
     */ 
    public static IFile findFileRecursively(IContainer container, final String filename) throws CoreException
    {
        // Depth-first in members() order, with a sub-container searched before later siblings. The
        // first match is returned, or null if none.
        for (IResource r : container.members())
        {
            if (r instanceof IContainer)
            {
                final IFile f = findFileRecursively((IContainer) r, filename);

                if (f != null) return f;
            }
            else if (r instanceof IFile)
            {
                if (r.getName().equals(filename))
                {
                    return (IFile) r;
                }
            }
        }
        return null;
    }
    
    
    /**
     * Find any specific files in an Eclipse container and the one of its sub-container.
     */ 
    public static Set<IFile> findFilesRecursively(IContainer container, final String filename) throws CoreException
    {
        // Unlike findFileRecursively, this collects every match at every depth. An empty set means
        // none.
        Set<IFile> fileSet = new HashSet<>();
        for (IResource r : container.members())
        {
            if (r instanceof IContainer)
            {
                fileSet.addAll(findFilesRecursively((IContainer) r, filename));
            }
            else if (r instanceof IFile)
            {
                if (r.getName().equals(filename))
                {
                    fileSet.add((IFile) r);
                }
            }
        }
        
        return fileSet;
    } 
    
    /**
     * Find any specific file located in a parent directory and the one of its sub-container
     */
    public static Set<File> getFiles(final File parentDirectory, final String filename) throws IOException
    {
        // An invalid directory gives a new empty set instead of an exception from the walk.
        if (parentDirectory == null || !parentDirectory.exists() || !parentDirectory.isDirectory())
        {
            return new HashSet<>();
        }
        FilesFinderVisitor filesFinderVisitor = new FilesFinderVisitor(filename);
        Files.walkFileTree(parentDirectory.toPath(), filesFinderVisitor);
        return filesFinderVisitor.getFiles();
    }
    
    /**
     * Gets the MD5 hash of  file.<br>
     * Return null if the file is inaccessible (file doesn't exist, no read rights, ...).
     */
    public static String getFileMd5(final String filePath)
    {
        Path path = null;
        try
        {
             // A string that cannot form a path gives null, like an unreadable file.
             path = Paths.get(filePath);
        } catch (InvalidPathException e)
        {
           return null;
        }
        if (path == null || !path.toFile().canRead())
        {
            return null;
        }
        try
        {
            // The whole file is read into memory before hashing.
            final byte[] fileBytes = Files.readAllBytes(path);
            // An empty file yields null from getMd5, the same result as an unreadable file.
            return getMd5(fileBytes);
        }
        catch (IOException e)
        {
            return null;
        }
        
    }

    /**
     * Gets the MD5 hash of a non-null non-empty string. Returns <code>null</code> if <code>s</code> is null or empty.
     */
    public static String getStringMd5(final String s)
    {
        if (s == null || s.isEmpty())
        {
            return null;
        }
        // Fixed UTF-8 makes the hash independent of the platform's default charset.
        final byte[] sBytes = s.getBytes(StandardCharsets.UTF_8);
        return getMd5(sBytes);
    }

    private static String getMd5(final byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }
        try
        {
            final MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            final byte[] md5Hash = md5Digest.digest(bytes);
            // Uppercase hex, 32 characters for the 16-byte digest.
            return DatatypeConverter.printHexBinary(md5Hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            MCULoggerPlugin.logException(MCUUtilsPlugin.getUniqueIdentifier(), e);
            return null;
        }
    }
}
