/*
 * Stand-in for the xUtils 2 class RequestParams, written for this app (the library is not served
 * by any registry). Holds POST body fields: only strings give a UTF-8 urlencoded form, any file
 * gives multipart/form-data with the string fields and the file parts. httpmime is not on the
 * class path, so the multipart body is built here in memory.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private final List<String[]> fields = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[] {name, file});
    }

    /** The request body; used by HttpUtils.send. */
    public HttpEntity getEntity() throws IOException {
        ByteArrayEntity entity;
        if (files.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (String[] field : fields) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(urlEncode(field[0])).append('=').append(urlEncode(field[1]));
            }
            entity = new ByteArrayEntity(form.toString().getBytes(StandardCharsets.UTF_8));
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        } else {
            String boundary = "----------" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String[] field : fields) {
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + quote(field[0]) + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (field[1] == null ? "" : field[1]) + "\r\n");
            }
            for (Object[] part : files) {
                File file = (File) part[1];
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + quote((String) part[0])
                        + "\"; filename=\"" + quote(file.getName()) + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");
            entity = new ByteArrayEntity(body.toByteArray());
            entity.setContentType("multipart/form-data; boundary=" + boundary);
        }
        return entity;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Names go into a quoted header value, as browsers send them.
    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
