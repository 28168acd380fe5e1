/*
 * Unpacks the Android library archives Maven lists, then runs aapt to generate R classes and the
 * packed resource file. main reads the two dependency lists, unpacks each archive once into
 * target/aars, and puts classes or apklib sources in place. While it does so, it gathers each main
 * library's res directory and manifest package for the aapt call. Nothing is returned: any failing
 * step, including a nonzero aapt exit, ends in an exception.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java tools/BuildRes.java basedir target framework-res.apk).
 * Unpacks the AAR and apklib dependencies that Maven lists in target/aars-main.txt and target/aars-test.txt:
 * their classes go to target/classes (test-only ones to target/test-classes), apklib sources to
 * target/generated-sources/apklib. Then Debian's aapt makes R (app and libraries) and the resource apk
 * from src/main/res, each library's res/ and src/main/assets.
 */
public class BuildRes {
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path unpacked = target.resolve("aars"), classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes"), apklibSrc = target.resolve("generated-sources/apklib");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(apklibSrc);
        List<String> main = list(target.resolve("aars-main.txt"));
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // Only main libraries add res directories and packages; test-only ones give classes alone.
        for (String lib : main) {
            Path dir = unpack(Paths.get(lib), unpacked);
            if (lib.endsWith(".apklib")) {
                copyTree(dir.resolve("src"), apklibSrc, ".java");
            } else {
                extractJars(dir, classes);
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path res = dir.resolve("res");
            // android.support res clash with androidx, QMUI's need appcompat: those AARs give classes only
            if (pkg != null && !pkg.startsWith("android.support") && !pkg.startsWith("com.qmuiteam")
                    && Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res.toString());
                packages.add(pkg);
            }
        }
        for (String lib : list(target.resolve("aars-test.txt"))) {
            // A library in both lists already has its classes in target/classes, so it is not
            // copied again to test-classes.
            if (!main.contains(lib)) {
                extractJars(unpack(Paths.get(lib), unpacked), testClasses);
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // aapt uses the first -S match from left to right, so the app's own res comes before the
        // libraries'. The --auto-add-overlay flag lets later directories add resources that
        // earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // Each listed package gets its own R class under gen, beside the app's.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // With inheritIO, aapt's output appears in the Maven log, and a nonzero exit fails the
        // build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Entries are split on the platform path separator and blanks are dropped, so "a.aar::b.aar"
     * gives two entries. A missing file gives an empty list.
     */
    static List<String> list(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (Files.exists(file)) {
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!s.isBlank()) out.add(s.trim());
            }
        }
        return out;
    }

    static Path unpack(Path archive, Path into) throws IOException {
        String name = archive.getFileName().toString();
        // .../group/artifact/version/file: the group's last part keeps same-named artifacts apart
        Path dir = into.resolve(archive.getParent().getParent().getParent().getFileName() + "-"
                + name.substring(0, name.lastIndexOf('.')));
        // An existing directory is reused as is, so an archive is unpacked only on the first
        // build.
        if (Files.isDirectory(dir)) return dir;
        unzip(new FileInputStream(archive.toFile()), dir, null);
        return dir;
    }

    static void extractJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                s.forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(new FileInputStream(jar.toFile()), classes, ".class");
    }

    static void unzip(InputStream in, Path dir, String onlySuffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries need no handling because parents are created per file.
                // META-INF is skipped so the jars' manifests do not land in the output.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                if (onlySuffix != null && !e.getName().endsWith(onlySuffix)) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as ../x, is skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only up to the end of the current entry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to, String suffix) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var walk = Files.walk(from)) {
            for (Path f : (Iterable<Path>) walk::iterator) {
                if (Files.isRegularFile(f) && f.toString().endsWith(suffix)) {
                    // Resolving the relative path as a string keeps the source tree's layout under
                    // to.
                    Path out = to.resolve(from.relativize(f).toString());
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * A res tree holding only empty folders counts as empty, and such a library gets no -S.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (var walk = Files.walk(dir)) {
            return walk.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Takes the first package="..." in the text. A missing manifest or no match gives null, which
     * main treats as having no resources.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }
}
