package stubs.server;

/*
 * Stands in for the app server's class catalogue: the class lists by class_type, the common
 * runtime entry, the version record and the files the lists link (lesson and common zips and
 * dexes, video covers and clips, the update APK). Everything comes from stubs/server-data/
 * catalogue.json and the files beside it; each lesson zip is built at start from
 * 002_elrotro/assets/<class id>/ plus a placeholder <class id>.dex.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Catalogue {

    /** What a DexClassLoader finds at the start of a dex file; the rest says it is a placeholder. */
    private static final byte[] DEX = "dex\n035\0placeholder: the classes load from the class path\n".getBytes(StandardCharsets.ISO_8859_1);

    final JSONObject data;
    final String fileBase;
    /** Served files by path under /files/. */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    Catalogue(File root) throws IOException {
        File dir = new File(root, "stubs/server-data");
        data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        fileBase = data.getString("fileBase");
        for (File f : new File(dir, "files").listFiles()) {
            files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        JSONObject common = data.getJSONObject("common");
        buildClass(root, common.getString("class_id"));
        for (Object o : data.getJSONArray("types")) {
            JSONObject type = (JSONObject) o;
            if (!type.getBooleanValue("video") && type.containsKey("linked")) {
                for (String id : type.getJSONObject("linked").keySet()) {
                    buildClass(root, id);
                }
            }
        }
        files.put(data.getJSONObject("app").getString("file"), zip(null, "", "classes.dex"));
    }

    private void buildClass(File root, String id) throws IOException {
        files.put("classes/" + id + ".dex", DEX);
        files.put("classes/" + id + ".zip", zip(new File(root, "002_elrotro/assets/" + id), "", id + ".dex"));
    }

    /** A zip of everything under dir (if it exists) plus the placeholder dex under dexName. */
    private static byte[] zip(File dir, String prefix, String dexName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(out);
        if (dir != null && dir.isDirectory()) {
            addDir(zos, dir, prefix);
        }
        zos.putNextEntry(new ZipEntry(dexName));
        zos.write(DEX);
        zos.closeEntry();
        zos.close();
        return out.toByteArray();
    }

    private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                zos.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zos.closeEntry();
                addDir(zos, f, prefix + f.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
    }

    JSONObject type(int classType) {
        for (Object o : data.getJSONArray("types")) {
            if (((JSONObject) o).getIntValue("class_type") == classType) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** class_id to the record the client sent in clazzRecord (what it has on disk). */
    static Map<String, JSONObject> records(String clazzRecord) {
        Map<String, JSONObject> map = new HashMap<String, JSONObject>();
        if (clazzRecord != null && clazzRecord.length() > 0) {
            for (Object o : JSON.parseArray(clazzRecord)) {
                map.put(((JSONObject) o).getString("class_id"), (JSONObject) o);
            }
        }
        return map;
    }

    /** One lesson entry (ClassInfo or, without is_pay, CommonInfo) as the client with these records should see it. */
    JSONObject lessonInfo(String id, String title, String description, JSONObject linked, int price, int lessions,
                          Map<String, JSONObject> records) {
        JSONObject info = new JSONObject(true);
        info.put("class_id", id);
        info.put("pkg_name", "com.elrotro." + id);
        info.put("title", title);
        info.put("description", description);
        info.put("apk_name", id + ".apk");
        info.put("kernelPrice", price);
        info.put("lessions", lessions);
        String zipVersion = linked == null ? "0" : linked.getString("zip_version");
        String dexVersion = linked == null ? "0" : linked.getString("dex_version");
        info.put("zip_url", linked == null ? "" : fileBase + "classes/" + id + ".zip");
        info.put("dex_url", linked == null ? "" : fileBase + "classes/" + id + ".dex");
        info.put("zip_version", zipVersion);
        info.put("dex_version", dexVersion);
        JSONObject had = records.get(id);
        info.put("zip_update", had != null && zipVersion.equals(had.getString("zip_version")) ? 0 : 1);
        info.put("dex_update", had != null && dexVersion.equals(had.getString("dex_version")) ? 0 : 1);
        return info;
    }

    JSONObject commonInfo(Map<String, JSONObject> records) {
        JSONObject common = data.getJSONObject("common");
        return lessonInfo(common.getString("class_id"), common.getString("title"), common.getString("title"), common, 0, 0, records);
    }

    /** Entry number index (1-based) of a type: a lesson ClassInfo or a VideoInfo. */
    JSONObject entry(JSONObject type, int index, Map<String, JSONObject> records) {
        String id = String.format("%s%03d", type.getString("prefix"), index);
        JSONObject linked = type.containsKey("linked") ? type.getJSONObject("linked").getJSONObject(id) : null;
        int price = linked != null && linked.containsKey("kernelPrice") ? linked.getIntValue("kernelPrice") : type.getIntValue("kernelPrice");
        String title = type.getString("class_name") + " 第" + index + "课";
        // A class on sale is listed with its file whether or not this user bought it; past onSale none is published.
        boolean onSale = index <= type.getIntValue("onSale");
        JSONObject info;
        if (type.getBooleanValue("video")) {
            info = new JSONObject(true);
            info.put("class_id", index);
            info.put("class_name", title);
            info.put("pkg_name", "com.elrotro." + id);
            info.put("class_cover", fileBase + type.getString("cover"));
            info.put("url", linked != null ? fileBase + linked.getString("file") : onSale ? fileBase + id + ".mp4" : "");
            int version = linked == null ? 0 : linked.getIntValue("version");
            info.put("version", version);
            JSONObject had = records.get(id);
            info.put("update", had != null && !String.valueOf(version).equals(had.getString("version")) ? 1 : 0);
        } else {
            info = lessonInfo(id, title, type.getString("class_description"), linked, price, type.getIntValue("lessions"), records);
            if (onSale) {
                info.put("zip_url", fileBase + "classes/" + id + ".zip");
                info.put("dex_url", fileBase + "classes/" + id + ".dex");
            }
        }
        // Bought means free here: the app has no purchase call that this server could record.
        info.put("is_pay", price == 0 ? 1 : 0);
        return info;
    }

    /** The directory of class types (getClassDirList). */
    JSONArray dirs() {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("types")) {
            JSONObject type = (JSONObject) o;
            JSONObject dir = new JSONObject(true);
            dir.put("class_type", type.getIntValue("class_type"));
            dir.put("class_name", type.getString("class_name"));
            dir.put("class_description", type.getString("class_description"));
            dir.put("class_cover", type.containsKey("cover") ? fileBase + type.getString("cover") : "");
            list.add(dir);
        }
        return list;
    }
}
