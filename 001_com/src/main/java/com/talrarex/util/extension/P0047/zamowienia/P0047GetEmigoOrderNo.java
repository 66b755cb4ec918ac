/*
 * Supplies data-chooser results by delegating to ExecuteQueryDataChooser, and records the total
 * count of the last result request in the static size field.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class P0047GetEmigoOrderNo
{
	/**
	 * Set only by getDataChooserResult and shared by every instance and thread, so it holds the
	 * count of whichever request ran last.
	 */
	public static int size;
	public static Logger log = Logger.getLogger(P0047GetEmigoOrderNo.class);

	public int getDataChooserResultSize(
			Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Counted anew for these criteria, so another request's query cannot change it.
		return new ExecuteQueryDataChooser().getDataChooserResultSize(mCriteria, mCustomKeys);
	}

	public List<Map<String, String>> getDataChooserResult(
			int nStartItem,
			int nLimit,
			String sOrderProperty,
			String sOrder,
			Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		// The requested sort property and order are not forwarded; empty strings are passed in
		// their place.
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
		size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		return result;
	}
}
