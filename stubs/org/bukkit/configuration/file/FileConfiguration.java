package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API, not the real one: a YAML file of settings, whose reads fall back
 * to the defaults
 */
public class FileConfiguration
{
	private final File file;
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public FileConfiguration(File file)
	{
		this.file = file;
	}

	//read the file again; a missing file reads as empty
	public void load() throws IOException
	{
		values = new LinkedHashMap<String, Object>();
		if (!file.exists()) return;
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			Map<String, Object> read = new Yaml().load(in);
			if (read != null) values.putAll(read);
		}
	}

	//write the values, and with copyDefaults the defaults that they lack
	public void save() throws IOException
	{
		if (copyDefaults)
		{
			for (Map.Entry<String, Object> each: defaults.entrySet())
				values.putIfAbsent(each.getKey(), each.getValue());
		}
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(values, out);
		}
	}

	// The options are kept on the configuration itself.
	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration copyDefaults(boolean value)
	{
		copyDefaults = value;
		return this;
	}

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	public void set(String path, Object value)
	{
		values.put(path, value);
	}

	private Object get(String path)
	{
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	//a new list, which the caller may change
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
		{
			for (Object each: (List<?>) value)
				list.add(String.valueOf(each));
		}
		return list;
	}
}
