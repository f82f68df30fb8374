package com.obdera.frame.cwarepackage.config;

/** Stand-in for the maker's courseware config: one courseware of a package. */
public class CwareConfig {

	private final String cwareId, cwid, cwareName;

	public CwareConfig(String cwareId, String cwid, String cwareName) {
		this.cwareId = cwareId;
		this.cwid = cwid;
		this.cwareName = cwareName;
	}

	public String getCwareId() { return cwareId; }
	public String getCwid() { return cwid; }
	public String getCwareName() { return cwareName; }
}
