package com.dropbox.core.e.b;

import com.dropbox.core.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Dropbox SDK's file requests (DbxUserFilesRequests). Uploads write into the
 * account folder; an upload session collects its bytes in a file under java.io.tmpdir whose name is
 * the session id.
 */
public class FileRequests {

    private final File root;

    public FileRequests(File root) {
        this.root = root;
    }

    /** upload(path): the builder's a(aj) takes the mode, a(InputStream) uploads the stream. */
    public Upload a(String path) {
        return new Upload(path);
    }

    /** uploadSessionStart */
    public Uploader<t> a() throws IOException {
        final File part = File.createTempFile("dropbox-session-", ".part");
        return new Uploader<t>(part) {
            @Override
            t done() {
                return new t(part.getName(), part.length());
            }
        };
    }

    /** uploadSessionAppendV2 */
    public Uploader<Void> a(t cursor) throws z {
        z.LookupError error = lookup(cursor);
        if (error != null) {
            throw new z(error);
        }
        return new Uploader<Void>(part(cursor)) {
            @Override
            Void done() {
                return null;
            }
        };
    }

    /** uploadSessionFinish: the session's bytes become the file at the commit's path. */
    public Uploader<e> a(t cursor, final a_2 commit) throws w {
        z.LookupError error = lookup(cursor);
        if (error != null) {
            throw new w(error);
        }
        final File part = part(cursor);
        return new Uploader<e>(part) {
            @Override
            e done() throws IOException {
                File target = file(commit.path);
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (commit.clientModified != null) {
                    target.setLastModified(commit.clientModified.getTime());
                }
                return new e(commit.path, target.length());
            }
        };
    }

    private File file(String path) {
        root.mkdirs();
        return new File(root, path.substring(1));
    }

    private static File part(t cursor) {
        return new File(System.getProperty("java.io.tmpdir"), cursor.sessionId);
    }

    /** Null when the session exists and the cursor's offset is its length. */
    private static z.LookupError lookup(t cursor) {
        File part = part(cursor);
        if (!part.exists()) {
            return new z.LookupError(null);
        }
        return part.length() == cursor.offset ? null : new z.LookupError(part.length());
    }

    /** Appends the next n bytes of a stream to a file. */
    static void copy(InputStream in, long n, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target, true)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while (n > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, n))) != -1) {
                out.write(buffer, 0, len);
                n -= len;
            }
        }
    }

    /** Sends the next n bytes of a stream, then completes the request. */
    public abstract static class Uploader<R> {

        private final File target;

        Uploader(File target) {
            this.target = target;
        }

        public R a(InputStream in, long n) throws f, IOException {
            copy(in, n, target);
            return done();
        }

        abstract R done() throws IOException;
    }

    public class Upload {

        private final String path;

        Upload(String path) {
            this.path = path;
        }

        /** withMode */
        public Upload a(aj mode) {
            return this;
        }

        /** uploadAndFinish */
        public e a(InputStream in) throws f, IOException {
            File target = file(path);
            target.delete();
            copy(in, Long.MAX_VALUE, target);
            return new e(path, target.length());
        }
    }
}
