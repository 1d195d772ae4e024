package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Image uploads of the replacement server (stubs/server): a multipart POST to /upload?sessionId=&token=&sign=
 * with transferFlag (0 avatar, 1 cover, others: pictures) as a header (HttpUpload's way) or form field, and image parts. Each image is
 * stored and served back under /img/. The result code travels in the "ret" header; avatar and cover urls
 * in the faceUrl / coverUrl headers; the body is {"data": [{"pictureFileUrl": url}, ...]} for pictures and
 * {"data": {"awardCoin":0,"experience":0}} otherwise, encrypted when the session's requests are.
 */
class Upload {

    static final int TYPE_FACE = 0;
    static final int TYPE_COVER = 1;

    static void handle(StubServer server, HttpExchange ex) throws IOException {
        State state = server.state;
        String query = ex.getRequestURI().getRawQuery();
        String sid = query == null ? null : StubServer.param(query, "sessionId");
        String token = query == null ? null : StubServer.param(query, "token");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<String, String>();
        List<byte[]> files = new ArrayList<byte[]>();
        if (type != null && type.contains("boundary=")) {
            parse(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
        }
        int ret = 0;
        String headerUrl = null;
        JsonObject out = new JsonObject();
        boolean encrypted;
        synchronized (state) {
            JsonObject user = state.userForSession(sid);
            encrypted = sid != null && Boolean.TRUE.equals(state.encryptedSessions.get(sid));
            if (user == null || token == null || !token.equals(state.uploadTokens.remove(sid))) {
                ret = -1;
            } else if (files.isEmpty()) {
                ret = -4;
            } else {
                String flagText = ex.getRequestHeaders().getFirst("transferFlag");
                int flag = Integer.parseInt(flagText != null ? flagText.trim() : fields.containsKey("transferFlag") ? fields.get("transferFlag").trim() : "4");
                JsonArray urls = new JsonArray();
                for (byte[] f : files) {
                    String name = "upload-" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    state.images.put(name, f);
                    JsonObject u = new JsonObject();
                    u.addProperty("pictureFileUrl", state.imageUrl(name));
                    urls.add(u);
                    headerUrl = state.imageUrl(name);
                    if (flag == TYPE_FACE) {
                        user.addProperty("facePicUrl", name);
                    } else if (flag == TYPE_COVER) {
                        user.addProperty("coverPicUrl", name);
                    }
                }
                if (flag == TYPE_FACE || flag == TYPE_COVER) {
                    JsonObject award = new JsonObject();
                    award.addProperty("awardCoin", 0);
                    award.addProperty("experience", 0);
                    out.add("data", award);
                    ex.getResponseHeaders().add(flag == TYPE_FACE ? "faceUrl" : "coverUrl", headerUrl);
                } else {
                    out.add("data", urls);
                }
            }
        }
        StubServer.log("upload session " + sid + " files " + files.size() + " -> ret " + ret);
        ex.getResponseHeaders().add("ret", String.valueOf(ret));
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        StubServer.reply(ex, 200, encrypted ? StubServer.transform(bytes) : bytes);
    }

    /** Splits a multipart body into its text fields and its file parts. */
    static void parse(byte[] body, String boundary, Map<String, String> fields, List<byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            int nameAt = headers.indexOf("name=\"");
            String name = nameAt < 0 ? "" : headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                files.add(content);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
