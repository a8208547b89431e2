// Stand-in for Minecraft 1.20.1's Language (stubs/, not the real class): en_us from every assets/*/lang on the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

/**
 * Loads lazily on the first getInstance call, reading the en_us lines of every namespace under
 * assets on the classpath, with later files overwriting earlier keys; the game's default language
 * reads only the minecraft namespace file.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> lines = new HashMap<>();

    private Language() {
        try {
            var roots = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    String jar = root.getPath().substring(5, root.getPath().indexOf("!"));
                    try (ZipFile zip = new ZipFile(URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                        for (var file : zip.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json")).toList()) {
                            read(new InputStreamReader(zip.getInputStream(file), StandardCharsets.UTF_8));
                        }
                    }
                } else {
                    try (Stream<Path> spaces = Files.list(Path.of(root.toURI()))) {
                        for (Path lang : spaces.map(space -> space.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(lang)) { read(reader); }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException failure) {
            throw new IllegalStateException("Cannot read the language files", failure);
        }
    }

    private void read(Reader reader) {
        Map<?, ?> json = new Gson().fromJson(reader, Map.class);
        json.forEach((key, value) -> lines.put(String.valueOf(key), String.valueOf(value)));
    }

    /** getInstance */
    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** has */
    public boolean m_6722_(String key) { return lines.containsKey(key); }

    /** getOrDefault: the key itself when there is no line. */
    public String m_6834_(String key) { return lines.getOrDefault(key, key); }
}
