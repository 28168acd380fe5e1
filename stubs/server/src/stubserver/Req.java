// Part of the stand-in replacement server for the app's backend, which can't be had.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed request: path, query and form parameters (url-encoded or multipart) and uploaded
 * files. xUtils sends POST bodies as application/x-www-form-urlencoded, or multipart/form-data
 * when a File is attached; query parameters are merged in front of body parameters.
 */
final class Req {

    /** A file part of a multipart body. */
    static final class Upload {
        final String name;
        final String filename;
        final String type;
        final byte[] data;

        Upload(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    final String method;
    /** Path without leading slash and with repeated slashes collapsed, e.g. "app/api/appLogin". */
    final String path;
    /** "http://host:port/" as the client addressed this server. */
    final String host;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();

    private Req(String method, String path, String host) {
        this.method = method;
        this.path = path;
        this.host = host;
    }

    static Req parse(HttpExchange ex, String fallbackHost) throws IOException {
        // The raw request target: a path like "//app/h5/x" (the app's double slashes) would be
        // read as an authority by URI.getPath().
        String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, StandardCharsets.UTF_8).trim();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(ex.getRequestMethod(), path,
                hostHeader == null ? fallbackHost : "http://" + hostHeader + "/");
        r.addEncoded(q < 0 ? null : target.substring(q + 1));
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            r.addMultipart(body, boundary(type));
        } else if (body.length > 0) {
            r.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** First value of a parameter, or null. */
    String p(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** First value of a parameter, or def when it is missing or empty. */
    String p(String name, String def) {
        String v = p(name);
        return v == null || v.isEmpty() ? def : v;
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(p(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Upload file(String name) {
        for (Upload u : files) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    List<Upload> files(String name) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : files) {
            if (u.name.equals(name)) {
                out.add(u);
            }
        }
        return out;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart body without boundary");
    }

    /** Splits a multipart body on its boundary; parts with a filename become uploads. */
    private void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
                addPart(headers, data);
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String filename = null;
        String type = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (filename != null) {
            files.add(new Upload(name, filename, type, data));
        } else {
            add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(attr + "=")) {
                String v = part.substring(attr.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        return i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n' ? i + 2 : i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
