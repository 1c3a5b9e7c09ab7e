/*
 * PackGen: builds the resource packs /RP<n>.rp (format: ResourceLoader.loadPack) from the readable
 * sources under res/.   Usage: java tools/PackGen.java <res-dir> <out-dir>
 *
 * res/packs.txt has one entry per line, "<id> <kind> <args...>"; '#' starts a comment. The id is
 * pack*1024 + entry; entries of a pack that are not listed are written empty (size 0). Paths are
 * relative to <res-dir>; a missing source file fails the build.
 *   <id> parts <file>       part table (ResourceLoader.loadParts). File lines:
 *                             sheet <pngId>                 the sheet every part is cut from
 *                             <x> <y> <srcX> <srcY> <w> <h> one part (anchor offset, region); index = order
 *                             grid <count> <cols> <x> <y> <srcX> <srcY> <w> <h>
 *                                                           count parts cut row-wise from a grid of w*h cells
 *   <id> anim <file>        SpriteFrames data. File lines (values are integers or expressions of n,
 *                           e.g. n, n+3, 2*n, n%4; n = the id being defined; ranges A-B define every id):
 *                             frames <N> / seqs <N>         at least N frames / sequences (others: empty)
 *                             frame <A[-B]> [= part <p> [dx dy [flips]]]   starts (replaces) frame(s); then:
 *                               part <p> <dx> <dy> [flips]  a placement of part p (flips: 2 mirror X, 1 mirror Y)
 *                               rect <x> <y> <w> <h> <type> a collision/marker rect
 *                             seq <A[-B]> [= frame <f> [ms [dx dy [flips]]]]  starts (replaces) sequence(s); then:
 *                               step <frame> <ms> [dx dy [flips]]  ms = step duration, 0..255
 *   <id> png <file>         placeholder picture. File lines (colour = a name from "color", or "clear"):
 *                             size <w> <h>
 *                             rgba                          true-colour PNG (default: indexed, index 0 = clear)
 *                             color <name> <RRGGBB>         palette entries in order (index 1, 2, ...)
 *                             fill|box|oval|ring <x> <y> <w> <h> <colour> [thickness]  (box/ring: outlines)
 *                             tri <x1> <y1> <x2> <y2> <x3> <y3> <colour>
 *                             line <x1> <y1> <x2> <y2> <colour>
 *                             text <x> <y> <size> <colour> <l|c|r> "<label>"   y = top; bold SansSerif
 *   <id> palette <pngId> <name|index>=<RRGGBB>...  the indexed sheet's PLTE payload with those entries
 *                           replaced, followed by the CRC of "PLTE"+payload (same length as the sheet's chunk)
 *   <id> wav [vol=<0-100>] [square] <hz>:<ms>...   RIFF PCM 8 kHz 8-bit mono; notes in a row, hz 0 = silence
 *   <id> strings <file>     u16 count + writeUTF per line; "\n" inside a line = newline
 *   <id> font sheet <RRGGBB> [<shadowRRGGBB>]  glyph sheet of chars 32..255 (indexed PNG, clear background)
 *   <id> font parts <sheetId>  the matching part table: part k = char 32+k, x=y=0, w = advance, h = 18
 *   <id> raw <file>         the file's bytes as they are
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * All state is static: main fills manifest and where from packs.txt, then calls build for each
 * listed id; build caches results in built, and png and fontSheet record their palettes so a later
 * palette entry can reuse them.
 */
public class PackGen {
    /**
     * Root that every file named in packs.txt is resolved against; main sets it before any build
     * runs.
     */
    static Path res;
    /**
     * Id to the tokens after it, starting with the kind; main checks this map to tell listed
     * entries from padding.
     */
    static final Map<Integer, List<String>> manifest = new TreeMap<>();
    /**
     * Id to "packs.txt:<line>", used to prefix errors raised while building that id.
     */
    static final Map<Integer, String> where = new HashMap<>();
    /**
     * Finished bytes by id; lets palette build its sheet on demand without building it a second
     * time when main reaches it.
     */
    static final Map<Integer, byte[]> built = new HashMap<>();
    /**
     * Filled by png and fontSheet as they build an id; palette reads both maps right after forcing
     * that build.
     */
    static final Map<Integer, int[]> sheetPalettes = new HashMap<>();          // png id -> RGB entries
    static final Map<Integer, Map<String, Integer>> sheetNames = new HashMap<>();  // png id -> name -> index

    /**
     * Reads the whole manifest first, then writes one RP<pack>.rp for each pack holding a listed
     * id; build errors surface as IllegalArgumentException carrying the packs.txt line.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        res = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // Counts every physical line, blank and comment-only ones included, so messages point at
        // the real line.
        int no = 0;
        for (String line : Files.readAllLines(res.resolve("packs.txt"), StandardCharsets.UTF_8)) {
            no++;
            List<String> t = tokens(line);
            if (t.isEmpty()) continue;
            int id = Integer.parseInt(t.get(0));
            // The pack is id >> 10 and the entry is id & 1023, so 1024..65535 covers packs 1..63;
            // id 2051, for example, is pack 2, entry 3.
            if (id < 1024 || id >= 65536) fail("packs.txt:" + no + ": id " + id + " is not in packs 1..63 (pack 0 is never loaded)");
            if (manifest.put(id, t.subList(1, t.size())) != null) fail("packs.txt:" + no + ": id " + id + " listed twice");
            where.put(id, "packs.txt:" + no);
        }
        Map<Integer, Integer> count = new TreeMap<>();
        // Per pack, keeps the highest entry index plus one; ids 1024 and 1030 alone give pack 1
        // seven entries, with indices 1 to 5 empty.
        for (int id : manifest.keySet()) count.merge(id >> 10, (id & 1023) + 1, Math::max);
        Files.createDirectories(out);
        int entries = 0;
        for (Map.Entry<Integer, Integer> p : count.entrySet()) {
            byte[][] e = new byte[p.getValue()][];
            boolean big = false;
            for (int i = 0; i < e.length; i++) {
                int id = (p.getKey() << 10) + i;
                // Unlisted slots become zero-length entries so every entry keeps its index within
                // the pack.
                e[i] = manifest.containsKey(id) ? build(id) : new byte[0];
                // One entry of 64 KiB or more switches the whole pack's size table from u16 to
                // u32.
                big |= e[i].length >= 65536;
                if (manifest.containsKey(id)) entries++;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            // Header: the size-width flag, the entry count, one size per entry, one zero byte per
            // entry, then the total of all sizes; the entry bytes follow back to back in index
            // order.
            d.writeByte(big ? 1 : 0);
            d.writeShort(e.length);
            int total = 0;
            for (byte[] x : e) { if (big) d.writeInt(x.length); else d.writeShort(x.length); total += x.length; }
            d.write(new byte[e.length]);
            d.writeInt(total);
            for (byte[] x : e) d.write(x);
            // The file is named after the pack number, so pack 2 becomes RP2.rp.
            Files.write(out.resolve("RP" + p.getKey() + ".rp"), b.toByteArray());
        }
        // entries counts listed ids only, not the empty padding slots.
        System.out.println("PackGen: " + count.size() + " packs, " + entries + " entries -> " + out);
    }

    /**
     * Always throws, so callers use it as an exit; in build's switch the yield after it is never
     * reached.
     */
    static void fail(String msg) { throw new IllegalArgumentException(msg); }

    /**
     * Memoised: a cached id returns at once, otherwise the kind token picks a generator, and its
     * bytes are cached only when it succeeds.
     */
    static byte[] build(int id) throws Exception {
        byte[] b = built.get(id);
        if (b != null) return b;
        List<String> t = manifest.get(id);
        // main only builds listed ids, so this fires for a palette line whose sheet id is not in
        // packs.txt.
        if (t == null) fail("no manifest entry for id " + id);
        try {
            String kind = t.get(0);
            b = switch (kind) {
                case "parts" -> parts(lines(t.get(1)), t.get(1));
                case "anim" -> anim(lines(t.get(1)), t.get(1));
                case "png" -> png(id, lines(t.get(1)), t.get(1));
                case "palette" -> palette(t);
                case "wav" -> wav(t);
                case "strings" -> strings(t.get(1));
                // The font kind checks for "sheet"; any other second token reads the sheet id from
                // the third token, and fontParts neither builds nor checks that sheet.
                case "font" -> t.get(1).equals("sheet") ? fontSheet(id, t) : fontParts(Integer.parseInt(t.get(2)));
                case "raw" -> Files.readAllBytes(res.resolve(t.get(1)));
                default -> { fail("unknown kind " + kind); yield null; }
            };
        } catch (NoSuchFileException e) {
            throw new IllegalArgumentException(where.get(id) + ": missing " + e.getMessage());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(where.get(id) + " (id " + id + "): " + e.getMessage(), e);
        }
        built.put(id, b);
        return b;
    }

    // ---------------------------------------------------------------- text helpers

    /** whitespace-separated tokens; "quoted text" is one token; '#' at a token start ends the line */
    static List<String> tokens(String line) {
        List<String> t = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            // Tested only after whitespace is skipped, so '#' starts a comment only at a token
            // start and a#b stays one token.
            if (c == '#') break;
            int j;
            if (c == '"') {
                // An unclosed quote runs to the end of the line; the quotes are dropped, so the
                // token may hold spaces or '#', or be empty.
                j = line.indexOf('"', i + 1);
                if (j < 0) j = n;
                t.add(line.substring(i + 1, j));
                // Skips the closing quote; the next token may follow directly, so "a"b yields a
                // and b.
                i = j + 1;
            } else {
                j = i;
                while (j < n && !Character.isWhitespace(line.charAt(j))) j++;
                t.add(line.substring(i, j));
                i = j;
            }
        }
        return t;
    }

    /** the file's non-empty lines as token lists, each prefixed with its line number */
    static List<List<String>> lines(String file) throws IOException {
        List<List<String>> r = new ArrayList<>();
        int no = 0;
        for (String s : Files.readAllLines(res.resolve(file), StandardCharsets.UTF_8)) {
            no++;
            List<String> t = tokens(s);
            // The line number goes in slot 0 so each parser reads its keyword at index 1 and can
            // cite the line in errors; skipped lines still advance the count.
            if (!t.isEmpty()) { t.add(0, String.valueOf(no)); r.add(t); }
        }
        return r;
    }

    /** integer expression of n: + - * / % and parentheses */
    static int eval(String s, int n) {
        // pos is a one-element cursor shared by expr, term and factor, and the whole string must
        // be consumed, so spaces or trailing characters fail and an expression is a single token.
        // eval("2*n+1", 5) reads 2*5 = 10, then adds 1, giving 11.
        int[] pos = {0};
        int v = expr(s, pos, n);
        if (pos[0] != s.length()) fail("bad number/expression '" + s + "'");
        return v;
    }

    static int expr(String s, int[] p, int n) {
        // Lowest precedence, applied left to right: "8-2-1" gives 5, not 7.
        int v = term(s, p, n);
        while (p[0] < s.length() && (s.charAt(p[0]) == '+' || s.charAt(p[0]) == '-'))
            v = s.charAt(p[0]++) == '+' ? v + term(s, p, n) : v - term(s, p, n);
        return v;
    }

    static int term(String s, int[] p, int n) {
        int v = factor(s, p, n);
        // Java int arithmetic: / truncates toward zero, % keeps the sign of the left side, and a
        // zero divisor throws ArithmeticException, which the callers report with the line. With n
        // = 6, "n%4" gives 2.
        while (p[0] < s.length() && "*/%".indexOf(s.charAt(p[0])) >= 0) {
            char op = s.charAt(p[0]++);
            int w = factor(s, p, n);
            v = op == '*' ? v * w : op == '/' ? v / w : v % w;
        }
        return v;
    }

    static int factor(String s, int[] p, int n) {
        if (p[0] >= s.length()) fail("bad expression '" + s + "'");
        char c = s.charAt(p[0]);
        // Unary minus binds tightest, so "-n*2" is (-n)*2.
        if (c == '-') { p[0]++; return -factor(s, p, n); }
        if (c == 'n') { p[0]++; return n; }
        if (c == '(') { p[0]++; int v = expr(s, p, n); if (p[0] >= s.length() || s.charAt(p[0]++) != ')') fail("missing ) in '" + s + "'"); return v; }
        int st = p[0];
        while (p[0] < s.length() && Character.isDigit(s.charAt(p[0]))) p[0]++;
        if (st == p[0]) fail("bad expression '" + s + "'");
        return Integer.parseInt(s.substring(st, p[0]));
    }

    /**
     * Fixed-position arguments are evaluated with n = 0.
     */
    static int num(List<String> t, int i) { return eval(t.get(i), 0); }

    static int[] range(String s) {
        // Searching from index 1 lets a leading minus belong to the number, so "-3" is one id
        // while "4-7" gives {4, 7}; any later '-' splits, so a block header range is written
        // without subtraction.
        int k = s.indexOf('-', 1);
        return k < 0 ? new int[]{eval(s, 0), eval(s, 0)} : new int[]{eval(s.substring(0, k), 0), eval(s.substring(k + 1), 0)};
    }

    static void check(boolean ok, String what) { if (!ok) fail(what); }

    // ---------------------------------------------------------------- part tables

    static byte[] parts(List<List<String>> src, String file) throws IOException {
        // -1 marks that no sheet line was seen; the last sheet line wins and may stand anywhere in
        // the file, since the check comes after the loop.
        int sheet = -1;
        List<int[]> parts = new ArrayList<>();
        for (List<String> t : src) {
            try {
                if (t.get(1).equals("sheet")) sheet = num(t, 2);
                else if (t.get(1).equals("grid")) {
                    // Grid cells are numbered row-wise: part k is cut from column k % cols and row
                    // k / cols, all sharing one anchor. With cols 2 and 16x8 cells from (0, 0),
                    // part k = 3 is cut at (16, 8).
                    int cnt = num(t, 2), cols = num(t, 3), w = num(t, 8), h = num(t, 9);
                    for (int k = 0; k < cnt; k++)
                        parts.add(new int[]{num(t, 4), num(t, 5), num(t, 6) + k % cols * w, num(t, 7) + k / cols * h, w, h});
                } else {
                    // Seven tokens are the line number plus the six values; parts are numbered in
                    // file order.
                    check(t.size() == 7, "expected x y srcX srcY w h");
                    int[] v = new int[6];
                    for (int k = 0; k < 6; k++) v[k] = num(t, k + 1);
                    parts.add(v);
                }
            } catch (RuntimeException e) { fail(file + ":" + t.get(0) + ": " + e.getMessage()); }
        }
        check(sheet >= 0, file + ": no 'sheet' line");
        return partTable(sheet, parts);
    }

    /** groups 0 (x, y) and 1 (srcX, srcY, w, h) present, group 2 absent; 8-bit fields where they fit */
    static byte[] partTable(int sheet, List<int[]> parts) throws IOException {
        // flags starts at 4 and gains bit 5 + f for each field f whose values all fit one byte;
        // with every x in -128..127, bit 5 (32) is set.
        int n = parts.size(), flags = 4;
        check(n <= 4095, "more than 4095 parts");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        // Fields are written column by column: every part's x, then every part's y, and so on
        // through six columns.
        for (int f = 0; f < 6; f++) {
            boolean small = true;
            for (int[] p : parts) {
                // x and y are signed 16-bit; source position and size are unsigned 16-bit.
                check(f < 2 ? p[f] >= -32768 && p[f] < 32768 : p[f] >= 0 && p[f] < 65536, "part value out of range: " + p[f]);
                small &= f < 2 ? p[f] >= -128 && p[f] < 128 : p[f] < 256;
            }
            if (small) flags |= 1 << (5 + f);
            // writeByte keeps the low 8 bits, so a small negative offset is stored as its two's
            // complement byte.
            for (int[] p : parts) if (small) d.writeByte(p[f]); else d.writeShort(p[f]);
        }
        // The length field counts the data plus the 4 bytes of flags and count, and must stay a
        // positive signed short.
        check(data.size() + 4 < 32768, "part table too long");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(sheet);
        o.writeByte(0);
        o.writeShort(data.size() + 4);
        o.writeShort(flags);
        o.writeShort(n);
        o.write(data.toByteArray());
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- SpriteFrames

    static byte[] anim(List<List<String>> src, String file) throws IOException {
        // TreeMaps so lastKey gives the highest id defined, which sets the minimum counts after
        // parsing.
        TreeMap<Integer, List<int[]>> seqs = new TreeMap<>(), places = new TreeMap<>(), rects = new TreeMap<>();
        int nSeq = 0, nFrame = 0;
        // cur holds the current block's first and last id; inFrame says whether body lines go to
        // frames or sequences.
        int[] cur = null;
        boolean inFrame = false;
        for (List<String> t : src) {
            String ln = file + ":" + t.get(0) + ": ";
            try {
                String k = t.get(1);
                switch (k) {
                    // frames and seqs only raise a minimum; defined ids can raise it further after
                    // the loop.
                    case "frames" -> nFrame = Math.max(nFrame, num(t, 2));
                    case "seqs" -> nSeq = Math.max(nSeq, num(t, 2));
                    case "frame", "seq" -> {
                        cur = range(t.get(2));
                        inFrame = k.equals("frame");
                        check(cur[0] >= 0 && cur[0] <= cur[1] && cur[1] <= 1023, "bad range " + t.get(2));
                        // Each id of the header gets fresh lists, so redefining a frame or
                        // sequence replaces its earlier content.
                        for (int i = cur[0]; i <= cur[1]; i++) {
                            if (inFrame) { places.put(i, new ArrayList<>()); rects.put(i, new ArrayList<>()); }
                            else seqs.put(i, new ArrayList<>());
                        }
                        // The inline form is rewritten as a body line from "=" on with the keyword
                        // replaced: "seq 2 = frame 5 100" becomes ["=", "step", "5", "100"],
                        // adding a 100 ms step of frame 5 to sequence 2; "=" sits in the
                        // line-number slot, which add ignores.
                        if (t.size() > 3) {
                            check(t.get(3).equals("=") && t.size() >= 6 && t.get(4).equals(inFrame ? "part" : "frame"),
                                    "expected '= " + (inFrame ? "part" : "frame") + " ...'");
                            List<String> body = new ArrayList<>(t.subList(3, t.size()));
                            body.set(1, inFrame ? "part" : "step");
                            add(cur, inFrame, body, places, rects, seqs);
                        }
                    }
                    default -> {
                        // Body lines are accepted only after a frame or seq header.
                        check(cur != null, "'" + k + "' outside a frame/seq block");
                        add(cur, inFrame, t, places, rects, seqs);
                    }
                }
            } catch (RuntimeException e) { fail(ln + e.getMessage()); }
        }
        // Counts reach at least the highest defined id plus one; rects add no ids of their own,
        // since each frame header fills places and rects together.
        if (!seqs.isEmpty()) nSeq = Math.max(nSeq, seqs.lastKey() + 1);
        if (!places.isEmpty()) nFrame = Math.max(nFrame, places.lastKey() + 1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        List<int[]> steps = new ArrayList<>(), pl = new ArrayList<>(), rc = new ArrayList<>();
        // Output starts with a zero byte and the sequence count.
        d.writeByte(0);
        d.writeShort(nSeq);
        for (int s = 0; s < nSeq; s++) {
            List<int[]> l = seqs.getOrDefault(s, List.of());
            check(l.size() <= 1023, file + ": sequence " + s + " has more than 1023 steps");
            // Per-sequence step counts come first, followed by one compact-signed zero per
            // sequence.
            cb(d, l.size());
            steps.addAll(l);
        }
        for (int s = 0; s < nSeq; s++) cs(d, 0);
        // Frame indices are checked only here, once every frame is known, so a step may name a
        // frame defined later in the file.
        for (int[] st : steps) {
            check(st[0] < nFrame, file + ": a step shows frame " + st[0] + " of " + nFrame);
            // Duration fills the low byte and flips sit above it: 100 ms with flips 2 gives 612,
            // which cb writes as 255 then a u16.
            cb(d, st[1] | st[4] << 8);
        }
        // Then the frame, dx and dy columns, each over all steps in sequence order.
        for (int[] st : steps) cb(d, st[0]);
        for (int[] st : steps) cs(d, st[2]);
        for (int[] st : steps) cs(d, st[3]);
        d.writeShort(nFrame);
        for (int f = 0; f < nFrame; f++) {
            List<int[]> l = places.getOrDefault(f, List.of());
            check(l.size() <= 255, file + ": frame " + f + " has more than 255 placements");
            cb(d, l.size());
            pl.addAll(l);
        }
        // Placement flips are packed four per byte, two bits each, first placement highest; flips
        // 2, 0, 1 give 0b10000100 (132), with the missing fourth padded as 0.
        for (int i = 0; i < pl.size(); i += 4) {
            int v = 0;
            for (int j = 0; j < 4; j++) v = v << 2 | (i + j < pl.size() ? pl.get(i + j)[3] : 0);
            cb(d, v);
        }
        for (int[] p : pl) cb(d, p[0]);
        for (int[] p : pl) cs(d, p[1]);
        for (int[] p : pl) cs(d, p[2]);
        for (int f = 0; f < nFrame; f++) {
            List<int[]> l = rects.getOrDefault(f, List.of());
            check(l.size() <= 255, file + ": frame " + f + " has more than 255 rects");
            cb(d, l.size());
            rc.addAll(l);
        }
        // Rect fields go column by column: x and y as compact signed, then w, h and type as
        // compact unsigned.
        for (int k = 0; k < 5; k++) for (int[] r : rc) if (k < 2) cs(d, r[k]); else cb(d, r[k]);
        d.writeShort(0);
        return b.toByteArray();
    }

    /** one body line (part / rect / step) for every id of the block, n = that id */
    static void add(int[] cur, boolean inFrame, List<String> t, Map<Integer, List<int[]>> places,
                    Map<Integer, List<int[]>> rects, Map<Integer, List<int[]>> seqs) {
        String k = t.get(1);
        // Every argument is evaluated once per id of the block with n set to that id; a "frame
        // 4-6" block with "part n-4" places parts 0, 1 and 2 in frames 4, 5 and 6.
        for (int n = cur[0]; n <= cur[1]; n++) {
            int[] v = new int[t.size() - 2];
            for (int i = 0; i < v.length; i++) v[i] = eval(t.get(i + 2), n);
            if (inFrame && k.equals("part")) {
                check(v.length >= 1 && v.length <= 4, "expected part p [dx dy [flips]]");
                // Omitted dx, dy and flips default to 0.
                int[] p = {v[0], v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0, v.length > 3 ? v[3] : 0};
                check(p[0] >= 0 && p[0] <= 1023 && inSigned(p[1], 10) && inSigned(p[2], 10) && p[3] >= 0 && p[3] <= 3,
                        "part/offset/flips out of range (part <= 1023, dx/dy -512..511, flips 0..3)");
                // The header created a list for every id in cur, so get finds one here.
                places.get(n).add(p);
            } else if (inFrame && k.equals("rect")) {
                check(v.length == 5, "expected rect x y w h type");
                check(inSigned(v[0], 11) && inSigned(v[1], 11) && v[2] >= 0 && v[2] <= 1023 && v[3] >= 0 && v[3] <= 1023
                        && v[4] >= 0 && v[4] <= 63, "rect out of range (x/y -1024..1023, w/h 0..1023, type 0..63)");
                rects.get(n).add(v);
            } else if (!inFrame && k.equals("step")) {
                check(v.length >= 2 && v.length <= 5, "expected step frame ms [dx dy [flips]]");
                // Omitted step dx, dy and flips default to 0; a keyword from the other block kind
                // falls through to the final fail.
                int[] s = {v[0], v[1], v.length > 2 ? v[2] : 0, v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0};
                check(s[0] >= 0 && s[0] <= 1023 && s[1] >= 0 && s[1] <= 255 && inSigned(s[2], 10) && inSigned(s[3], 10)
                        && s[4] >= 0 && s[4] <= 3, "step out of range (frame <= 1023, ms 0..255, dx/dy -512..511, flips 0..3)");
                seqs.get(n).add(s);
            } else fail("unexpected '" + k + "' in a " + (inFrame ? "frame" : "seq") + " block");
        }
    }

    /**
     * Java reads 1 << bits - 1 as 1 << (bits - 1), so 10 bits give the two's complement range
     * -512..511.
     */
    static boolean inSigned(int v, int bits) { return v >= -(1 << bits - 1) && v < 1 << bits - 1; }

    /** compact unsigned: u8, or 0xFF + u16 */
    static void cb(DataOutputStream d, int v) throws IOException {
        check(v >= 0 && v < 65536, "value out of range: " + v);
        // 255 is the escape byte, so 0..254 take one byte and 300 becomes FF 01 2C.
        if (v < 255) d.writeByte(v); else { d.writeByte(255); d.writeShort(v); }
    }

    /** compact signed: s8, or 0x80 + s16 */
    static void cs(DataOutputStream d, int v) throws IOException {
        // 0x80 is the escape, so -128 is excluded from the one-byte form and -200 becomes 80 FF
        // 38; with no range check, writeShort keeps only the low 16 bits.
        if (v > -128 && v < 128) d.writeByte(v); else { d.writeByte(0x80); d.writeShort(v); }
    }

    // ---------------------------------------------------------------- pictures

    static byte[] png(int id, List<List<String>> src, String file) throws IOException {
        BufferedImage img = null;
        Graphics2D g = null;
        boolean rgba = false;
        // Index 0 is reserved for "clear" with RGB 0; color lines take 1, 2, and so on in order.
        List<Integer> pal = new ArrayList<>(List.of(0));
        Map<String, Integer> names = new LinkedHashMap<>();
        names.put("clear", 0);
        for (List<String> t : src) {
            try {
                String k = t.get(1);
                if (k.equals("size")) {
                    // Each size line starts a new image, dropping anything drawn before it.
                    img = new BufferedImage(num(t, 2), num(t, 3), BufferedImage.TYPE_INT_ARGB);
                    g = img.createGraphics();
                    // With antialiasing off, edges are not blended into colours outside the
                    // palette.
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    continue;
                }
                if (k.equals("rgba")) { rgba = true; continue; }
                if (k.equals("color")) {
                    check(pal.size() < 256, "more than 255 colours");
                    // Reusing a name points it at the new index; the earlier entry stays in the
                    // palette.
                    names.put(t.get(2), pal.size());
                    pal.add(Integer.parseInt(t.get(3), 16));
                    continue;
                }
                check(g != null, "'size' must come first");
                // The colour token's position depends on the command, counting the line-number
                // slot: "fill 0 0 4 4 red" has it at 6, text at 5, tri at 8.
                String colour = t.get(k.equals("text") ? 5 : k.equals("tri") ? 8 : 6);
                Integer ci = names.get(colour);
                check(ci != null, "unknown colour " + colour);
                // Clear erases covered pixels to transparent whatever the set colour; every other
                // colour draws over the image.
                g.setComposite(ci == 0 ? AlphaComposite.Clear : AlphaComposite.SrcOver);
                g.setColor(new Color(pal.get(ci)));
                switch (k) {
                    case "fill" -> g.fillRect(num(t, 2), num(t, 3), num(t, 4), num(t, 5));
                    case "oval" -> g.fillOval(num(t, 2), num(t, 3), num(t, 4), num(t, 5));
                    case "box", "ring" -> {
                        // Thickness draws nested outlines, each inset one pixel; the -1 is needed
                        // because a Java2D outline of width w covers w + 1 pixels, so "box 0 0 10
                        // 10 red 2" draws (0,0,9,9) and (1,1,7,7).
                        int th = t.size() > 7 ? num(t, 7) : 1;
                        for (int i = 0; i < th; i++) {
                            int x = num(t, 2) + i, y = num(t, 3) + i, w = num(t, 4) - 2 * i - 1, h = num(t, 5) - 2 * i - 1;
                            if (k.equals("box")) g.drawRect(x, y, w, h); else g.drawOval(x, y, w, h);
                        }
                    }
                    case "tri" -> g.fillPolygon(new int[]{num(t, 2), num(t, 4), num(t, 6)}, new int[]{num(t, 3), num(t, 5), num(t, 7)}, 3);
                    case "line" -> g.drawLine(num(t, 2), num(t, 3), num(t, 4), num(t, 5));
                    case "text" -> {
                        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, num(t, 4)));
                        FontMetrics fm = g.getFontMetrics();
                        String s = t.get(7);
                        int w = fm.stringWidth(s), x = num(t, 2);
                        // Alignment moves x left by the text width: c centres the label on x, r
                        // ends it at x.
                        x -= t.get(6).equals("c") ? w / 2 : t.get(6).equals("r") ? w : 0;
                        // y is the top of the text, so the baseline is y plus the ascent.
                        g.drawString(s, x, num(t, 3) + fm.getAscent());
                    }
                    default -> fail("unknown command " + k);
                }
            } catch (RuntimeException e) { fail(file + ":" + t.get(0) + ": " + e.getMessage()); }
        }
        check(img != null, file + ": no 'size' line");
        int[] p = pal.stream().mapToInt(Integer::intValue).toArray();
        // palette reads the entries and names recorded here under this id.
        sheetPalettes.put(id, p);
        sheetNames.put(id, names);
        return encodePng(img, rgba ? null : p);
    }

    /** PNG, 8-bit RGBA, or 8-bit indexed with palette pal (entry 0 transparent) when pal != null */
    static byte[] encodePng(BufferedImage img, int[] pal) throws IOException {
        int w = img.getWidth(), h = img.getHeight();
        Map<Integer, Integer> index = new HashMap<>();
        // Built from the last entry down so that, for a repeated colour, the lowest index wins;
        // entry 0 is left out so an opaque pixel never becomes clear.
        if (pal != null) for (int i = pal.length - 1; i > 0; i--) index.put(pal[i] & 0xFFFFFF, i);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each row starts with filter type 0, so rows are stored unfiltered before deflation.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // In indexed mode, pixels with alpha below 128 become index 0, and opaque colours
                // missing from the palette take the nearest entry.
                int c = img.getRGB(x, y);
                // Bytes go in R, G, B, A order; write keeps only the low 8 bits of each shift.
                if (pal == null) { raw.write(c >> 16); raw.write(c >> 8); raw.write(c); raw.write(c >>> 24); }
                else if (c >>> 24 < 128) raw.write(0);
                else {
                    Integer i = index.get(c & 0xFFFFFF);
                    raw.write(i != null ? i : nearest(pal, c));
                }
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8, colour type 6 (RGBA) or 3 (indexed), then compression, filter and interlace
        // methods all 0.
        hd.write(new byte[]{8, (byte) (pal == null ? 6 : 3), 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        if (pal != null) {
            chunk(d, "PLTE", plte(pal));
            // A one-byte tRNS makes palette entry 0 fully transparent and leaves all others
            // opaque.
            chunk(d, "tRNS", new byte[]{0});
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Closing the stream finishes the zlib data before z is read.
        try (DeflaterOutputStream zo = new DeflaterOutputStream(z, new Deflater(9))) { raw.writeTo(zo); }
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    /**
     * Squared RGB distance over entries 1 and up; the first smallest wins and alpha is ignored.
     */
    static int nearest(int[] pal, int c) {
        int best = 1, bd = Integer.MAX_VALUE;
        for (int i = 1; i < pal.length; i++) {
            int dr = (pal[i] >> 16 & 255) - (c >> 16 & 255), dg = (pal[i] >> 8 & 255) - (c >> 8 & 255), db = (pal[i] & 255) - (c & 255);
            int dd = dr * dr + dg * dg + db * db;
            if (dd < bd) { bd = dd; best = i; }
        }
        return best;
    }

    static byte[] plte(int[] pal) {
        byte[] b = new byte[pal.length * 3];
        for (int i = 0; i < pal.length; i++) { b[3 * i] = (byte) (pal[i] >> 16); b[3 * i + 1] = (byte) (pal[i] >> 8); b[3 * i + 2] = (byte) pal[i]; }
        return b;
    }

    static int crc(String type, byte[] data) {
        // The PNG chunk CRC covers the type and then the data, not the length.
        CRC32 c = new CRC32();
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(data);
        return (int) c.getValue();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        // Chunk layout: big-endian length, four-character type, data, CRC.
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt(crc(type, data));
    }

    /** palette <pngId> <name|index>=<RRGGBB>... : PLTE payload + its CRC */
    static byte[] palette(List<String> t) throws Exception {
        int sheet = Integer.parseInt(t.get(1));
        // Forcing the build fills sheetPalettes even when the sheet lives in another pack or later
        // in the manifest; the cache keeps this from costing a second build.
        build(sheet);
        int[] pal = sheetPalettes.get(sheet);
        check(pal != null, "id " + sheet + " is not an indexed png");
        // Cloned so the sheet's own palette stays unchanged for other palette entries.
        pal = pal.clone();
        for (String r : t.subList(2, t.size())) {
            String[] kv = r.split("=");
            // A name comes from the sheet's color lines, otherwise the key is read as a decimal
            // index; index 0 cannot be replaced. "red=00FF00" replaces the entry named red.
            Integer i = sheetNames.get(sheet).get(kv[0]);
            if (i == null) i = Integer.parseInt(kv[0]);
            check(i > 0 && i < pal.length, "no palette entry " + kv[0] + " in " + sheet);
            pal[i] = Integer.parseInt(kv[1], 16);
        }
        // The entry count is unchanged, so the payload has the same length as the sheet's PLTE.
        byte[] p = plte(pal);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Both wrappers write straight through to b, so the payload precedes its CRC.
        new DataOutputStream(b).write(p);
        new DataOutputStream(b).writeInt(crc("PLTE", p));
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- font

    static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
    /**
     * CELL_H is the height of every glyph row and part; SHEET_W is the width at which rows wrap.
     */
    static final int CELL_H = 18, SHEET_W = 256;

    /** {srcX, srcY, advance} of char 32+k, packed row by row into a SHEET_W wide sheet */
    static int[][] fontLayout() {
        // Layout depends on this JVM's SansSerif metrics; fontSheet and fontParts each call it, so
        // within one run they agree.
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);
        int[][] l = new int[224][];
        int x = 0, y = 0;
        for (int k = 0; k < 224; k++) {
            char c = (char) (32 + k);
            // Chars the font cannot show, and 127..160, get a space's width; each advance adds one
            // pixel, so a glyph 10 wide takes 11.
            int adv = (FONT.canDisplay(c) && (c < 127 || c > 160) ? fm.charWidth(c) : fm.charWidth(' ')) + 1;
            // A glyph that would cross SHEET_W starts a new row CELL_H lower.
            if (x + adv > SHEET_W) { x = 0; y += CELL_H; }
            l[k] = new int[]{x, y, adv};
            x += adv;
        }
        return l;
    }

    static byte[] fontSheet(int id, List<String> t) throws IOException {
        int[][] l = fontLayout();
        int colour = Integer.parseInt(t.get(2), 16), shadow = t.size() > 3 ? Integer.parseInt(t.get(3), 16) : -1;
        // The height ends at the last glyph's row plus one cell.
        BufferedImage img = new BufferedImage(SHEET_W, l[223][1] + CELL_H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(FONT);
        // Baseline offset that centres the font's line height in the cell.
        int base = (CELL_H - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
        // With a shadow, pass 0 draws it one pixel right and down, then pass 1 draws the colour on
        // top; without one, only pass 1 runs.
        for (int pass = shadow < 0 ? 1 : 0; pass < 2; pass++) {
            g.setColor(new Color(pass == 0 ? shadow : colour));
            // k starts at 1, so the space cell stays blank.
            for (int k = 1; k < 224; k++) {
                char c = (char) (32 + k);
                if (!FONT.canDisplay(c) || (c >= 127 && c <= 160)) continue;
                // The clip keeps any overhang inside the glyph's own cell.
                g.setClip(l[k][0], l[k][1], l[k][2], CELL_H);
                g.drawString(String.valueOf(c), l[k][0] + 1 - pass, l[k][1] + base + 1 - pass);
            }
        }
        // Index 1 is the text colour and 2 the shadow; with text antialiasing off, drawn pixels
        // match these exactly.
        int[] pal = shadow < 0 ? new int[]{0, colour} : new int[]{0, colour, shadow};
        sheetPalettes.put(id, pal);
        // Only "clear" is named, so palette entries for a font sheet give indices 1 or 2.
        sheetNames.put(id, Map.of("clear", 0));
        return encodePng(img, pal);
    }

    static byte[] fontParts(int sheet) throws IOException {
        List<int[]> parts = new ArrayList<>();
        // Part k is char 32 + k, anchored at 0, 0.
        for (int[] c : fontLayout()) parts.add(new int[]{0, 0, c[0], c[1], c[2], CELL_H});
        return partTable(sheet, parts);
    }

    // ---------------------------------------------------------------- sound and text

    /** wav [vol=V] [square] hz:ms ... : 8 kHz 8-bit unsigned mono PCM, 4 ms fades per note */
    static byte[] wav(List<String> t) throws IOException {
        int vol = 50;
        boolean square = false;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Tokens are read in order, so vol= and square affect only the notes after them.
        for (String s : t.subList(1, t.size())) {
            if (s.startsWith("vol=")) { vol = Integer.parseInt(s.substring(4)); continue; }
            if (s.equals("square")) { square = true; continue; }
            String[] fm = s.split(":");
            check(fm.length == 2, "expected hz:ms, got " + s);
            double hz = Double.parseDouble(fm[0]);
            // ms times 8 gives the sample count at 8000 Hz; the fade of 32 samples is 4 ms.
            int n = Integer.parseInt(fm[1]) * 8, fade = 32;
            for (int i = 0; i < n; i++) {
                double ph = Math.sin(2 * Math.PI * hz * i / 8000);
                // Square mode takes the sign of the sine at 0.6 of full amplitude; hz 0 gives
                // silence either way.
                double v = square ? Math.signum(ph) * 0.6 : ph;
                // Linear ramps over the first and last 32 samples; a note under 64 samples never
                // reaches full level.
                double env = Math.min(1, Math.min(i, n - 1 - i) / (double) fade);
                // Centred on 128: vol 100 peaks at 127 either side (1..255); vol 50 gives 192 at
                // the top and 65 at the bottom, since Math.round takes 63.5 to 64 and -63.5 to
                // -63.
                pcm.write(128 + (int) Math.round(v * env * vol * 1.27));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("RIFF");
        // DataOutputStream is big-endian and WAV is little-endian, hence reverseBytes; the RIFF
        // size is 36 header bytes plus the samples.
        d.writeInt(Integer.reverseBytes(36 + pcm.size()));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        // fmt fields in order: PCM format 1, one channel, 8000 samples and 8000 bytes per second,
        // block align 1, 8 bits per sample.
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(pcm.size()));
        pcm.writeTo(d);
        return b.toByteArray();
    }

    static byte[] strings(String file) throws IOException {
        // Every line is kept, blank ones included, and '#' has no special meaning here.
        List<String> l = Files.readAllLines(res.resolve(file), StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(l.size());
        // A literal backslash-n becomes a newline; writeUTF prefixes each string with its
        // modified-UTF-8 byte length and throws when that exceeds 65535.
        for (String s : l) d.writeUTF(s.replace("\\n", "\n"));
        return b.toByteArray();
    }
}
