package com.belvatix.webdict;

import java.util.ArrayList;

/**
 * One FAQ entry: its question and the answer lines.
 */
public class FaqData {
	public String Title;
	public ArrayList<String> Answer = new ArrayList<String>();
}
