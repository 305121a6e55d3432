/*
 * Keeps preferences in one in-memory map, loaded from preferences.xml in a .planb folder under the
 * user's home directory, and rewrites the whole file with XStream after every put. A lazily built
 * static instance is shared through getPreferences. The file is read once, during construction,
 * and get and getString read only the map.
 */
package tcdc.da4.console.prefs;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class XStreamPreferences implements Preferences
{
	private static final Logger log = Logger.getLogger(XStreamPreferences.class);
	private static Preferences instance = null;
	private String userDir;
	private File storeDir;
	private File storeFile;
	private PreferencesStore preferences;
	private XStream xStream = new XStream();

	public XStreamPreferences()
	{
		userDir = System.getProperty("user.home");
		storeDir = new File(userDir, ".planb");
		if (!storeDir.exists())
		{
			storeDir.mkdirs();
		}
		xStream.alias("preferences", PreferencesStore.class);
		// XStream only deserializes types matching these patterns, so stored values must be tcdc
		// classes or types from the listed SWT graphics package.
		xStream.allowTypesByWildcard(new String[] { "tcdc.**", "org.eclipse.swt.graphics.*" });
		loadPreferences();
	}

	private void loadPreferences()
	{
		storeFile = new File(storeDir, "preferences.xml");
		// A missing or zero-length file yields an empty store instead of a parse error.
		if (storeFile.exists() && storeFile.length() > 0)
		{
			Reader reader = createReader(storeFile);
			try
			{
				preferences = (PreferencesStore) xStream.fromXML(reader);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						log.error("Unable to close reader for file " + storeFile.getAbsolutePath(), e);
					}
				}
			}
		} else
		{
			preferences = new PreferencesStore();
		}

	}

	/**
	 * Returns null, after logging, when the file cannot be opened.
	 */
	public Reader createReader(File file)
	{
		try
		{
			return new FileReader(file);
		}
		catch (FileNotFoundException e)
		{
			log.error("Unable to create reader for file " + file.getAbsolutePath());
			return null;
		}
	}

	/**
	 * Synchronized so two first callers cannot each build an instance and load the file twice.
	 */
	public synchronized static Preferences getPreferences()
	{
		if (instance == null)
		{
			instance = new XStreamPreferences();
		}
		return instance;
	}

	/**
	 * Replaces what getPreferences returns; passing null makes the next call load a fresh instance
	 * from the file.
	 */
	public static void setPreferences(Preferences inst)
	{
		instance = inst;
	}

	public Object get(String key)
	{
		Map data = preferences.getData();
		if (data.containsKey(key))
		{
			return data.get(key);
		} else
		{
			return null;
		}
	}

	public String getString(String key)
	{
		Map data = preferences.getData();
		if (data.containsKey(key))
		{
			Object value = data.get(key);
			// A key present with a non-String value throws rather than returning null; only an
			// absent key returns null.
			if (!(value instanceof String))
			{
				throw new RuntimeException("Trying to return data for " + key + " which is not a String, but is a "
				        + (value == null ? null : value.getClass()));
			} else
			{
				return (String) value;
			}
		} else
		{
			return null;
		}
	}

	public void put(String key, Object value)
	{
		Map data = preferences.getData();
		// A null value deletes the key, so put(key, null) followed by get(key) returns null.
		if (value == null)
		{
			data.remove(key);
		} else
		{
			data.put(key, value);
		}
		savePreferences();
	}

	private void savePreferences()
	{
		// An IOException is only logged; the in-memory change remains even when the file was not
		// written.
		try
		{
			FileWriter fileWriter = new FileWriter(storeFile);
			try
			{
				xStream.toXML(preferences, fileWriter);
			}
			finally
			{
				fileWriter.close();
			}
		}
		catch (IOException e)
		{
			log.error("Unable to create writer", e);
		}
	}

}
