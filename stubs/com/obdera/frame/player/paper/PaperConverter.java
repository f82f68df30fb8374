package com.obdera.frame.player.paper;

/** Stand-in for the maker's paper converter: points img/ references at saveDir/img. */
public class PaperConverter {

	public static String convert(String paper, String saveDir) {
		return paper.replace("img/", saveDir + "/img/");
	}
}
