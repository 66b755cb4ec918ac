/*
 * Stand-in for the platform's answer to an ExtJS store: success, message, records and their total.
 */
package com.talrarex.util.json.extjs.objects;

import java.util.List;
import java.util.Map;

public class JsonStore
{
	private boolean success;

	private String message;

	private List<Map<String, String>> records;

	private int total;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public List<Map<String, String>> getRecords()
	{
		return records;
	}

	/** Also sets the total to the number of records. */
	public void setRecords(List<Map<String, String>> records)
	{
		this.records = records;
		this.total = records == null ? 0 : records.size();
	}

	public int getTotal()
	{
		return total;
	}
}
