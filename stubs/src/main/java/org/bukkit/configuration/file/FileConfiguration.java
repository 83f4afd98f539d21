// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// YAML through snakeyaml; a dotted path is a path through nested sections
public class FileConfiguration {
	private Map<String, Object> root = new LinkedHashMap<>();
	private String header;

	// Bukkit's own returns the options of the configuration; here the configuration holds its header itself
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration header(String header) {
		this.header = header;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		// A null value stays as a null entry, where Bukkit's set removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	// A missing file leaves the configuration empty; the leading "# " lines are the header
	public void load(File file) throws IOException {
		// Bukkit's load throws FileNotFoundException for a missing file.
		if (!file.exists()) {
			return;
		}
		String text = Files.readString(file.toPath());
		Map<String, Object> loaded = new Yaml().load(text);
		root = loaded == null ? new LinkedHashMap<>() : loaded;
		Matcher comment = Pattern.compile("\\A(# .*\n)+").matcher(text);
		header = comment.find() ? comment.group().replaceAll("(?m)^# ", "").strip() : null;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = new Yaml(options).dump(root);
		Files.writeString(file.toPath(), header == null ? text : header.replaceAll("(?m)^", "# ") + "\n" + text);
	}
}
