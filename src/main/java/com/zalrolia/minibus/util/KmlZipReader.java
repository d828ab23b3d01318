/*
 * Reads a ZIP archive from a stream and unpacks its entries into a temporary directory on disk,
 * handing back a file stream for KML entries. The constructor wraps the source in a ZipInputStream
 * and moves to the first entry. openKmlStream then extracts entries in archive order up to the
 * first name ending in .kml, extracts that one too and opens it from disk. currentEntry,
 * zipStream, tempDir and extractedFiles are shared across calls, so each call resumes where the
 * last one stopped. Each entry is read fully into a growing buffer and written to its file under a
 * file lock.
 */
package com.zalrolia.minibus.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KmlZipReader {
    protected ZipEntry currentEntry;
    protected ZipInputStream zipStream;
    /**
     * Maps each extracted entry name, exactly as stored in the archive, to its file on disk;
     * openKmlStream finds the KML file here by name.
     */
    protected Map extractedFiles;
    protected File tempDir;

    public KmlZipReader(InputStream source) throws IOException
    {
        this.zipStream = new ZipInputStream(source);
        this.extractedFiles = new HashMap();
        // Sets currentEntry to the first entry, or to null for an archive with no entries.
        this.advanceEntry();
    }

    protected void advanceEntry() throws IOException
    {
        ZipEntry nextEntry = this.zipStream.getNextEntry();
        // The stream is closed only at the end of an archive that had at least one entry. For an
        // empty archive currentEntry is still null here, so this close does not run.
        if (nextEntry == null && this.currentEntry != null)
        {
            // close ZipInputStream if it has been previously used
            this.zipStream.close();
        }
        this.currentEntry = nextEntry;
    }

    // Extracts entries up to and including the next .kml entry and opens that one
    public synchronized InputStream openKmlStream() throws IOException
    {
        InputStream inputStream = null; // default return value
        // Each extractCurrentEntry call advances currentEntry, so the loop stops at the first KML
        // entry or at the archive's end. It returns null when no KML entry remains.
        while (this.currentEntry != null)
        {
            // The match ignores case, so doc.kml and DOC.KML both count; every non-KML entry
            // passed on the way is still written to disk.
            if (this.currentEntry.getName().toLowerCase().endsWith(".kml")) {
                // create file input stream for currentEntry
                String currentName = this.currentEntry.getName();
                this.extractCurrentEntry();
                File extractedFile = (File) this.extractedFiles.get(currentName);
                if (extractedFile != null) {
                    // The caller gets a stream over the extracted copy on disk. By now the ZIP
                    // stream has already moved to the entry after the KML.
                    inputStream = new FileInputStream(extractedFile);
                }
                break;
            }
            else {
                this.extractCurrentEntry();
            }
        }
        return inputStream;


    }
    protected void extractCurrentEntry() throws IOException
    {
        if (this.currentEntry != null)
        {
            // Directory entries are skipped without creating anything; their directories are made
            // when a file inside them is written.
            if (this.currentEntry.isDirectory()) {
                advanceEntry();
            }
            else
            {
                // Create a temporary directory if one does not already exist
                if (this.tempDir == null)
                    this.tempDir = File.createTempFile("temp", Long.toString(System.nanoTime()));
                // createTempFile makes an empty file with a unique name, and delete plus mkdir
                // turn that name into a directory. Once the directory holds files, both delete and
                // mkdir return false on later calls and it stays as it is.
                if (this.tempDir != null) {
                    this.tempDir.delete();
                    this.tempDir.mkdir();

                    // get the file name
                    String fileName = this.tempDir + File.separator + this.currentEntry.getName();
                    // Canonical paths resolve .. segments, so an entry named ../x lands outside
                    // tempDir, fails this prefix test and stops extraction with an IOException.
                    String basePath = this.tempDir.getCanonicalPath() + File.separator;
                    if (!new File(fileName).getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Zip entry is outside of the target directory: "
                                + this.currentEntry.getName());
                    }

                    // Create any necessary directories along the file path, parentDir isn't
                    // necessarily tempDir.
                    createParentDirs(fileName);

                    // Extract the file
                    File file = new File(fileName);
                    // Marks the extracted file for removal when the virtual machine exits
                    // normally.
                    file.deleteOnExit();
                    // The channel over zipStream reads only up to the end of the current entry, so
                    // the buffer holds exactly that entry's bytes.
                    writeToFile(toByteBuffer(this.zipStream, false), file, true);
                    // Keyed by the raw entry name, so a name that repeats in the archive replaces
                    // the earlier mapping.
                    this.extractedFiles.put(this.currentEntry.getName(), file);

                    advanceEntry();
                }
            }
        }
    }

    private static boolean createParentDirs(String fileName) {
        boolean success = true;
        String separator = File.separator;
        if (separator.equals("/"))
        {
            separator = "";
        }
        else if (separator.equals("\\"))
        {
            separator = "\\\\";
        }
        // The character class always holds a slash, plus a backslash on systems that use one, so
        // either separator splits the path. For example, /tmp/t1/a/b.kml splits into an empty
        // string, tmp, t1, a and b.kml.
        String[] path = fileName.split("[/" + separator + "]");
        if (path.length > 1)
        {
            StringBuilder sb = new StringBuilder();
            // Every segment but the last (the file name) is joined back with a leading separator,
            // and empty segments are dropped, which gives /tmp/t1/a for the example above.
            for (int i = 0; i < path.length - 1; i++)
            {
                if (path[i].length() != 0)
                {
                    sb.append(File.separator);
                    sb.append(path[i]);
                }
            }
            // mkdirs also returns false when the directory already exists, so false does not
            // always mean failure.
            success = new File(sb.toString()).mkdirs();
        }
        return success;
    }

    /**
     * 2 to the 16th, that is 65536 bytes: both the starting buffer size and the amount added each
     * time the buffer grows.
     */
    static final int DEFAULT_BUFFER_SIZE = (int) Math.round(Math.pow(2, 16));


    private static ByteBuffer toByteBuffer(InputStream stream, boolean enableDirectBuffer)
            throws IOException {
        return readAllBytes(Channels.newChannel(stream), enableDirectBuffer);
    }

    private static ByteBuffer readAllBytes(ReadableByteChannel channel, boolean enableDirectBuffer)
            throws IOException {
        int expandSize = DEFAULT_BUFFER_SIZE;
        ByteBuffer byteBuffer = allocateBuffer(expandSize, enableDirectBuffer);
        // read is -1 at the end of the stream; a read of 0 simply loops again.
        for (int read = 0; read >= 0;) {
            read = channel.read(byteBuffer);
            // When the buffer fills, a new one 65536 bytes larger receives the old contents. For
            // example, a 100000-byte entry fills 65536 bytes, grows to 131072, takes the remaining
            // 34464 and then ends.
            if (read > 0 && !byteBuffer.hasRemaining()) {
                ByteBuffer expandedBuffer;
                if (enableDirectBuffer) {
                    expandedBuffer = ByteBuffer.allocateDirect(byteBuffer.limit() + expandSize);
                } else {
                    expandedBuffer = ByteBuffer.allocate(byteBuffer.limit() + expandSize);
                }
                // A full buffer has its limit equal to its capacity, so rewinding it copies every
                // byte read so far.
                expandedBuffer.put((ByteBuffer) byteBuffer.rewind());
                byteBuffer = expandedBuffer;
            }
        }
        if (byteBuffer != null) {
            // Flip sets the limit to the number of bytes read and the position to 0, so writers
            // see only the data.
            byteBuffer.flip();
        }
        return byteBuffer;
    }

    // Writes the buffer under a file lock; returns false if the lock could not be taken.
    // A partly written file is deleted when writing fails.
    private static boolean writeToFile(
            final ByteBuffer byteBuffer, final File destinationFile, final boolean forceSync)
            throws IOException {
        boolean success = false;
        int writtenByteCount = 0;
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        try {
            fileOutputStream = new FileOutputStream(destinationFile);
            fileChannel = fileOutputStream.getChannel();
            // tryLock returns null when another program holds an overlapping lock; in that case
            // nothing is written and false is returned.
            if (fileChannel.tryLock() != null) {
                // Writes from the first byte even if the buffer's position was moved earlier.
                byteBuffer.rewind();
                while (byteBuffer.hasRemaining()) {
                    writtenByteCount += fileChannel.write(byteBuffer);
                }
                if (forceSync) {
                    // Forces both contents and metadata out to the storage device before
                    // returning.
                    fileChannel.force(true);
                }
                fileOutputStream.flush();
                success = true;
            }
        } catch (final ClosedByInterruptException exception) {
            // Deletes the file only if something reached it, then rethrows so the caller still
            // sees the failure.
            if (writtenByteCount > 0) {
                destinationFile.delete();
            }
            throw exception;
        } catch (final IOException ex) {
            if (writtenByteCount > 0) {
                destinationFile.delete();
            }
            throw ex;
        } finally {
            // Closing the channel releases the lock. Errors from closing are ignored, so they
            // cannot replace an exception thrown from the try block.
            closeQuietly(fileChannel, destinationFile.getPath());
            closeQuietly(fileOutputStream, destinationFile.getPath());
        }
        return success;
    }

    private static void closeQuietly(Object closeable, String filePath) {
        try {
            if (closeable != null)
                if (closeable instanceof Closeable)
                    ((Closeable) closeable).close();
        } catch (IOException ioe) {
        }
    }

    private static ByteBuffer allocateBuffer(int memorySize, boolean enableDirectBuffer) {
        return enableDirectBuffer ? allocateDirectBuffer(memorySize) : ByteBuffer.allocate(memorySize);
    }

    private static ByteBuffer allocateDirectBuffer(int memorySize) {
        // Direct buffers get the native byte order, while heap buffers keep the default big-endian
        // order.
        return ByteBuffer.allocateDirect(memorySize).order(ByteOrder.nativeOrder());
    }
}
