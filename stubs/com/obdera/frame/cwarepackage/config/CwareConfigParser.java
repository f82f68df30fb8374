package com.obdera.frame.cwarepackage.config;

import com.obdera.lib.util.StreamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the maker's config parser. A package's "config.txt" entry holds one line per
 * courseware: cwareId, cwid and name, separated by tabs.
 */
public class CwareConfigParser {

	/** Null when the package or its config entry can't be read. */
	public static List<CwareConfig> parse(String zipPath) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry("config.txt");
			if (entry == null) {
				return null;
			}
			List<CwareConfig> configs = new ArrayList<CwareConfig>();
			for (String line : StreamUtil.readString(zip.getInputStream(entry)).split("\n")) {
				String[] f = line.split("\t");
				if (f.length == 3) {
					configs.add(new CwareConfig(f[0].trim(), f[1].trim(), f[2].trim()));
				}
			}
			return configs;
		} catch (Exception e) {
			return null;
		}
	}
}
