/*
 * Stand-in (test and start-command code, not part of the app): builds the binary files of the
 * stand-in download site at run time, so no binary is kept in git. It replaces the module zips and
 * the price images the real download site serves.
 *
 * - Every word list stubs/words/*.txt (see StandInWordList) becomes two module files, written with
 *   the app's own data store writer (MyDataStore + MyDataStoreFile.merge, which encrypts each record
 *   with MyUtil.encrypt) and chained the way MyWordLearningDbFile.open reads them:
 *     DEHU_<code>.wl   ITEM (module properties), ENGLISHWORD, ENGLISHWORDINDEX, ENGLISHCATEGORY,
 *                      ENGLISHCATEGORYDETAIL, ENGLISHCATEGORYDETAILINDEX;
 *     DEHU_<audio>.audx  ITEM, ENGLISHAUDIO (WORD_CODE, WORD_TYPE) and ENGLISHAUDIOMP3 (MP3), one
 *                      row per word and word type, holding a few bytes of an MP3 frame.
 *   A list of type wdic (an external dictionary, MyDbUtil.getExternalDictFileName) becomes
 *   <code>.wdic, with the data stores of a .wl, and no audio.
 *   Each file is zipped alone (entry at the zip root) as <out>/download_dehu/files/<file>.zip,
 *   the downloadUrl of the module lists in stubs/site/.
 * - Every price image a price list of the site names (smallImageUrl / largeImageUrl ending in
 *   .png, not present as a site file) is written as a small one-colour PNG under <out>.
 *
 * Needs the app's classes (and Android's, as in the Robolectric test JVM) on the class path.
 */
package com.torvinia.dehu.standin;

import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyDataStoreFile;
import com.torvinia.dehu.util.MyVector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInSiteBuilder {

    /** Folder (relative to the output root, i.e. the URL path) of the module zips. */
    public static final String ZIP_DIR = "download_dehu/files";

    /** Word index types, as MySearchPanel reads them in the DEHU edition. */
    static final int TYPE_DE_WORD = MyWordLearningDbFile.WORD_INDEX_TYPE_BR_WORD;
    static final int TYPE_HU_WORD = MyWordLearningDbFile.WORD_INDEX_TYPE_HU_WORD;
    static final int TYPE_DE_EXAMPLE = MyWordLearningDbFile.WORD_INDEX_TYPE_BR_EXAMPLE;
    static final int TYPE_HU_EXAMPLE = MyWordLearningDbFile.WORD_INDEX_TYPE_HU_EXAMPLE;

    /** ITEM properties the app casts to Integer (MyDb); all others are stored as String. */
    private static final Set<String> INTEGER_PROPERTIES = new TreeSet<>(Arrays.asList(
            "SW_MODULE_DAYS", "COPY_MAX_COUNT", "COPY_FROM_LENGTH", "COPY_STRONG_MAX_COUNT"));
    /** ITEM properties the app casts to Boolean. */
    private static final Set<String> BOOLEAN_PROPERTIES = new TreeSet<>(Arrays.asList(
            "MESSAGE_ALWAYS_VISIBLE"));

    /** The start of an MPEG-1 layer III frame header (128 kbit/s, 44.1 kHz). */
    private static final byte[] MP3_FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x64};

    /** What one word list gave. */
    public static final class Module {
        public String code;
        public String audioCode;
        public File wl;
        public File audx;
        public File wlZip;
        public File audxZip;
    }

    /** What a whole build gave. */
    public static final class Result {
        public final List<Module> modules = new ArrayList<>();
        public final List<File> images = new ArrayList<>();
    }

    private StandInSiteBuilder() {
    }

    /**
     * Builds every word list of wordsDir and the price images named by the XML files of siteDir
     * into outDir (created if missing). The plain module files are kept in outDir/modules/ so
     * tests can read them directly.
     */
    public static Result build(File wordsDir, File siteDir, File outDir) throws Throwable {
        Result result = new Result();
        File[] lists = wordsDir.listFiles((d, n) -> n.endsWith(".txt"));
        if (lists == null || lists.length == 0) {
            throw new IOException("no word list (*.txt) in " + wordsDir);
        }
        Arrays.sort(lists);
        for (File list : lists) {
            result.modules.add(buildModule(StandInWordList.read(list), outDir));
        }
        if (siteDir != null) {
            result.images.addAll(buildPriceImages(siteDir, outDir));
        }
        return result;
    }

    /** The app's file name of a word list module ("A1" gives "DEHU_A1.wl"), as MyDbUtil forms it. */
    public static String wlFileName(String code) {
        return (MyDbUtil.isA1A2B1B2(code) ? "DEHU_" : "") + code + ".wl";
    }

    /** The app's file name of an audio module ("A1_1" gives "DEHU_A1_1.audx"). */
    public static String audxFileName(String code) {
        return (MyDbUtil.isA1A2B1B2(code) ? "DEHU_" : "") + code + ".audx";
    }

    public static Module buildModule(StandInWordList list, File outDir) throws Throwable {
        File modulesDir = new File(outDir, "modules");
        File zipDir = new File(outDir, ZIP_DIR);
        File work = new File(outDir, "work");
        mkdirs(modulesDir);
        mkdirs(zipDir);
        mkdirs(work);

        Module m = new Module();
        m.code = list.moduleCode;
        m.audioCode = list.audioCode;

        List<StandInWordList.Word> words = new ArrayList<>(list.words);
        words.sort(Comparator.comparing(w -> w.code));

        // ---- .wl
        List<Store> wl = new ArrayList<>();
        wl.add(itemDataStore(list.moduleCode, list.itemProperties));
        wl.add(wordDataStore(list, words));
        wl.add(wordIndexDataStore(words));
        wl.add(categoryDataStore(list));
        wl.add(categoryDetailDataStore(list, words, false));
        wl.add(categoryDetailDataStore(list, words, true));
        m.wl = new File(modulesDir, "wdic".equals(list.fileType) ? list.moduleCode + ".wdic" : wlFileName(list.moduleCode));
        writeMerged(wl, m.wl, work);
        m.wlZip = new File(zipDir, m.wl.getName() + ".zip");
        zip(m.wl, m.wlZip);

        // ---- .audx
        if (list.audioCode != null && !list.audioCode.isEmpty()) {
            Map<String, String> audioProps = new TreeMap<>();
            String version = list.itemProperties.get("VERSION");
            if (version != null) audioProps.put("VERSION", version);
            List<Store> audx = new ArrayList<>();
            audx.add(itemDataStore(list.audioCode, audioProps));
            audx.addAll(audioDataStores(words));
            m.audx = new File(modulesDir, audxFileName(list.audioCode));
            writeMerged(audx, m.audx, work);
            m.audxZip = new File(zipDir, m.audx.getName() + ".zip");
            zip(m.audx, m.audxZip);
        }
        deleteTree(work);
        return m;
    }

    // ------------------------------------------------------------------ data stores

    private static Store newStore(String type, Object[][] columns) {
        MyDataStore ds = new MyDataStore();
        for (Object[] c : columns) {
            ds.addColumn((String) c[0], (Class) c[1]);
        }
        ds.setProperty("DATASTORE_TYPE", type);
        return new Store(ds);
    }

    private static MyVector row(Object... values) {
        MyVector v = new MyVector(values.length);
        v.addAll(Arrays.asList(values));
        return v;
    }

    /** A data store (columns and properties) with the rows it is to be written with, in order. */
    static final class Store {
        final MyDataStore ds;
        final List<MyVector> rows = new ArrayList<>();

        Store(MyDataStore ds) {
            this.ds = ds;
        }
    }

    private static Store itemDataStore(String code, Map<String, String> props) {
        Store ds = newStore("ITEM", new Object[][] {{"CODE", String.class}});
        for (Map.Entry<String, String> e : props.entrySet()) {
            String k = e.getKey();
            Object value = e.getValue();
            if (INTEGER_PROPERTIES.contains(k)) value = Integer.valueOf(e.getValue());
            if (BOOLEAN_PROPERTIES.contains(k)) value = Boolean.valueOf(e.getValue());
            ds.ds.setProperty(k, value);
        }
        ds.ds.setProperty("DICT_TYPE", code);
        return ds;
    }

    private static Store wordDataStore(StandInWordList list, List<StandInWordList.Word> words) {
        // WORD_CODE must be column 0: MyWordData searches column 0 for the word code.
        Store ds = newStore("ENGLISHWORD", new Object[][] {
            {"WORD_CODE", String.class}, {"DE_WORD", String.class}, {"HU_WORD", String.class},
            {"DE_EXAMPLE", String.class}, {"HU_EXAMPLE", String.class}, {"AUDIO_FILENAME", String.class}});
        String audio = list.audioCode == null ? "" : list.audioCode;
        for (StandInWordList.Word w : words) {
            ds.rows.add(row(w.code, w.de, w.hu, w.deExample, w.huExample, audio));
        }
        return ds;
    }

    /** Search index: one row per (accent-free token, index type, original token), sorted. */
    private static Store wordIndexDataStore(List<StandInWordList.Word> words) {
        Store ds = newStore("ENGLISHWORDINDEX", new Object[][] {
            {"WORD", String.class}, {"WORD_ORIG", String.class}, {"TYPE", Integer.class},
            {"WORDIDS", int[].class}});
        TreeMap<String, TreeMap<Integer, TreeMap<String, TreeSet<Integer>>>> index = new TreeMap<>();
        for (int r = 0; r < words.size(); r++) {
            StandInWordList.Word w = words.get(r);
            addTokens(index, w.de, TYPE_DE_WORD, r);
            addTokens(index, w.hu, TYPE_HU_WORD, r);
            addTokens(index, w.deExample, TYPE_DE_EXAMPLE, r);
            addTokens(index, w.huExample, TYPE_HU_EXAMPLE, r);
        }
        index.forEach((word, byType) -> byType.forEach((type, byOrig) -> byOrig.forEach((orig, ids) -> {
            int[] a = new int[ids.size()];
            int i = 0;
            for (Integer id : ids) a[i++] = id;
            ds.rows.add(row(word, orig, type, a));
        })));
        return ds;
    }

    private static void addTokens(TreeMap<String, TreeMap<Integer, TreeMap<String, TreeSet<Integer>>>> index,
            String text, int type, int rowId) {
        if (text == null) return;
        StringBuilder token = new StringBuilder();
        String lower = text.toLowerCase(java.util.Locale.ROOT) + " ";
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if (Character.isLetter(ch)) {
                token.append(ch);
            } else if (token.length() > 0) {
                String orig = token.toString();
                token.setLength(0);
                String plain = MyWordLearningDbFile.withoutAccents(orig);
                index.computeIfAbsent(plain, k -> new TreeMap<>())
                     .computeIfAbsent(type, k -> new TreeMap<>())
                     .computeIfAbsent(orig, k -> new TreeSet<>())
                     .add(rowId);
            }
        }
    }

    private static Store categoryDataStore(StandInWordList list) {
        Store ds = newStore("ENGLISHCATEGORY", new Object[][] {
            {"CATEGORY_CODE", String.class}, {"ORDER_NUM", Integer.class}, {"NAME", String.class},
            {"DESCRIPTION", String.class}, {"NAME_DE", String.class}, {"DESCRIPTION_DE", String.class},
            {"IS_FREE", String.class}, {"COUNT", Integer.class}});
        List<StandInWordList.Category> cats = new ArrayList<>(list.categories);
        cats.sort(Comparator.comparing(c -> c.code));
        for (StandInWordList.Category c : cats) {
            ds.rows.add(row(c.code, c.order, c.name, c.description, c.nameDe, c.descriptionDe,
                    c.free ? "Y" : "N", list.wordCount(c.code)));
        }
        return ds;
    }

    /**
     * ENGLISHCATEGORYDETAIL (sorted by category code, word code) or, with byWord,
     * ENGLISHCATEGORYDETAILINDEX (sorted by word code, category code). ORDER_NUM is the word's
     * position in its category, from 1.
     */
    private static Store categoryDetailDataStore(StandInWordList list, List<StandInWordList.Word> words,
            boolean byWord) {
        Store ds = byWord
            ? newStore("ENGLISHCATEGORYDETAILINDEX", new Object[][] {
                {"WORD_CODE", String.class}, {"CATEGORY_CODE", String.class}, {"ORDER_NUM", Integer.class}})
            : newStore("ENGLISHCATEGORYDETAIL", new Object[][] {
                {"CATEGORY_CODE", String.class}, {"WORD_CODE", String.class}, {"ORDER_NUM", Integer.class}});
        List<String[]> pairs = new ArrayList<>();
        for (StandInWordList.Category c : list.categories) {
            int order = 0;
            for (StandInWordList.Word w : list.words) {       // file order gives ORDER_NUM
                if (w.categories.contains(c.code)) {
                    order++;
                    pairs.add(new String[] {c.code, w.code, String.valueOf(order)});
                }
            }
        }
        Comparator<String[]> cmp = byWord
            ? Comparator.<String[], String>comparing(p -> p[1]).thenComparing(p -> p[0])
            : Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]);
        pairs.sort(cmp);
        for (String[] p : pairs) {
            Integer order = Integer.valueOf(p[2]);
            ds.rows.add(byWord ? row(p[1], p[0], order) : row(p[0], p[1], order));
        }
        return ds;
    }

    /**
     * ENGLISHAUDIO and ENGLISHAUDIOMP3: one row per word and word type, sorted by (WORD_CODE,
     * WORD_TYPE); the MP3 store has the same row order. Word types as MyWordData.initAudio asks
     * for them: DE_WORD; HU_WORD, HU_WORD2..; HU_EXAMPLE, HU_EXAMPLE2..; DE_EXAMPLE,
     * DE_EXAMPLE2.. (the examples by the number of Hungarian example alternatives).
     */
    private static List<Store> audioDataStores(List<StandInWordList.Word> words) {
        Store keys = newStore("ENGLISHAUDIO", new Object[][] {
            {"WORD_CODE", String.class}, {"WORD_TYPE", String.class}});
        Store mp3 = newStore("ENGLISHAUDIOMP3", new Object[][] {{"MP3", byte[].class}});
        TreeMap<String, TreeMap<String, byte[]>> all = new TreeMap<>();
        for (StandInWordList.Word w : words) {
            TreeMap<String, byte[]> types = all.computeIfAbsent(w.code, k -> new TreeMap<>());
            if (!w.de.isEmpty()) types.put("DE_WORD", mp3Bytes(w.code, "DE_WORD"));
            int huWords = StandInWordList.alternatives(w.hu);
            for (int i = 1; i <= huWords; i++) {
                String t = "HU_WORD" + (i > 1 ? String.valueOf(i) : "");
                types.put(t, mp3Bytes(w.code, t));
            }
            int examples = StandInWordList.alternatives(w.huExample);
            for (int i = 1; i <= examples; i++) {
                String suffix = i > 1 ? String.valueOf(i) : "";
                types.put("HU_EXAMPLE" + suffix, mp3Bytes(w.code, "HU_EXAMPLE" + suffix));
                if (!w.deExample.isEmpty()) {
                    types.put("DE_EXAMPLE" + suffix, mp3Bytes(w.code, "DE_EXAMPLE" + suffix));
                }
            }
        }
        all.forEach((code, types) -> types.forEach((type, bytes) -> {
            keys.rows.add(row(code, type));
            mp3.rows.add(row((Object) bytes));
        }));
        return Arrays.asList(keys, mp3);
    }

    /** A few bytes of MP3: a frame header, then "<word code> <word type>" so each clip differs. */
    public static byte[] mp3Bytes(String wordCode, String wordType) {
        byte[] label = (wordCode + " " + wordType).getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[MP3_FRAME_HEADER.length + label.length];
        System.arraycopy(MP3_FRAME_HEADER, 0, b, 0, MP3_FRAME_HEADER.length);
        System.arraycopy(label, 0, b, MP3_FRAME_HEADER.length, label.length);
        return b;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Writes each data store with the app's writer (its rows appended in order to a private
     * MyDataStoreFile, then MyDataStoreBase.merge, which writes the header, the encrypted records
     * and the pointers) and chains the parts into target, one after another, as the reader expects.
     * MyDataStoreBase.dataStoreToFile cannot be used for the temporary file (its file name comes
     * from getUniqueFileName, which returns null), so the MyDataStoreFile is made here.
     */
    static void writeMerged(List<Store> stores, File target, File work) throws Throwable {
        List<File> parts = new ArrayList<>();
        int n = 0;
        for (Store store : stores) {
            n++;
            MyDataStore ds = store.ds;
            File data = new File(work, target.getName() + "." + n + ".data");
            File part = new File(work, target.getName() + "." + n + ".part");
            ds.dataStoreFile = new MyDataStoreFile(data.getPath());
            ds.dataStoreFile.parentDataStore = ds;
            for (MyVector r : store.rows) {
                ds.dataStoreFile.addRowWithThrows(r);
            }
            ds.merge(part.getPath());
            ds.dataStoreFile.close();
            ds.dataStoreFile = null;
            parts.add(part);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            for (File part : parts) {
                Files.copy(part.toPath(), out);
            }
        }
        for (File part : parts) {
            Files.deleteIfExists(part.toPath());
        }
    }

    static void zip(File file, File zipFile) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zipFile))) {
            ZipEntry e = new ZipEntry(file.getName());
            e.setTime(System.currentTimeMillis());
            z.putNextEntry(e);
            Files.copy(file.toPath(), z);
            z.closeEntry();
        }
    }

    // ------------------------------------------------------------------ price images

    private static final Pattern IMAGE_URL = Pattern.compile(
            "<(small|large)ImageUrl>\\s*https?://[^/<]+/([^<\\s]+\\.png)\\s*</", Pattern.CASE_INSENSITIVE);

    /** Writes a PNG for every .png image URL of the site's XML files that is not a site file. */
    static List<File> buildPriceImages(File siteDir, File outDir) throws IOException {
        List<File> written = new ArrayList<>();
        List<File> xmls = new ArrayList<>();
        collectXml(siteDir, xmls);
        for (File xml : xmls) {
            Matcher m = IMAGE_URL.matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                String path = m.group(2);
                if (new File(siteDir, path).isFile()) continue;
                File f = new File(outDir, path);
                mkdirs(f.getParentFile());
                int size = m.group(1).equalsIgnoreCase("small") ? 16 : 64;
                Files.write(f.toPath(), png(size, size, path.hashCode()));
                written.add(f);
            }
        }
        return written;
    }

    private static void collectXml(File dir, List<File> out) {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        Arrays.sort(fs);
        for (File f : fs) {
            if (f.isDirectory()) collectXml(f, out);
            else if (f.getName().endsWith(".xml")) out.add(f);
        }
    }

    /** A one-colour RGB PNG (signature, IHDR, IDAT, IEND). */
    public static byte[] png(int width, int height, int seed) throws IOException {
        int r = 64 + (seed & 0x7F), g = 64 + ((seed >> 8) & 0x7F), b = 64 + ((seed >> 16) & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);                                     // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.writeByte(8);                                       // bit depth
        h.writeByte(2);                                       // colour type RGB
        h.writeByte(0);
        h.writeByte(0);
        h.writeByte(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ files

    static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    static void deleteTree(File f) {
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File c : fs) deleteTree(c);
        }
        f.delete();
    }
}
