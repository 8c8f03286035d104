package polis.app.callrecorder.pro.cloud.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the Dropbox server, which cannot be had here: the Dropbox SDK's requests are
 * answered in this process, and the account is a local folder, where "/name" is the file name.
 * Uploads and upload sessions (start, append, finish, with their offset errors) really write
 * there; a session collects its bytes in a file under java.io.tmpdir whose name is the session id.
 */
public class DropboxServer extends HttpRequestor {

    private static final JsonFactory JSON = new JsonFactory();

    private final File root;

    public DropboxServer(File root) {
        this.root = root;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return answer(404, null);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return startPost(url, headers);
    }

    @Override
    public Uploader startPost(final String url, Iterable<Header> headers) throws IOException {
        String arg = "{}";
        for (Header header : headers) {
            if (header.getKey().equals("Dropbox-API-Arg")) {
                arg = header.getValue();
            }
        }
        final Map<String, Object> args = read(JSON.createParser(arg));
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return handle(url.substring(url.indexOf("/2/files/") + "/2/files/".length()), args, body);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Response handle(String route, Map<String, Object> args, ByteArrayOutputStream body) throws IOException {
        if (route.equals("upload")) {
            // Any existing file is overwritten and the mode and client_modified arguments are
            // ignored, unlike Dropbox, whose default add mode reports a conflict instead.
            File target = file((String) args.get("path"));
            write(body, target, false);
            return answer(200, metadata(target));
        }
        if (route.equals("upload_session/start")) {
            File part = File.createTempFile("dropbox-session-", ".part");
            write(body, part, false);
            return answer(200, json(g -> g.writeStringField("session_id", part.getName())));
        }
        Map<String, Object> cursor = (Map<String, Object>) args.get("cursor");
        File part = new File(System.getProperty("java.io.tmpdir"), (String) cursor.get("session_id"));
        long offset = (Long) cursor.get("offset");
        if (!part.exists() || part.length() != offset) {
            String lookup = json(g -> {
                g.writeStringField(".tag", part.exists() ? "incorrect_offset" : "not_found");
                if (part.exists()) {
                    g.writeNumberField("correct_offset", part.length());
                }
            });
            String error = route.equals("upload_session/finish")
                    ? "{\".tag\": \"lookup_failed\", \"lookup_failed\": " + lookup + "}" : lookup;
            // error_summary here is the route name, not the tag path that Dropbox puts there.
            return answer(409, "{\"error_summary\": \"" + route + "\", \"error\": " + error + "}");
        }
        write(body, part, true);
        if (route.equals("upload_session/append_v2")) {
            return answer(200, "null");
        }
        Map<String, Object> commit = (Map<String, Object>) args.get("commit");
        File target = file((String) commit.get("path"));
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (commit.get("client_modified") != null) {
            try {
                target.setLastModified(utc().parse((String) commit.get("client_modified")).getTime());
            } catch (java.text.ParseException ex) {
                return answer(400, "bad client_modified");
            }
        }
        return answer(200, metadata(target));
    }

    private File file(String path) {
        root.mkdirs();
        // Folders named in the path are not created here, so a nested path fails, unlike Dropbox,
        // which creates parent folders on upload.
        return new File(root, path.substring(1));
    }

    private static void write(ByteArrayOutputStream body, File target, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(target, append)) {
            body.writeTo(out);
        }
    }

    /** The file's metadata as the server describes an uploaded file. */
    private static String metadata(final File file) throws IOException {
        // path_lower and path_display hold only the name, rev and id are built from the file's
        // time and name rather than Dropbox's own values, and no content_hash is given.
        return json(g -> {
            String modified = utc().format(new Date(file.lastModified()));
            g.writeStringField(".tag", "file");
            g.writeStringField("name", file.getName());
            g.writeStringField("id", "id:" + file.getName());
            g.writeStringField("client_modified", modified);
            g.writeStringField("server_modified", modified);
            g.writeStringField("rev", String.format("%016x", file.lastModified()));
            g.writeNumberField("size", file.length());
            g.writeStringField("path_lower", "/" + file.getName().toLowerCase());
            g.writeStringField("path_display", "/" + file.getName());
        });
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private interface Fields {
        void write(JsonGenerator g) throws IOException;
    }

    private static String json(Fields fields) throws IOException {
        StringWriter out = new StringWriter();
        try (JsonGenerator g = JSON.createGenerator(out)) {
            g.writeStartObject();
            fields.write(g);
            g.writeEndObject();
        }
        return out.toString();
    }

    /** A JSON object whose values are strings, numbers, booleans or objects. */
    private static Map<String, Object> read(JsonParser p) throws IOException {
        Map<String, Object> object = new HashMap<String, Object>();
        if (p.getCurrentToken() == null) {
            p.nextToken();
        }
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String name = p.getCurrentName();
            JsonToken value = p.nextToken();
            if (value == JsonToken.START_OBJECT) {
                object.put(name, read(p));
            } else if (value == JsonToken.VALUE_NUMBER_INT) {
                object.put(name, p.getLongValue());
            } else {
                object.put(name, p.getText());
            }
        }
        return object;
    }

    private static Response answer(int status, String body) {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // No response headers are sent, while Dropbox sends at least a Content-Type.
        return new Response(status, new ByteArrayInputStream(bytes), Collections.<String, java.util.List<String>>emptyMap());
    }
}
