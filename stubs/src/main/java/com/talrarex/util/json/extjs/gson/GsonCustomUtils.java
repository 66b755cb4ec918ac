/*
 * Stand-in for the platform's Gson helper for ExtJS stores.
 */
package com.talrarex.util.json.extjs.gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.talrarex.util.json.extjs.objects.JsonStore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonCustomUtils
{
	/**
	 * Reads the records of an ExtJS store sent as a JSON array of objects (or one object); each
	 * record becomes a map of its fields, values as text, null for JSON null.
	 */
	public List<Map<String, String>> getMapDataForExtJsonStore(String json)
	{
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		JsonElement root = JsonParser.parseString(json);
		JsonArray array;
		if (root.isJsonArray())
		{
			array = root.getAsJsonArray();
		}
		else
		{
			array = new JsonArray();
			array.add(root);
		}
		for (JsonElement element : array)
		{
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet())
			{
				JsonElement value = field.getValue();
				record.put(field.getKey(), value.isJsonNull() ? null
						: value.isJsonPrimitive() ? value.getAsString() : value.toString());
			}
			records.add(record);
		}
		return records;
	}

	/**
	 * The store as JSON: success, message, records, total.
	 */
	public String getJsonForExtJsonStore(JsonStore store)
	{
		return new Gson().toJson(store);
	}
}
