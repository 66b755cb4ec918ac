/*
 * Stand-in's keeping of a form template's JSON (FormTemplateDto, FormTemplateGridDto): each object
 * keeps the JSON object Gson read it from and is written back as that object with its modelled
 * properties set over it, so content the stand-in does not model stays as it was.
 */
package com.valdador.cuf.web.dto.form;

import java.io.IOException;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

abstract class KeptContent
{
	/** The JSON object as read. */
	private transient JsonObject content;

	static class Factory implements TypeAdapterFactory
	{
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
		{
			final TypeAdapter<T> modelled = gson.getDelegateAdapter(this, type);
			final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>()
			{
				@Override
				public void write(JsonWriter out, T value) throws IOException
				{
					JsonElement json = modelled.toJsonTree(value);
					if (value != null && ((KeptContent) value).content != null)
					{
						JsonObject all = ((KeptContent) value).content.deepCopy();
						for (Map.Entry<String, JsonElement> property : json.getAsJsonObject().entrySet())
						{
							all.add(property.getKey(), property.getValue());
						}
						json = all;
					}
					elements.write(out, json);
				}

				@Override
				public T read(JsonReader in) throws IOException
				{
					JsonElement json = elements.read(in);
					T value = modelled.fromJsonTree(json);
					if (value != null && json.isJsonObject())
					{
						((KeptContent) value).content = json.getAsJsonObject();
					}
					return value;
				}
			};
		}
	}
}
